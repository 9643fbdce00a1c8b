/*
 * Stores a language picked in a single-choice dialog in the default shared preferences, and leaves
 * any further work to whatever listens for that key.
 */
package app.entrylist;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * The language dialog's choice: a new pick is stored as feeds_language_code, which the news
 * section answers by seeding that language's feeds.
 */
public final class LanguageClickListener implements DialogInterface.OnClickListener {
    public final FeedSettingsFragment owner;
    public final int selectedIndex;
    public final ArrayList<String> ids;

    public LanguageClickListener(FeedSettingsFragment owner, int selectedIndex, ArrayList<String> ids) {
        this.owner = owner;
        this.selectedIndex = selectedIndex;
        this.ids = ids;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes ids, so ids must follow the dialog's item order. Picking the item already
        // checked writes nothing, and a detached fragment has no context to reach the preferences.
        if (which != selectedIndex && owner.getActivity() != null) {
            PreferenceManager.getDefaultSharedPreferences(owner.getActivity()).edit()
                    .putString("feeds_language_code", ids.get(which)).apply();
        }
        dialog.dismiss();
    }
}
