package com.wellaren.entity.forum;

import org.json.JSONObject;

/**
 * The member signed in to a forum.
 */
public final class ForumUser {
    public final long userId;
    public final String userName;
    public final String avatarUrl;

    public ForumUser(JSONObject json) {
        userId = json.optLong("userId");
        userName = json.optString("userName", null);
        avatarUrl = json.optString("avatarUrl", null);
    }
}
