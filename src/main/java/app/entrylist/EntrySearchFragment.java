package app.entrylist;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.congoactualite.R;

import feed.reader.app.service.FeedSearchWorker;
import feed.reader.app.views.RecyclerEmptyErrorView;

import app.ui.list.SingleEntryAdapter;
import app.ui.list.TitleCursorAdapter;
import decoration.GridSpacingDecoration;
import model.EntryItem;
import history.SearchHistory;
import viewmodel.EntrySearchViewModel;
import viewmodel.PagedListObserver;

import org.jsoup.parser.Parser;

import java.io.StringReader;

/**
 * Shows entry search results in a grid. A submitted query runs in a background worker, and the
 * results are read back from the database as a paged list.
 */
public class EntrySearchFragment extends Fragment implements SingleEntryAdapter.SingleEntryListener {

    public RecyclerEmptyErrorView mRecyclerView;
    public ProgressBar mProgressBar;
    public SingleEntryAdapter mAdapter;
    public EntrySearchViewModel mViewModel;
    public SearchView mSearchView;
    public String mCurrentSearchQuery;
    // Set when mCurrentSearchQuery comes from saved state and is still to be submitted.
    public boolean mQueryRestored;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the main layout.
        View rootView = inflater.inflate(R.layout.fragment_entry_search, container, false);

        // Retrieves the string to use in a search action.
        if (savedInstanceState != null) {
            // Falls back to "" when no query was saved, so nothing is re-submitted in
            // onPrepareOptionsMenu.
            mCurrentSearchQuery = savedInstanceState.getString("search_query", "");
            mQueryRestored = !TextUtils.isEmpty(mCurrentSearchQuery);
        }

        // Initializes RecyclerView.
        mRecyclerView = rootView.findViewById(R.id.recycler_view_list);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        mAdapter = new SingleEntryAdapter(getActivity(), R.layout.list_item_entry_compact_tight, this);

        Resources resources = getResources();
        int numberOfColumns = resources.getInteger(R.integer.num_entry_columns_compact);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
        int horizontalSpacing = resources.getDimensionPixelSize(R.dimen.entry_card_side_padding);
        int verticalSpacing = resources.getDimensionPixelSize(R.dimen.entry_card_top_bottom_padding);
        RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(
                numberOfColumns, horizontalSpacing, verticalSpacing, true);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            // Auto-expands the associated search view
            searchItem.expandActionView();
            // Collapsing the search view leaves the screen through back navigation. Returning
            // false keeps the item from collapsing itself.
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    return false;
                }
            });

            mSearchView = (SearchView) searchItem.getActionView();
            if (mSearchView != null) {
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        try {
                            // Trimming makes a whitespace-only query empty, so startSearch ignores
                            // it. Errors are swallowed so focus is still cleared below.
                            startSearch(EntrySearchFragment.this, query.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mSearchView != null) {
                            mSearchView.clearFocus();
                        }
                        // Returning false leaves the default submit handling to the SearchView.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Typing alone never searches; a search starts only on submit.
                        return true;
                    }
                });
                mSearchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
                // The saved queries are offered as suggestions; a picked one is searched.
                // The filter may run after the fragment is gone, so it keeps the context taken here.
                final Context context = getActivity().getApplicationContext();
                final TitleCursorAdapter suggestionsAdapter = new TitleCursorAdapter(getActivity());
                suggestionsAdapter.setFilterQueryProvider(text -> SearchHistory.getQueries(context, text == null ? "" : text.toString()));
                mSearchView.setSuggestionsAdapter(suggestionsAdapter);
                mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                    @Override
                    public boolean onSuggestionSelect(int position) {
                        return false;
                    }

                    @Override
                    public boolean onSuggestionClick(int position) {
                        mSearchView.setQuery(((android.database.Cursor) suggestionsAdapter.getItem(position)).getString(1), true);
                        return true;
                    }
                });

                if (!TextUtils.isEmpty(mCurrentSearchQuery)) {
                    if (mSearchView != null) {
                        // Shows the query again; only a query restored from saved state is
                        // submitted again (its results went with the old screen).
                        mSearchView.setQuery(mCurrentSearchQuery, mQueryRestored);
                        mQueryRestored = false;
                    }
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_entry_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewModel = new ViewModelProvider(this).get(EntrySearchViewModel.class);

        // Instantiates a list that uses paging.
        LiveData<PagedList<EntryItem>> liveData = new LivePagedListBuilder<>(
                mViewModel.mFeedRepository.db.entrySearchDao().getEntriesFactory(), 20)
                .setFetchExecutor(mViewModel.mAppExecutors.networkIO)
                .build();

        MediatorLiveData<PagedList<EntryItem>> searchEntriesResults = mViewModel.searchEntriesResults;
        // Routes the database pages into the view model's mediator, which is what the observers
        // below watch. The view model outlives a re-created fragment and keeps its first source.
        if (searchEntriesResults.getValue() == null) {
            searchEntriesResults.addSource(liveData, new PagedListObserver(searchEntriesResults));
        }

        // Observe paged list result.
        mViewModel.searchEntriesResults.observe(getViewLifecycleOwner(),
                new SearchObserver(this, 0));

        // Listens for WorkManager's results.
        mViewModel.workManager.getWorkInfosByTagLiveData("tag_x_feed_search_work")
                .observe(getViewLifecycleOwner(), new SearchObserver(this, 1));

        // Saved queries come back as the search view's suggestions.
        mViewModel.suggestions.observe(getViewLifecycleOwner(), cursor -> {
            if (mSearchView != null && mSearchView.getSuggestionsAdapter() != null) {
                mSearchView.getSuggestionsAdapter().changeCursor(cursor);
            }
        });
    }

    @Override
    public void onDestroy() {
        mViewModel.clearSearchEntries();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreateView reads back.
        outState.putString("search_query", mCurrentSearchQuery);
    }

    /**
     * Initiates a search request.
     *
     * @param fragment the fragment that starts the search.
     * @param query string that we want to use for querying.
     */
    public static void startSearch(EntrySearchFragment fragment, String query) {
        // A null or empty query does nothing: the stored query, the results and the history are
        // left unchanged.
        if (!TextUtils.isEmpty(query)) {

            // Sets the last query of the fragment.
            fragment.mCurrentSearchQuery = query;

            // Clears the previous results.
            fragment.mViewModel.clearSearchEntries();

            // Initiates the request to get the search articles.
            Context applicationContext =
                    fragment.mViewModel.getApplication().getApplicationContext();
            try {
                // Creates input data.
                Data inputData = new Data.Builder()
                        .putString("search_query", query)
                        .build();

                // Creates a one-time request for the search worker.
                OneTimeWorkRequest searchRequest = new OneTimeWorkRequest.Builder(FeedSearchWorker.class)
                        .setInputData(inputData)
                        .addTag("tag_x_feed_search_work")
                        .build();

                // Enqueues a unique named work for OneTime Requests.
                WorkManager.getInstance(applicationContext)
                        .beginUniqueWork("feed_x_search_work_name",
                                ExistingWorkPolicy.REPLACE, searchRequest).enqueue();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Saves the query.
            SearchHistory.saveQuery(fragment.getActivity(), query);
        }
    }

    /**
     * Gets a short meaningful summary
     *
     * @param content the article to get the summary from.
     * @return short plain text summary.
     */
    public final String toPlainSummary(String content) {
        // Returns "" for null or empty content and for any parsing failure.
        String summaryText = "";
        if (!TextUtils.isEmpty(content)) {
            try {
                // Parses only the first 2048 characters.
                if (content.length() > 2048) {
                    // Caps the input at 2048 characters. For example, 5000 characters of HTML are
                    // cut to the first 2048 before parsing.
                    content = content.substring(0, 2048);
                }

                // Extracts the plain text from the HTML.
                summaryText = Parser.htmlParser().parseInput(new StringReader(content), "").text();
                try {
                    // Truncates the summary to the desired length.
                    if (summaryText.length() > 156) {
                        StringBuilder buffer = new StringBuilder();
                        buffer.append(summaryText, 0, 156);
                        buffer.append("…");
                        summaryText = buffer.toString();
                    }
                } catch (Exception e) {
                    return summaryText;
                }
            } catch (Exception e) {
                return summaryText;
            }
        }
        return summaryText;
    }

}
