package com.wellaren.manager;

import com.wellaren.common.ErrorLogger;
import com.wellaren.data.DataProvider;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumConfig;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.entity.forum.ForumUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum modules' servers: JSON answers to form posts, sent with the token and secret
 * of the signed-in member when there are any.
 */
public final class AccountStore {
    public static final class ServiceResult<T> {
        public boolean success;
        public T data;
        public String message;
    }

    public volatile String token;
    public volatile String tokenSecret;
    private final DataProvider dataProvider;
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

    public AccountStore(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        ServiceResult<JSONObject> result = request(moduleId, "config");
        if (result.success) {
            getAccount(moduleId).config = new ForumConfig(result.data);
        }
    }

    public boolean hasCredentials() {
        return token != null && tokenSecret != null;
    }

    public void setCredentials(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    /**
     * Sets the account's user from the forum; no credentials, or credentials the forum refuses,
     * leave no user.
     */
    public void loadUser(long moduleId) throws IOException, JSONException {
        ForumAccount account = getAccount(moduleId);
        ServiceResult<JSONObject> result = hasCredentials() ? request(moduleId, "user") : null;
        account.user = result != null && result.success ? new ForumUser(result.data) : null;
    }

    public boolean signOut(long moduleId) {
        try {
            return request(moduleId, "signout").success;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        ServiceResult<JSONObject> answer = request(moduleId, "statistics");
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        result.success = answer.success;
        result.message = answer.message;
        if (answer.success) {
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = count(answer.data, "totalThreads");
            statistics.totalPosts = count(answer.data, "totalPosts");
            statistics.totalMembers = count(answer.data, "totalMembers");
            statistics.activeMembers = count(answer.data, "activeMembers");
            statistics.totalOnline = count(answer.data, "totalOnline");
            statistics.guestOnline = count(answer.data, "guestOnline");
            result.data = statistics;
        }
        return result;
    }

    private static Long count(JSONObject data, String name) throws JSONException {
        return data.isNull(name) ? null : data.getLong(name);
    }

    /**
     * Posts the named call with its parameters (name, value, ...) to the module's forum.
     */
    public ServiceResult<JSONObject> request(long moduleId, String call, String... params) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        if (hasCredentials()) {
            form.append("token=").append(URLEncoder.encode(token, "UTF-8"));
            form.append("&secret=").append(URLEncoder.encode(tokenSecret, "UTF-8"));
        }
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(dataProvider.getModule(moduleId).url + call).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            ServiceResult<JSONObject> result = new ServiceResult<JSONObject>();
            result.success = answer.optBoolean("success");
            result.data = answer.optJSONObject("data");
            result.message = answer.optString("message", null);
            return result;
        } finally {
            connection.disconnect();
        }
    }
}
