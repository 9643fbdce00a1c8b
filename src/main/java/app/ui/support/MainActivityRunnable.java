/*
 * A task whose mode picks one of three actions on the main activity. Mode 0 clears the
 * pending-action flag, mode 1 expands the app bar with animation, and any other value reloads the
 * categories of the selected section's FeedSettingsFragment, but only while the entry list has a
 * search query.
 */
package app.ui.support;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.entrylist.EntryListFragment;
import app.entrylist.FeedSettingsFragment;
import app.helpers.PreferenceUtils;

import feed.reader.app.ui.activities.MainActivity;

public final class MainActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public MainActivityRunnable(final MainActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.actionPending = false;
                break;
            case 1:
                // Any exception from expanding is printed and swallowed, so the task never crashes
                // the thread that runs it.
                try {
                    if (activity.appBarLayout != null) {
                        activity.appBarLayout.setExpanded(true, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                final EntryListFragment fragment = activity.getEntryListFragment();
                if (fragment != null) {
                    // TextUtils.isEmpty is also true for a null query, so with no search nothing
                    // is reloaded.
                    if (!TextUtils.isEmpty(fragment.searchQuery)) {
                        final int position = PreferenceUtils.getSelectedFragmentIndex(activity);
                        // The tag is built from the saved section index; index 2, for example,
                        // gives "frag2".
                        final String tag = "frag" + position;
                        final Fragment sectionFragment = activity.getSupportFragmentManager()
                                .findFragmentByTag(tag);
                        // instanceof is false for a null result or another fragment type, so those
                        // cases do nothing.
                        if (sectionFragment instanceof FeedSettingsFragment) {
                            ((FeedSettingsFragment) sectionFragment).loadCategories();
                        }
                    }
                }
                break;
        }
    }
}
