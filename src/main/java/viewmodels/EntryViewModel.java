/*
 * Holds the shared executors and the id last written by the pager's work; currentEntryId is
 * volatile, so a write from a background thread is visible on others.
 */
package viewmodels;

import androidx.lifecycle.ViewModel;

import viewmodel.AppExecutors;

/**
 * State of the entry pager: the executors its page work runs on.
 */
public class EntryViewModel extends ViewModel {
    public final AppExecutors executors = AppExecutors.getInstance();
    public volatile int currentEntryId;
}
