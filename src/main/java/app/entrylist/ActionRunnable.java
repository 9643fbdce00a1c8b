/*
 * A Runnable that the caller starts on its own thread, with the work chosen by kind. Only kind 0
 * does anything here; any other kind returns without effect.
 */
package app.entrylist;

import android.content.Context;
import android.preference.PreferenceManager;

import app.helpers.PreferenceUtils;

/**
 * Menu work of the news section off the UI thread. Kind 0 flips the list filter (view_mode)
 * between unread entries and all entries.
 */
public final class ActionRunnable implements Runnable {
    public final FeedSettingsFragment fragment;
    public final int kind;

    public ActionRunnable(FeedSettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        // By the time the thread runs, the fragment may be detached. getActivity() is then null
        // and nothing is written.
        Context context = fragment.getActivity();
        if (kind == 0 && context != null) {
            // unread becomes all_entries. Every other value, including an unset filter, becomes
            // unread.
            String filter = "unread".equals(PreferenceUtils.getReadFilter(context)) ? "all_entries" : "unread";
            // apply() updates memory at once and writes to disk in the background, so registered
            // preference listeners see the new filter promptly.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("view_mode", filter).apply();
        }
    }
}
