/*
 * Makes sure a search result has a database row before it is opened, reusing a stored row when
 * there is one. The database work runs on the calling thread, and only the open step is handed to
 * the UI thread.
 */
package app.entrylist;

import androidx.fragment.app.FragmentActivity;

import app.dao.EntryDao;
import app.model.Entry;
import feed.reader.app.MyApplication;
import model.EntryItem;

/**
 * Click on an entry search result, run off the UI thread: finds the result among the stored
 * entries by its url, or stores it there, then opens it through OpenEntryRunnable on the UI thread.
 */
public final class OpenSearchResultRunnable implements Runnable {
    public final EntrySearchFragment fragment;
    public final EntryItem item;

    public OpenSearchResultRunnable(EntrySearchFragment fragment, EntryItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity through which to reach the database or the UI
        // thread, so the click is dropped.
        if (activity == null) {
            return;
        }
        EntryDao dao = ((MyApplication) activity.getApplicationContext()).getDatabaseComponent().db.entryDao();
        // The url is the match key, so a result already stored opens with its stored read and
        // bookmark state.
        Entry entry = dao.findByUrl(item.url);
        if (entry == null) {
            entry = new Entry();
            entry.feedId = item.feedId;
            entry.title = item.title;
            entry.author = item.author;
            entry.date = item.date;
            entry.dateMillis = item.dateMillis;
            entry.url = item.url;
            entry.thumbUrl = item.thumbUrl;
            entry.content = item.content;
            entry.excerpt = item.excerpt;
            // New rows start unread and take the id the insert returns, narrowed to int, so
            // OpenEntryRunnable receives the stored row's id.
            entry.isUnread = 1;
            entry.isBookmarked = item.isBookmarked;
            entry.id = (int) dao.insert(entry);
        }
        activity.runOnUiThread(new OpenEntryRunnable(fragment, entry.feedId, entry));
    }
}
