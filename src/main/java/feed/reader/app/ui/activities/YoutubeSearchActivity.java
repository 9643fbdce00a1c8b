/*
 * Hosts a ListScreen fragment that fills the activity's content view.
 */
package feed.reader.app.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.entrylist.ListScreen;

/**
 * The YouTube video search screen, opened from the YouTube section's menu: it hosts ListScreen.
 */
public class YoutubeSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing ListScreen, so a fresh one is
        // added only on first creation; otherwise it would replace the restored fragment and lose
        // its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ListScreen()).commit();
        }
    }
}
