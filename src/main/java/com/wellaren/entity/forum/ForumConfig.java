package com.wellaren.entity.forum;

import org.json.JSONObject;

/**
 * What a forum allows; each switch is "1" when on.
 */
public final class ForumConfig {
    public final String signUp;
    public final String guestPeople;
    public final String guestSearch;
    public final String message;
    public final String conversation;
    public final String restricted;

    public ForumConfig(JSONObject json) {
        signUp = json.optString("signUp", null);
        guestPeople = json.optString("guestPeople", null);
        guestSearch = json.optString("guestSearch", null);
        message = json.optString("message", null);
        conversation = json.optString("conversation", null);
        restricted = json.optString("restricted", null);
    }
}
