package com.wellaren.activity.forum;

import com.wellaren.manager.AccountStore;

import org.json.JSONObject;

/**
 * Registers a member on the forum, then signs them in.
 */
public class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    protected AccountStore.ServiceResult<JSONObject> submit(String name, String password) throws Exception {
        AccountStore.ServiceResult<JSONObject> result = appContext.accountStore.request(moduleId, "signup",
                "name", name, "password", password);
        return result.success ? super.submit(name, password) : result;
    }
}
