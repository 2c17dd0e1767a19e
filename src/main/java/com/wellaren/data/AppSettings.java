package com.wellaren.data;

import android.content.Context;

import com.wellaren.common.ThemeSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The app's bundled data: its theme and its modules, read from assets/app.json.
 */
public final class AppSettings {
    public final ThemeSettings theme = new ThemeSettings();
    public final List<Module> modules = new ArrayList<Module>();

    public static AppSettings load(Context context) throws IOException, JSONException {
        InputStream in = context.getAssets().open("app.json");
        JSONObject root;
        try {
            root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
        AppSettings settings = new AppSettings();
        JSONObject theme = root.getJSONObject("theme");
        settings.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
        settings.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
        JSONArray modules = root.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONObject item = modules.getJSONObject(i);
            Module module = new Module();
            module.id = item.getLong("id");
            module.guid = item.getString("guid");
            module.title = item.getString("title");
            module.type = item.getString("type");
            module.url = item.optString("url", null);
            JSONObject web = item.optJSONObject("web");
            if (web != null) {
                module.web = new Web(web.getString("type"), web.getString("data"));
            }
            settings.modules.add(module);
        }
        return settings;
    }
}
