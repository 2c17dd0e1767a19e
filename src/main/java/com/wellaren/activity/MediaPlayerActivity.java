package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.funny.quotes.jscompnyp.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.MediaPlayerManager;

/**
 * Shows the app's media player source, with a button that plays and pauses it.
 */
public class MediaPlayerActivity extends AppCompatActivity {
    private MediaPlayerManager player;
    private Button button;
    private boolean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = ((ApplicationContext) getApplicationContext()).mediaPlayer;
        setTitle(player.title);
        TextView source = new TextView(this);
        source.setText(player.source);
        button = new Button(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(source);
        layout.addView(button);
        setContentView(layout);
        button.setText(R.string.play);
        if (player.autoPlay) {
            toggle();
        }
    }

    private void toggle() {
        try {
            if (playing) {
                player.pause();
            } else {
                player.play();
            }
            playing = !playing;
            button.setText(playing ? R.string.pause : R.string.play);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
