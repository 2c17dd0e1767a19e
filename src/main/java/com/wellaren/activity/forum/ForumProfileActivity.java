package com.wellaren.activity.forum;

import com.funny.quotes.jscompnyp.R;

import java.util.List;

/**
 * The member named by ARG_USER_ID and ARG_USER_NAME.
 */
public class ForumProfileActivity extends ForumListActivity {
    @Override
    protected List<String> load() throws Exception {
        return rows(R.string.profile_row, "profile",
                new String[]{"userId", String.valueOf(getIntent().getLongExtra("ARG_USER_ID", 0))}, "userName", "posts", "joined");
    }
}
