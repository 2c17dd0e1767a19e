package com.wellaren.data;

/**
 * One screen of the app: type "Web" with its web content, or "Forum" with the forum's address.
 */
public final class Module {
    public long id;
    public String guid;
    public String title;
    public String type;
    public String url;
    public Web web;

    public String getGuid() {
        return guid;
    }
}
