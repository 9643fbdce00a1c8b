/*
 * Builds the settings screen from XML and keeps each top-level preference's summary in step with
 * its value. Every row gets the shared summary listener, which is then called once by hand so the
 * summaries show the stored values before any change is made.
 */
package feed.reader.app.ui.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.app.congoactualite.R;
import feed.reader.app.ui.enums.Theme;

import app.helpers.PreferenceUtils;
import app.ui.support.PreferenceSummaryListener;

/**
 * The settings screen (res/xml/preferences.xml); each list shows its chosen entry as its summary.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Theme.style(PreferenceUtils.getSelectedTheme(this)));
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceScreen screen = getPreferenceScreen();
        // Only the screen's direct children are visited; preferences nested inside them are not.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            // Attaching the listener does not fire it, so it is invoked directly afterwards; unset
            // keys other than theme_app are passed as an empty string.
            preference.setOnPreferenceChangeListener(PreferenceSummaryListener.instance);
            // the theme row has no default value (see preferences.xml): it shows the theme in use
            PreferenceSummaryListener.instance.onPreferenceChange(preference, "theme_app".equals(preference.getKey())
                    ? PreferenceUtils.getSelectedTheme(this) : screen.getSharedPreferences().getString(preference.getKey(), ""));
        }
    }
}
