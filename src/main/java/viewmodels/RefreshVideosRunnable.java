/*
 * When run, stores entryId in the view model's volatile currentEntryId, so other threads see that
 * entry as current once the task has run.
 */
package viewmodels;

/**
 * Background work run on each page change of the entry pager, for the entry shown: it records
 * the entry as the view model's current one.
 */
public final class RefreshVideosRunnable implements Runnable {
    public final EntryViewModel viewModel;
    public final int entryId;

    public RefreshVideosRunnable(EntryViewModel viewModel, int entryId) {
        this.viewModel = viewModel;
        this.entryId = entryId;
    }

    @Override
    public void run() {
        viewModel.currentEntryId = entryId;
    }
}
