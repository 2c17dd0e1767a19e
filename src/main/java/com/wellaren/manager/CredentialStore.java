/*
 * Stores one token and one secret per forum account in the private "forum_credentials" preferences
 * file. Keys are "token_" or "secret_" plus the account's moduleId, so each getter reads what its
 * matching setter last wrote for that module.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumAccount;

/**
 * Keeps each forum account's token and secret across restarts. Setting null removes one.
 */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getAccessToken(ForumAccount account) {
        // The null default means an account whose token was never stored, or was cleared, gives
        // null.
        return preferences.getString("token_" + account.moduleId, null);
    }

    public String getAccessTokenSecret(ForumAccount account) {
        return preferences.getString("secret_" + account.moduleId, null);
    }

    public void setAccessToken(ForumAccount account, String token) {
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new value for the next get.
        preferences.edit().putString("token_" + account.moduleId, token).apply();
    }

    public void setAccessTokenSecret(ForumAccount account, String secret) {
        preferences.edit().putString("secret_" + account.moduleId, secret).apply();
    }
}
