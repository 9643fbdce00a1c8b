/*
 * Holds the entry search screen's LiveData and keeps its disk work off the main thread. Clearing
 * stored results and loading saved queries both go through the shared single-thread background
 * executor, so they run in the order they are submitted. Suggestions are delivered with postValue
 * because they are produced on that background thread.
 */
package viewmodel;

import android.app.Application;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;
import androidx.work.WorkManager;

import data.DatabaseComponent;
import feed.reader.app.MyApplication;
import history.SearchHistory;
import model.EntryItem;

/**
 * State of the entry search screen: the paged results stored by FeedSearchWorker, the search
 * work, and the saved queries offered as suggestions.
 */
public class EntrySearchViewModel extends AndroidViewModel {
    public final DatabaseComponent mFeedRepository;
    public final AppExecutors mAppExecutors = AppExecutors.getInstance();
    public final MediatorLiveData<PagedList<EntryItem>> searchEntriesResults = new MediatorLiveData<>();
    public final MutableLiveData<Cursor> suggestions = new MutableLiveData<>();
    public final WorkManager workManager;

    public EntrySearchViewModel(@NonNull Application application) {
        super(application);
        mFeedRepository = ((MyApplication) application).getDatabaseComponent();
        workManager = WorkManager.getInstance(application);
    }

    public void clearSearchEntries() {
        // Deletes every row of entry_search, the table behind EntryItem.
        mAppExecutors.background.execute(() -> mFeedRepository.db.entrySearchDao().deleteAll());
    }

    /** Offers the saved queries as suggestions when the search view gains focus. */
    public void onSearchFocus() {
        // An empty filter returns every saved query, newest first, and the cursor is passed to
        // observers unclosed.
        mAppExecutors.background.execute(() -> suggestions.postValue(SearchHistory.getQueries(getApplication(), "")));
    }
}
