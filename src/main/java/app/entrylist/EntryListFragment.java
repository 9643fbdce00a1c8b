/*
 * Built through newInstance, whose arguments onCreate reads into position, id, listId and
 * isCategory. onViewCreated starts three observers, all tied to the view lifecycle: the paged
 * entries, the shared unique refresh work, and the work tagged for this list. refresh enqueues
 * FeedRefreshWorker as unique work with KEEP, so a refresh that is already pending or running is
 * never replaced. On pause, the first visible item position is saved under listId, and it is
 * applied again after the first insert into the adapter.
 */
package app.entrylist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.congoactualite.R;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import app.dao.EntryDao;
import app.helpers.PreferenceUtils;
import app.model.Entry;
import app.ui.list.EntryAdapter;
import app.ui.support.PreferenceChangeListener;
import feed.reader.app.MyApplication;
import feed.reader.app.service.FeedRefreshWorker;

/**
 * One list of entries, paged from the database: a category (isCategory), all entries, or the
 * bookmarks (position 2), filtered and ordered as the list options say. Pulling it down, or the
 * refresh item, runs the feed refresh; its state drives the refresh indicator.
 */
public class EntryListFragment extends Fragment implements EntryAdapter.EntryListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Position 2 selects the bookmarks query, whatever the id or isCategory.
     */
    public int position;
    public int id;
    /**
     * id and listId start equal. listId keys the category query, the work tag, the refreshed flag
     * and the saved scroll position.
     */
    public int listId;
    public boolean isCategory;
    public String searchQuery = "";
    public EntryAdapter entryAdapter;
    /**
     * The RecyclerView gets this wrapper around entryAdapter rather than entryAdapter itself.
     */
    public MoPubRecyclerAdapter adAdapter;
    public RecyclerView recyclerView;
    /**
     * Points to the same RecyclerView as recyclerView.
     */
    public RecyclerView entryList;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created with the fragment, registered in onAttach and unregistered in onDetach.
     */
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    public static EntryListFragment newInstance(int position, int categoryId, boolean isCategory) {
        EntryListFragment fragment = new EntryListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("id", categoryId);
        args.putBoolean("is_category", isCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without the arguments that
        // newInstance supplies.
        Bundle args = requireArguments();
        position = args.getInt("position");
        id = listId = args.getInt("id");
        isCategory = args.getBoolean("is_category");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_entry_list, container, false);
        Context context = requireContext();
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = entryList = root.findViewById(R.id.entry_list);
        // layout_type_double gives a two-column grid of compact items, and layout_type_large a
        // single column of large items. Any other value, including unset, gives a single column of
        // normal items.
        String layoutType = PreferenceUtils.getLayoutType(context);
        int itemLayout = R.layout.list_item_entry_list;
        if ("layout_type_double".equals(layoutType)) {
            itemLayout = R.layout.list_item_entry_compact_tight;
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        } else {
            if ("layout_type_large".equals(layoutType)) itemLayout = R.layout.list_item_entry_large;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        entryAdapter = new EntryAdapter(context, itemLayout, this);
        adAdapter = new MoPubRecyclerAdapter(requireActivity(), entryAdapter);
        recyclerView.setAdapter(adAdapter);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        EntryDao dao = ((MyApplication) context.getApplicationContext()).getDatabaseComponent().db.entryDao();
        // Pages hold 20 items. Each time the query's tables change, a new paged list is built and
        // delivered to EntryObserver kind 1.
        new LivePagedListBuilder<>(entries(dao, context), 20).build()
                .observe(getViewLifecycleOwner(), new EntryObserver(this, 1));
        WorkManager workManager = WorkManager.getInstance(context);
        // The unique work name is shared by every list, so this observer sees a refresh started
        // from any list.
        workManager.getWorkInfosForUniqueWorkLiveData(FeedRefreshWorker.WORK_NAME)
                .observe(getViewLifecycleOwner(), new EntryObserver(this, 0));
        // Only work tagged with this listId, which means refreshes enqueued from this list.
        workManager.getWorkInfosByTagLiveData(FeedRefreshWorker.TAG_LIST + listId)
                .observe(getViewLifecycleOwner(), new EntryObserver(this, 2));
        // a list that was never refreshed fetches its feeds once it shows
        if (!PreferenceUtils.isRefreshed(context, listId)) {
            refresh();
        }
        // the saved scroll position comes back once the first entries are in the list
        entryAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Unregisters on the first insert, so the position is restored once per view and
                // later pages do not move the scroll.
                entryAdapter.unregisterAdapterDataObserver(this);
                // kind 1 runs on the UI thread, inside the adapter callback.
                new ListActionRunnable(EntryListFragment.this, 1).run();
            }
        });
    }

    /** The list's query: bookmarks, category or all; unread-or-recent unless all_entries. */
    public DataSource.Factory<Integer, Entry> entries(EntryDao dao, Context context) {
        boolean ascending = PreferenceUtils.isAscendingOrder(context);
        // Bookmarks ignore both the filter and the category.
        if (2 == position) {
            return ascending ? dao.bookmarkedFactoryAscending() : dao.bookmarkedFactoryDescending();
        }
        // Only the exact value all_entries shows every entry. Any other filter, including unset,
        // uses the unread-or-recent queries.
        if ("all_entries".equals(PreferenceUtils.getListFilter(context))) {
            if (isCategory) {
                return ascending ? dao.loadCategoryEntriesAscending(listId) : dao.loadCategoryEntriesDescending(listId);
            }
            return ascending ? dao.allFactoryAscending() : dao.allFactoryDescending();
        }
        // For example, a category list with the unread filter in descending order returns
        // unreadOrRecentInCategoryFactoryDescending(listId).
        if (isCategory) {
            return ascending ? dao.unreadOrRecentInCategoryFactoryAscending(listId) : dao.unreadOrRecentInCategoryFactoryDescending(listId);
        }
        return ascending ? dao.unreadOrRecentFactoryAscending() : dao.unreadOrRecentFactoryDescending();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        // Tagged with this listId, so this list's tag observer recognises the request as its own.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FeedRefreshWorker.class)
                .addTag(FeedRefreshWorker.TAG_LIST + listId).build();
        // With KEEP, an enqueued or running refresh stays in place and this request is dropped.
        // The kept work's tag then decides which list's tag observer sees it.
        WorkManager.getInstance(requireContext())
                .enqueueUniqueWork(FeedRefreshWorker.WORK_NAME, ExistingWorkPolicy.KEEP, request);
    }

    public Entry getEntry(int adapterPosition) {
        // Positions outside the adapter's range return null instead of throwing.
        if (adapterPosition < 0 || adapterPosition >= entryAdapter.getItemCount()) return null;
        return entryAdapter.differ.getItem(adapterPosition);
    }

    public void showRefreshIndicator() {
        // Posting queues the runnable on the UI thread instead of running it immediately, so these
        // methods may be called from any observer.
        swipeRefreshLayout.post(new ListActionRunnable(this, 3));
    }

    public void hideRefreshIndicator() {
        swipeRefreshLayout.post(new ListActionRunnable(this, 2));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Preference changes reach this list only between onAttach and onDetach.
        PreferenceUtils.registerPreferenceListener(context, prefsListener);
    }

    @Override
    public void onDetach() {
        PreferenceUtils.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // GridLayoutManager extends LinearLayoutManager, so the two-column grid saves its position
        // too.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // For an empty list, findFirstVisibleItemPosition returns NO_POSITION (-1), and that
            // value is saved unchanged.
            PreferenceUtils.saveListPosition(requireContext(), listId,
                    ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition());
        }
    }

    /** The bookmarks section has no news pager above it, so it brings the list menu itself. */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (!(getParentFragment() instanceof FeedSettingsFragment)) {
            inflater.inflate(R.menu.menu_entry_list, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Items are shown or hidden by visibility, because the menu may come from the pager parent
        // or from this fragment.
        boolean inPager = getParentFragment() instanceof FeedSettingsFragment;
        show(menu, R.id.menu_refresh, true);
        show(menu, R.id.action_mark_all_as_read, true);
        // The unread toggle appears only inside the pager and never for bookmarks. For example,
        // position 2 inside the pager still hides it.
        show(menu, R.id.action_toggle_unread, inPager && 2 != position);
        show(menu, R.id.action_sort_by_date, inPager);
        MenuItem sortItem = menu.findItem(R.id.action_sort_by_date);
        // The sort item's check mark follows the stored sort-by-date preference.
        if (sortItem != null) sortItem.setChecked(PreferenceUtils.isSortByDate(requireContext()));
        if (!inPager) {
            show(menu, R.id.action_language, false);
            show(menu, R.id.action_toggle_layout, false);
        }
    }

    /**
     * A menu that lacks one of these ids is skipped without error.
     */
    private static void show(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) item.setVisible(visible);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            refresh();
            return true;
        } else if (item.getItemId() == R.id.action_mark_all_as_read) {
            // kind 0 is started on its own thread, while the other ListActionRunnable kinds in
            // this class run on the UI thread.
            new Thread(new ListActionRunnable(this, 0)).start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
