/*
 * Stores the picked row's index as a string under youtube_player_mode, but only when it differs
 * from the index checked when the dialog opened and the fragment is still attached; the dialog
 * always closes.
 */
package app.ui.support;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import app.entrylist.YoutubeListFragment;

/**
 * The player-options dialog: the picked index is stored as the YouTube player mode
 * (PreferenceUtils.getYoutubePlayerMode reads it back) and the dialog closes.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final YoutubeListFragment fragment;
    public final int checkedIndex;

    public ChoiceClickListener(YoutubeListFragment fragment, int checkedIndex) {
        this.fragment = fragment;
        this.checkedIndex = checkedIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Picking the row already checked skips the write, so no preference listener fires for a
        // non-change; a detached fragment has no activity through which to reach the preferences.
        if (which != checkedIndex && fragment.getActivity() != null) {
            PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
                    .putString("youtube_player_mode", String.valueOf(which)).apply();
        }
        dialog.dismiss();
    }
}
