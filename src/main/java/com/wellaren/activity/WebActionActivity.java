package com.wellaren.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellaren.common.ErrorLogger;
import com.wellaren.util.MimeUtils;

/**
 * Hands the media at the intent's "URL", with its type, to a viewer.
 */
public class WebActionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(url), MimeUtils.getMimeType(url));
        try {
            startActivity(view);
        } catch (ActivityNotFoundException ex) {
            ErrorLogger.log(ex);
        }
        finish();
    }
}
