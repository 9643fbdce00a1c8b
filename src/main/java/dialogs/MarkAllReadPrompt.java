/*
 * Built with the fragment, the list title, the database and a ready UPDATE. Running it only shows
 * the dialog; the OK button is the one thing that touches the database, and Cancel just closes the
 * dialog.
 */
package dialogs;

import androidx.appcompat.app.AlertDialog;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.app.congoactualite.R;

import app.entrylist.EntryListFragment;
import data.DatabaseComponent;

/**
 * Asks on the UI thread whether every entry of the list (named by title) should turn read; a
 * confirmation runs the given UPDATE off the UI thread, in a transaction so the lists refresh.
 */
public final class MarkAllReadPrompt implements Runnable {
    public final EntryListFragment fragment;
    public final String title;
    public final DatabaseComponent database;
    public final SimpleSQLiteQuery query;

    public MarkAllReadPrompt(EntryListFragment fragment, String title, DatabaseComponent database, SimpleSQLiteQuery query) {
        this.fragment = fragment;
        this.title = title;
        this.database = database;
        this.query = query;
    }

    @Override
    public void run() {
        // A detached fragment has no activity, so no dialog appears and no row changes.
        if (fragment.getActivity() == null) return;
        // OK starts a plain thread because Room refuses queries on the main thread.
        // runInTransaction makes the update a single commit, and the count it returns is
        // discarded.
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.action_mark_all_as_read)
                .setMessage(fragment.getString(R.string.mark_all_read_message, title))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> new Thread(() ->
                        database.db.runInTransaction(() -> database.db.entryDao().runRawCount(query))).start())
                .show();
    }
}
