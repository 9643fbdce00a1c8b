/*
 * A single shared, stateless listener that sets a preference's summary to its new value and
 * returns true so the change is kept. For a ListPreference it shows the entry label matching the
 * value instead, or clears the summary when the value is not in the list.
 */
package app.ui.support;

import android.preference.ListPreference;
import android.preference.Preference;

public final class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
    public static final PreferenceSummaryListener instance = new PreferenceSummaryListener();

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object value) {
        final String val = value.toString();
        CharSequence summary = val;
        if (preference instanceof ListPreference) {
            final int index = ((ListPreference) preference).findIndexOfValue(val);
            // findIndexOfValue gives -1 for an unknown value, which leaves a null summary; value
            // "b" at index 1 shows getEntries()[1].
            summary = (index >= 0 ? ((ListPreference) preference).getEntries()[index] : null);
        }
        preference.setSummary(summary);
        return true;
    }
}
