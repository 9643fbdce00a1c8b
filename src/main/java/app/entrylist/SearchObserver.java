/*
 * One observer class serves two data streams of the search fragment, chosen by kind. Kind 0 hands
 * each paged entry list to the adapter's differ. Any other kind treats the value as a list of
 * WorkInfo and shows the progress bar while the first work item is unfinished, hiding it once
 * finished. Null values and empty lists change nothing, and a missing adapter or progress bar is
 * skipped.
 */
package app.entrylist;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import app.ui.list.SingleEntryAdapter;

import java.util.List;

public final class SearchObserver implements Observer {
    public final int kind;
    public final EntrySearchFragment owner;

    public SearchObserver(EntrySearchFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                PagedList list = (PagedList) value;
                if (list != null) {
                    SingleEntryAdapter adapter = this.owner.mAdapter;
                    if (adapter != null) {
                        adapter.differ.submitList(list);
                    }
                }
                return;
            }
            default: {
                List list = (List) value;
                if (list != null && !list.isEmpty()) {
                    // Only the first WorkInfo is checked; later items in the list do not affect
                    // the bar.
                    if (!((WorkInfo) list.get(0)).getState().isFinished()) {
                        ProgressBar progressBar = this.owner.mProgressBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ProgressBar progressBar = this.owner.mProgressBar;
                        if (progressBar != null) {
                            // INVISIBLE rather than GONE keeps the bar's layout space, so
                            // surrounding views do not shift when work finishes.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                return;
            }
        }
    }
}
