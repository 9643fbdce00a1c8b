/*
 * Wires a search box to a database table shown as a paged list. A submit calls searchVideos
 * without a page token. Rows are read in pages of 20, and reaching the last row calls loadMore,
 * which repeats the search with the token kept in the preferences. Three ProgressObserver
 * instances, numbered 0 to 2, receive the paged list and the states of the two unique works.
 */
package app.entrylist;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.app.congoactualite.R;

import app.model.VideoItem;
import app.ui.list.VideoListAdapter;
import viewmodel.YoutubeViewModel;

/**
 * The YouTube video search (YoutubeSearchActivity): a submitted query is fetched by the search
 * work into youtube_search, whose rows are paged into the list; the end of the list asks for the
 * next page. The bars follow the search work and the next-page work.
 */
public class ListScreen extends Fragment implements VideoListAdapter.VideoActionListener,
        SearchView.OnQueryTextListener {

    /**
     * Holds the text last submitted, trimmed, and is the value saved with the instance state.
     */
    public String query;
    /** The last submitted query, whose next pages the end of the list asks for. */
    public String searchedQuery;
    public SearchView searchView;
    public YoutubeViewModel viewModel;
    public VideoListAdapter adapter;
    public ProgressBar progressBar;
    public ProgressBar secondaryProgressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_search, container, false);
        searchView = view.findViewById(R.id.search_view);
        // After recreation both fields take the saved text, so loadMore can continue the earlier
        // search. Passing false to setQuery fills the box without submitting it again.
        if (savedInstanceState != null) {
            query = searchedQuery = savedInstanceState.getString("search_query");
            searchView.setQuery(query, false);
        }
        progressBar = view.findViewById(R.id.progressBar);
        secondaryProgressBar = view.findViewById(R.id.secondaryProgressBar);
        adapter = new VideoListAdapter(getActivity(), this);
        RecyclerView videoList = view.findViewById(R.id.video_list);
        videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoList.setAdapter(adapter);
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(YoutubeViewModel.class);
        // The boundary callback fires once the last row the table holds has been loaded, and that
        // is what asks for the next page.
        new LivePagedListBuilder<>(viewModel.getDatabase().videoSearchDao().getAllPaged(), 20)
                .setBoundaryCallback(new PagedList.BoundaryCallback<VideoItem>() {
                    @Override
                    public void onItemAtEndLoaded(@NonNull VideoItem itemAtEnd) {
                        loadMore();
                    }
                })
                .build()
                .observe(getViewLifecycleOwner(), new ProgressObserver(this, 0));
        WorkManager workManager = WorkManager.getInstance(requireContext());
        // Uses the names workName gives for type 0: false for the first-page fetch and true for
        // the next-page fetch, as the video tabs use them.
        workManager.getWorkInfosForUniqueWorkLiveData(YoutubeViewModel.workName(0, false))
                .observe(getViewLifecycleOwner(), new ProgressObserver(this, 1));
        workManager.getWorkInfosForUniqueWorkLiveData(YoutubeViewModel.workName(0, true))
                .observe(getViewLifecycleOwner(), new ProgressObserver(this, 2));
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // A blank query clears focus without searching. searchedQuery then keeps the previous
        // search, so paging goes on with it.
        query = text.trim();
        if (!query.isEmpty()) {
            searchedQuery = query;
            viewModel.searchVideos(query, "");
        }
        searchView.clearFocus();
        // Returning true tells the SearchView that this listener handled the submit.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling, so searching
        // waits for a submit.
        return false;
    }

    /** The search work keeps the next page's token as type 0's selection. */
    public void loadMore() {
        String pageToken = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("type_selection0", "");
        // Nothing is fetched before the first submit or while no token is stored.
        if (searchedQuery != null && !pageToken.isEmpty()) {
            viewModel.searchVideos(searchedQuery, pageToken);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_query", query);
    }
}
