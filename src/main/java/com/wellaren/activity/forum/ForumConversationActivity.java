package com.wellaren.activity.forum;

import com.funny.quotes.jscompnyp.R;

import java.util.List;

/**
 * The conversations of the signed-in member.
 */
public class ForumConversationActivity extends ForumListActivity {
    @Override
    protected List<String> load() throws Exception {
        return rows(R.string.conversation_row, "conversations", new String[0], "title", "participants", "last");
    }
}
