/*
 * Hosts one EntryDetailFragment with the saved theme applied, and its up button simply finishes
 * the activity. It listens to shared preference changes through PreferenceChangeListener for as
 * long as it exists.
 */
package feed.reader.app.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.congoactualite.R;
import feed.reader.app.ui.enums.Theme;

import app.entrylist.EntryDetailFragment;
import app.helpers.PreferenceUtils;
import app.ui.support.PreferenceChangeListener;

/**
 * One entry on its own (search results, related posts, or the single layout chosen by remote
 * config). Its extras are handed to the EntryDetailFragment it hosts; a font size change
 * recreates it.
 */
public class EntryDetailActivity extends AppCompatActivity {
    public boolean finishOnAdClose;
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the layout inflates
        // with the manifest theme.
        setTheme(Theme.style(PreferenceUtils.getSelectedTheme(this)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on a fresh start. After re-creation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            EntryDetailFragment fragment = new EntryDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, EntryDetailFragment.TAG).commit();
        }
        // The listener is registered here and removed in onDestroy, so it is held only for the
        // activity's lifetime.
        PreferenceUtils.registerPreferenceListener(this, preferenceListener);
    }

    @Override
    protected void onDestroy() {
        PreferenceUtils.unregisterPreferenceListener(this, preferenceListener);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
