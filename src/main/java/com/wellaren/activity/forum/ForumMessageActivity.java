package com.wellaren.activity.forum;

import com.funny.quotes.jscompnyp.R;

import java.util.List;

/**
 * The messages sent to the signed-in member.
 */
public class ForumMessageActivity extends ForumListActivity {
    @Override
    protected List<String> load() throws Exception {
        return rows(R.string.message_row, "messages", new String[0], "title", "from", "body");
    }
}
