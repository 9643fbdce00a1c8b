/*
 * Shows entries one per page in a ViewPager and keeps track of which entry is current.
 * onCreateView restores the list parameters and the current entry id, onActivityCreated starts
 * LoadEntriesTask with those parameters, and the task's onPostExecute hands the loaded id array to
 * EntryPagerAdapter, attaches it to the pager and moves to the current entry. After that, page
 * changes and selectAdjacentEntry keep entryId in step with the pager, and onSaveInstanceState
 * writes the same keys that onCreateView reads back.
 */
package app.entrylist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.app.congoactualite.R;

import feed.reader.app.MyApplication;

import java.lang.ref.WeakReference;

import data.DatabaseComponent;
import app.helpers.PreferenceUtils;
import timber.log.Timber;
import app.ui.support.PreferenceChangeListener;
import viewmodels.EntryViewModel;

public class EntryPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {

    public static final int DEFAULT_INDEX = 0;

    /**
     * List selector passed to the loader; there the value 2 picks the bookmarked lists.
     */
    public int position;

    /**
     * Id of the entry currently shown; 0 means none chosen yet, which makes onPostExecute start at
     * the first loaded id.
     */
    public int entryId;

    public int feedId;
    public boolean isCategory;
    public String searchQuery = "";

    public PageCallback callback;
    public EntryPagerAdapter pagerAdapter;

    public ViewPager viewPager;

    public EntryViewModel viewModel;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.viewpager, container, false);
        viewPager = view.findViewById(R.id.view_pager);

        // Saved state wins over the launching intent, so a recreated fragment returns to the entry
        // it last showed rather than the one it was opened with. Defaults are entry 0, position 1
        // and id 1.
        if (savedInstanceState != null) {
            entryId = savedInstanceState.getInt("entry_id", 0);
            position = savedInstanceState.getInt("position", 1);
            feedId = savedInstanceState.getInt("id", 1);
            isCategory = savedInstanceState.getBoolean("is_category");
            searchQuery = savedInstanceState.getString("search_query", "");
        } else if (getActivity() != null) {
            final Intent intent = getActivity().getIntent();
            if (intent != null && intent.getExtras() != null) {
                entryId = intent.getIntExtra("entry_id", 0);
                position = intent.getIntExtra("position", 1);
                feedId = intent.getIntExtra("id", 1);

                isCategory = intent.getBooleanExtra("is_category", false);

                searchQuery = intent.getExtras().getString("search_query", "");
            }
        }

        // The adapter is created before any ids exist, so getCount is 0 until LoadEntriesTask
        // fills entryIds; it is not attached to the pager here.
        pagerAdapter = new EntryPagerAdapter(getChildFragmentManager(), feedId);
        viewPager.addOnPageChangeListener(this);

        callback = new androidx.constraintlayout.core.state.TargetCallbacks(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(EntryViewModel.class);
        // The current entry id is not put in the bundle; onPostExecute reads it straight from the
        // fragment once the ids arrive.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("id", feedId);
        bundle.putBoolean("is_category", isCategory);
        bundle.putString("search_query", searchQuery);

        new LoadEntriesTask(this).execute(bundle);
    }

    @Override
    public void onPageSelected(int position) {
        if (pagerAdapter == null) {
            return;
        }

        final int[] ids = pagerAdapter.entryIds;
        // The ids stay null until loading succeeds, so a selection before then changes nothing.
        if (ids == null || ids.length <= 0) {
            return;
        }

        // Keeping entryId in step with the visible page is what lets indexOfEntry,
        // selectAdjacentEntry and the saved state find the right place later.
        entryId = ids[position];
        callback.updatePageIndicator(position, ids.length);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PreferenceUtils.registerPreferenceListener(getActivity(), preferenceListener);
    }

    @Override
    public void onDetach() {
        PreferenceUtils.unregisterPreferenceListener(getActivity(), preferenceListener);
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("position", position);
        outState.putInt("entry_id", entryId);
        outState.putInt("id", feedId);
        outState.putBoolean("is_category", isCategory);
        outState.putString("search_query", searchQuery);
    }

    /**
     * Linear search of the loaded ids that returns the first position holding entryId, or -1 when
     * no ids are loaded or the id is absent.
     */
    public final int indexOfEntry(int entryId) {
        int index = -1;
        if (pagerAdapter == null) {
            return index;
        }

        final int[] ids = pagerAdapter.entryIds;

        if (ids == null || ids.length <= 0) {
            return index;
        }

        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == entryId) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Moves the pager one entry forward or back from entryId. Example: ids {7, 4, 9} with entryId
     * 4 give index 1; next makes it 2, so entryId becomes 9 and the pager shows page 2, while
     * going back from 7 gives -1 and nothing happens.
     */
    public void selectAdjacentEntry(final boolean next) {
        int index = indexOfEntry(entryId);
        if (index == -1) {
            return;
        }

        index = next ? index + 1 : index - 1;

        if (pagerAdapter == null) {
            return;
        }

        final int[] ids = pagerAdapter.entryIds;

        // There is no entry past the last one or before the first one.
        if (ids != null && index >= 0 && index < ids.length) {
            entryId = ids[index];
            // Looking the index up again yields the same value unless the id also occurs earlier
            // in the array, in which case the first occurrence is shown.
            index = indexOfEntry(entryId);
            if (getView() != null) {
                ViewPager viewPager = getView().findViewById(R.id.view_pager);
                viewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * Builds one EntryDetailFragment per loaded id, passing the feed id and that entry's id as
     * arguments. Because of the behavior flag given to the superclass, only the fragment on the
     * current page is resumed.
     */
    public static class EntryPagerAdapter extends FragmentStatePagerAdapter {
        public int[] entryIds;
        public final int feedId;

        public EntryPagerAdapter(@NonNull FragmentManager fm, int feedId) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.feedId = feedId;
        }

        @Override
        public Fragment getItem(int position) {
            if (entryIds == null || entryIds.length <= 0) {
                // Without ids the page gets a detail fragment with no arguments.
                return new EntryDetailFragment();
            }
            Fragment fragment = new EntryDetailFragment();
            Bundle args = new Bundle();
            args.putInt("id", feedId);
            args.putInt("entry_id", entryIds[position]);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return entryIds == null ? 0 : entryIds.length;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes the pager rebuild all its pages whenever a data
            // set change is announced, instead of keeping stale ones.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Callback that updates the page indicator.
     */
    public interface PageCallback {
        void updatePageIndicator(int position, int count);
    }

    /**
     * Created once with the fragment and kept final, so the same object is registered in onAttach
     * and removed in onDetach; a new instance there would leave the registered one in place.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

    /**
     * Loads the id array for the pager off the main thread and shows a progress bar meanwhile. The
     * fragment is held only weakly, so a pending task does not keep a destroyed fragment alive,
     * and each step checks that it is still present and added.
     */
    public static class LoadEntriesTask extends AsyncTask<Bundle, Void, int[]> {
        public final WeakReference<EntryPagerFragment> fragmentRef;

        public LoadEntriesTask(EntryPagerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                final EntryPagerFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAdded()) {
                    final View view = fragment.getView();
                    if (view != null) {
                        ProgressBar progressBar = view.findViewById(R.id.progress);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads the entry ids shown by the pager on a background thread.
         *
         * @param bundles The parameters passed by the fragment.
         * @return The entry ids, or null if they could not be loaded.
         */
        @Override
        public int[] doInBackground(Bundle... bundles) {
            try {
                final EntryPagerFragment fragment = fragmentRef.get();
                if (fragment == null || !fragment.isAdded() || fragment.getActivity() == null) {
                    return null;
                }

                final Context context = fragment.getActivity().getApplicationContext();
                final DatabaseComponent database = ((MyApplication) context).getDatabaseComponent();

                // Only the first bundle is read; the fragment passes exactly one.
                final Bundle params = bundles[0];

                final int position = params.getInt("position", 1);
                final int id = params.getInt("id", 1);
                final boolean isCategory = params.getBoolean("is_category");
                final String query = params.getString("search_query", "");

                // A non-empty search query overrides the list filter and the sort order: position
                // 2 searches bookmarked entries, anything else searches all.
                if (!TextUtils.isEmpty(query)) {
                    return 2 == position ? database.db.entryDao().searchBookmarkedIds(query) : database.db.entryDao().searchIds(query);
                }

                // Position 2 always lists bookmarks in full; otherwise the all_entries filter
                // lists a category or every entry, and any other filter falls through to the
                // unread-or-recent lists below. Example: position 1, a category with id 5, a
                // different filter and descending order return
                // getUnreadOrRecentIdsInCategoryDescending(5).
                if (2 == position || "all_entries".equals(PreferenceUtils.getListFilter(context))) {
                    if (PreferenceUtils.isAscendingOrder(context)) {
                        return 2 == position ? database.db.entryDao().getBookmarkedIdsAscending() :
                                (isCategory ? database.db.entryDao().getCategoryIdsAscending(id) : database.db
                                        .entryDao().getAllIdsAscending());
                    } else {
                        return 2 == position ? database.db.entryDao().getBookmarkedIdsDescending() :
                                (isCategory ? database.db.entryDao().getCategoryIdsDescending(id) : database.db
                                        .entryDao().getAllIdsDescending());
                    }
                } else {
                    if (PreferenceUtils.isAscendingOrder(context)) {
                        return isCategory ? database.db.entryDao().getUnreadOrRecentIdsInCategoryAscending(id) : database.db
                                .entryDao().getUnreadOrRecentIdsAscending();
                    } else {
                        return isCategory ? database.db.entryDao().getUnreadOrRecentIdsInCategoryDescending(id) : database.db
                                .entryDao().getUnreadOrRecentIdsDescending();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when the fragment is gone or a query throws; onPostExecute treats null like
            // an empty result.
            return null;
        }

        /**
         * Hands the loaded ids to the pager and selects the current entry.
         *
         * @param result The ids returned by {@link #doInBackground}.
         */
        @Override
        public void onPostExecute(int[] result) {
            try {
                final EntryPagerFragment fragment = fragmentRef.get();
                if (fragment == null || !fragment.isAdded()) {
                    return;
                }
                // With no entries there is no pager to set up, but the progress bar still goes.
                if (result == null || result.length == 0) {
                    if (fragment.getView() != null) {
                        fragment.getView().findViewById(R.id.progress).setVisibility(View.GONE);
                    }
                    return;
                }

                if (fragment.pagerAdapter == null) {
                    return;
                }

                // The ids must be stored before indexOfEntry runs, since it searches this array.
                fragment.pagerAdapter.entryIds = result;
                int index;

                if (fragment.entryId != 0) {
                    index = fragment.indexOfEntry(fragment.entryId);
                    // An entry id that is not among the loaded ids falls back to the first page;
                    // entryId itself is left unchanged.
                    if (index == -1) {
                        index = 0;
                    }
                    if (fragment.callback != null) {
                        fragment.callback.updatePageIndicator(index, result.length);
                    }
                    Timber.d("entryId= %s, position= %s, feedId= %s", fragment.entryId, fragment.position, fragment.feedId);
                } else {
                    // With no entry chosen, the first loaded id becomes current, so later page
                    // moves and the saved state have a real id to work from.
                    fragment.entryId = result[0];
                    if (fragment.callback != null) {
                        fragment.callback.updatePageIndicator(0, result.length);
                    }
                    index = 0;
                }

                final View view = fragment.getView();
                if (view != null) {
                    final ViewPager pager = view.findViewById(R.id.view_pager);
                    ProgressBar progressBar = view.findViewById(R.id.progress);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (pager != null) {
                        // The adapter is attached only now, after its ids are set, and the jump to
                        // index is made without animation so the pager opens directly on the
                        // current entry.
                        pager.setAdapter(fragment.pagerAdapter);
                        pager.setCurrentItem(index, false);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
