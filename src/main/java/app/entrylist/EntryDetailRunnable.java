/*
 * Carries out one of four entry-detail jobs for an EntryDetailFragment, chosen by the action code.
 * Code 0 marks the shown entry in the database, code 1 flips its bookmark flag and reads it back,
 * code 2 applies remote-config switches to the detail screen, and any other code refreshes the
 * options menu. Cases 0 and 1 query the database and send their view work back through
 * runOnUiThread, while case 2 and the default touch views directly, so those two belong on the
 * main thread.
 */
package app.entrylist;

import android.view.View;

import com.app.congoactualite.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import feed.reader.app.MyApplication;

import java.util.Collections;
import java.util.List;

import data.DatabaseComponent;

public final class EntryDetailRunnable implements Runnable {

    public final int action;
    public final EntryDetailFragment fragment;

    public EntryDetailRunnable(EntryDetailFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                try {
                    if (fragment.getActivity() != null) {
                        DatabaseComponent database = ((MyApplication) fragment.getActivity().getApplicationContext()).getDatabaseComponent();
                        // The value looked up for entryId is wrapped in a one-element list because
                        // both marking calls below take a list.
                        final List entries = Collections.singletonList(database
                                .db.entryDao().getUrlById(fragment.entryId));
                        database.markEntries(0, entries);
                        database.db.entryDao().markRecentRead(1, entries);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                if (fragment.getActivity() != null) {
                    try {
                        DatabaseComponent database = ((MyApplication) fragment.getActivity().getApplicationContext()).getDatabaseComponent();
                        // toggle the stored flag, then read it back from the database
                        database.setBookmarked(fragment.bookmarked != 1 ? 1 : 0, Collections.singletonList(fragment.link));
                        // Example: bookmarked 0 writes 1 and bookmarked 1 writes 0; reading the
                        // row back leaves the field equal to what was actually stored rather than
                        // to the intended value.
                        fragment.bookmarked = database.db.entryDao().findById(fragment.entryId).isBookmarked;
                        if (fragment.getActivity() != null) {
                            // Action 3 falls to the default branch, which rebuilds the options
                            // menu on the main thread so it reflects the new bookmark state.
                            fragment.getActivity().runOnUiThread(new EntryDetailRunnable(fragment, 3));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                // Each switch sits in its own try block, so a failure in one still lets the later
                // ones run.
                try {
                    if (FirebaseRemoteConfig.getInstance().getBoolean("show_entry_detail_social_buttons") && fragment != null
                            && fragment.isAdded() && !fragment.isRemoving() && fragment.getView() != null) {
                        fragment.getView().findViewById(R.id.socialButtonsContainer).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (FirebaseRemoteConfig.getInstance().getBoolean("show_entry_detail_horizontal_natives")) {
                        EntryDetailFragment.showHorizontalNatives(fragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (FirebaseRemoteConfig.getInstance().getBoolean("is_show_related_post") && fragment != null) {
                        new EntryDetailFragment.RelatedEntriesTask(fragment).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // The fragment may have left its activity before this posted runnable runs.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().invalidateOptionsMenu();
                }
                break;
        }
    }
}
