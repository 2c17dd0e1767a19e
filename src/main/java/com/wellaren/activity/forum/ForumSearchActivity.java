package com.wellaren.activity.forum;

import com.funny.quotes.jscompnyp.R;

import java.util.List;

/**
 * The threads and posts that match ARG_SEARCH_QUERY.
 */
public class ForumSearchActivity extends ForumListActivity {
    @Override
    protected List<String> load() throws Exception {
        return rows(R.string.search_row, "search",
                new String[]{"query", getIntent().getStringExtra("ARG_SEARCH_QUERY")}, "thread", "body");
    }
}
