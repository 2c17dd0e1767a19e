package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.funny.quotes.jscompnyp.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.AccountStore;
import com.wellaren.util.ApiTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of what the forum of ARG_MODULE_ID answers; the empty view says when there is nothing, or
 * why the forum refused.
 */
public abstract class ForumListActivity extends AppCompatActivity {
    protected ApplicationContext appContext;
    protected long moduleId;
    private ArrayAdapter<String> adapter;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        FrameLayout layout = new FrameLayout(this);
        ListView list = new ListView(this);
        empty = new TextView(this);
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        layout.addView(list);
        layout.addView(empty);
        setContentView(layout);
        new ApiTask() {
            private String error;

            @Override
            protected Object doInBackground() {
                try {
                    return load();
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    error = ex.getMessage();
                    return new ArrayList<String>();
                }
            }

            @Override
            protected void onPostExecute(Object rows) {
                adapter.addAll((List<String>) rows);
                empty.setText(error != null ? error : getString(R.string.nothing_found));
            }
        }.execute();
    }

    /**
     * The rows to show; runs off the main thread.
     */
    protected abstract List<String> load() throws Exception;

    /**
     * One row per item that the forum's call answers, the item's fields put into the format.
     */
    protected final List<String> rows(int format, String call, String[] params, String... fields) throws Exception {
        AccountStore.ServiceResult<JSONObject> result = appContext.accountStore.request(moduleId, call, params);
        if (!result.success) {
            throw new IOException(result.message);
        }
        List<String> rows = new ArrayList<String>();
        JSONArray items = result.data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            Object[] values = new Object[fields.length];
            for (int f = 0; f < fields.length; f++) {
                values[f] = items.getJSONObject(i).get(fields[f]);
            }
            rows.add(getString(format, values));
        }
        return rows;
    }
}
