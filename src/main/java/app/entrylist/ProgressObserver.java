/*
 * Routes observed values to a list screen, with the mode field choosing how each value is read.
 * Mode 0 treats the value as a paged list and hands it to the screen adapter's differ. Mode 1 and
 * every other mode treat it as a list of WorkManager job states and show or hide one of the
 * screen's two progress bars.
 */
package app.entrylist;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

public final class ProgressObserver implements Observer  {

    /**
     * Fixed at construction. 0 selects paged-list delivery, 1 selects the primary progress bar,
     * and every other value, negatives included, selects the secondary progress bar.
     */
    public final int mode;
    /**
     * The adapter and both bars are read from the owner on every change rather than cached, so
     * ones set after construction are still used; each is null-checked before use.
     */
    public final ListScreen owner;

    public ProgressObserver(ListScreen owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onChanged(Object result) {
        switch (mode) {
            case 0:
                PagedList videos = (PagedList) result;
                // A null list is ignored. While the screen has no adapter the list is dropped, not
                // queued.
                if (videos != null) {
                    if (owner.adapter != null) {
                        owner.adapter.differ.submitList(videos);
                    }
                }
                break;
            case 1:
                List<WorkInfo> searchWorks = (List<WorkInfo>) result;
                // Only the first entry decides visibility, and a null or empty list leaves the bar
                // as it is. For example, [RUNNING, SUCCEEDED] shows the bar because index 0 is not
                // finished.
                if (searchWorks != null && !searchWorks.isEmpty()) {
                    WorkInfo work = searchWorks.get(0);
                    WorkInfo.State state = work.getState();

                    if (!state.isFinished()) {
                        ProgressBar progressBar = owner.progressBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ProgressBar progressBar = owner.progressBar;
                        if (progressBar != null) {
                            // INVISIBLE keeps the bar's layout space, so surrounding views do not
                            // shift when the job ends.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            default:
                List<WorkInfo> nextPageWorks = (List<WorkInfo>) result;
                if (nextPageWorks != null && !nextPageWorks.isEmpty()) {
                    WorkInfo work = nextPageWorks.get(0);
                    WorkInfo.State state = work.getState();

                    if (!state.isFinished()) {
                        ProgressBar secondaryProgressBar = owner.secondaryProgressBar;
                        if (secondaryProgressBar != null) {
                            secondaryProgressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ProgressBar secondaryProgressBar = owner.secondaryProgressBar;
                        if (secondaryProgressBar != null) {
                            // GONE frees the bar's space, unlike the primary bar, so the layout
                            // reflows once the job is finished; succeeded, failed and cancelled
                            // all count as finished.
                            secondaryProgressBar.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }
}
