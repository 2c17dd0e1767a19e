package com.wellaren.activity.forum;

import com.funny.quotes.jscompnyp.R;

import java.util.List;

/**
 * The members of the forum.
 */
public class ForumPeopleActivity extends ForumListActivity {
    @Override
    protected List<String> load() throws Exception {
        return rows(R.string.person_row, "people", new String[0], "userName", "posts");
    }
}
