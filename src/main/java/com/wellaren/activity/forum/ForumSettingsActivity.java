package com.wellaren.activity.forum;

import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The forum module's loaded config, one setting a row.
 */
public class ForumSettingsActivity extends ForumListActivity {
    @Override
    protected List<String> load() throws Exception {
        ForumAccount account = appContext.accountStore.getAccount(moduleId);
        if (account.config == null) {
            appContext.accountStore.loadConfig(moduleId);
        }
        List<String> rows = new ArrayList<String>();
        for (Field field : ForumConfig.class.getFields()) {
            rows.add(field.getName() + ": " + field.get(account.config));
        }
        return rows;
    }
}
