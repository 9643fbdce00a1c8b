/*
 * Opens the detail screen for an entry picked from search results and records it in search history
 * first. The intent carries the given entryId, the entry's own id and thumbnail, a single-layout
 * flag and the fragment's current query. Any exception, such as from a detached fragment with no
 * activity, is swallowed, so the runnable then does nothing.
 */
package app.entrylist;

import android.app.Activity;
import android.content.Intent;

import com.safedk.android.utils.Logger;

import history.SearchHistory;
import app.model.Entry;
import feed.reader.app.ui.activities.EntryDetailActivity;

public final class OpenEntryRunnable implements Runnable {
    public final EntrySearchFragment owner;
    public final int entryId;
    public final Entry entry;

    public OpenEntryRunnable(EntrySearchFragment owner, int entryId, Entry entry) {
        this.owner = owner;
        this.entryId = entryId;
        this.entry = entry;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent(owner.getActivity(), EntryDetailActivity.class);
            intent.putExtra("id", entryId);
            intent.putExtra("entry_id", entry.id);
            intent.putExtra("entry_image_url", entry.thumbUrl);
            intent.putExtra("is_single_layout", true);
            intent.putExtra("search_query", owner.mCurrentSearchQuery);
            // History is written before the activity starts, so the entry is recorded even if
            // starting fails.
            SearchHistory.add(owner.getActivity(), entry.title, entry.url, "entry");
            startActivityWithLogging(owner.getActivity(), intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a fixed debug line first, then starts the activity unless the intent is null.
     */
    public static void startActivityWithLogging(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
