package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.funny.quotes.jscompnyp.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.manager.AccountStore;
import com.wellaren.util.ApiTask;

import org.json.JSONObject;

/**
 * Signs a member in to the forum of ARG_MODULE_ID, keeps the credentials and loads the member;
 * RESULT_OK once signed in.
 */
public class ForumSignInActivity extends AppCompatActivity {
    protected ApplicationContext appContext;
    protected long moduleId;
    private EditText name;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        name = new EditText(this);
        name.setHint(R.string.user_name);
        password = new EditText(this);
        password.setHint(R.string.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button submit = new Button(this);
        submit.setText(getTitle());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SignInTask(name.getText().toString(), password.getText().toString()).execute();
            }
        });
        layout.addView(name);
        layout.addView(password);
        layout.addView(submit);
        setContentView(layout);
    }

    /**
     * Asks the forum for a token and secret.
     */
    protected AccountStore.ServiceResult<JSONObject> submit(String name, String password) throws Exception {
        return appContext.accountStore.request(moduleId, "signin", "name", name, "password", password);
    }

    private final class SignInTask extends ApiTask {
        private final String name;
        private final String password;

        SignInTask(String name, String password) {
            this.name = name;
            this.password = password;
        }

        @Override
        protected Object doInBackground() {
            try {
                AccountStore.ServiceResult<JSONObject> result = submit(name, password);
                if (result.success) {
                    String token = result.data.getString("token");
                    String secret = result.data.getString("secret");
                    ForumAccount account = appContext.accountStore.getAccount(moduleId);
                    appContext.credentialStore.setAccessToken(account, token);
                    appContext.credentialStore.setAccessTokenSecret(account, secret);
                    appContext.accountStore.setCredentials(token, secret);
                    appContext.accountStore.loadUser(moduleId);
                }
                return result;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            AccountStore.ServiceResult<?> answer = (AccountStore.ServiceResult<?>) result;
            if (answer != null && answer.success) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, answer != null && answer.message != null ? answer.message
                        : getString(R.string.failed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
