/*
 * Shows a pager of entry lists with one page per stored category, or only the first category when
 * a remote flag is off, plus an options menu for feed language, read filter, sort and layout.
 * onCreateView installs one blank page so the pager has an adapter at once, and onActivityCreated
 * starts CategoriesLoadTask, which reads categories off the main thread and swaps in a new
 * adapter. When no categories exist, that task starts DefaultFeedsSeeder, which refills the
 * database from remote-config or bundled JSON and then calls loadCategories again. Both tasks
 * reach the fragment through a weak reference and stop if it is gone or detached.
 */
package app.entrylist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.congoactualite.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.helpers.AppUtils;
import app.helpers.PreferenceUtils;
import app.ui.support.PreferenceChangeListener;
import feed.reader.app.MyApplication;
import data.DatabaseComponent;
import feed.reader.app.db.FeedJsonParser;
import app.model.Category;
import app.model.ChannelInfo;
import app.model.Feed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to both the tab strip and the pager so that a tap on a tab moves the pager to the same
 * index.
 */
public class FeedSettingsFragment extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Replaced by a new instance on each category load rather than edited in place, so pages are
     * always rebuilt as a whole.
     */
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    /**
     * Found in the activity's layout, not in this fragment's view, so it is null when the hosting
     * activity has no tab strip, and every use checks for that.
     */
    public TabLayout tabLayout;

    public static final int DEFAULT_INDEX = 0;

    /**
     * position comes from the "position" argument or saved state and decides tab visibility (only
     * 1 may show tabs). currentItem is the pager page restored from saved state; it is applied
     * only after categories load, because the placeholder adapter has a single page.
     */
    public int position, currentItem;
    // set once the first start's seeding has been started, so an empty database seeds only once
    public boolean seedStarted;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewpager, container, false);

        // Saved state takes precedence over arguments, so a re-created fragment keeps its slot and
        // returns to its last page; on a fresh start currentItem stays 0.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
            currentItem = savedInstanceState.getInt("currentItem");
        } else {
            if (getArguments() != null) {
                position = getArguments().getInt("position");
            }
        }

        viewPager = rootView.findViewById(R.id.view_pager);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // The placeholder page gives the pager a non-empty adapter while categories are still
        // loading; CategoriesLoadTask replaces it.
        pagerAdapter.fragments.add(new DummyFragment());
        pagerAdapter.titles.add("");
        viewPager.setAdapter(pagerAdapter);

        if (getActivity() != null) {
            tabLayout = getActivity().findViewById(R.id.tabs);
            if (tabLayout != null) {
                tabLayout.setupWithViewPager(viewPager, true);
                // register as tab selection listener only once (the tab strip skips a listener it has)
                tabLayout.addOnTabSelectedListener(this);
                // Tabs show only for position 1 with more than one tab. Here the adapter holds
                // only the placeholder, so the count is 1 and the strip is hidden until
                // CategoriesLoadTask checks again with the real pages.
                if (1 == position) {
                    if (tabLayout.getTabCount() > 1) {
                        tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        tabLayout.setVisibility(View.GONE);
                    }
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        }
        viewPager.setCurrentItem(0);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Builds the language dialog from the "defaults" array, reading the remote-config string
        // first and the bundled asset only when that string is empty. idsArray and languages are
        // filled at the same index, so choice i in the dialog maps to idsArray.get(i). Any JSON or
        // read error skips the dialog, but the item still counts as handled.
        if (menuItem.getItemId() == R.id.action_language) {
            if (getActivity() == null) return false;
            ArrayList<String> idsArray = new ArrayList<>();
            try {
                String json = FirebaseRemoteConfig.getInstance().getString("default_feeds_json");
                if (TextUtils.isEmpty(json))
                    json = AppUtils.readAsset(getActivity(), "default_feeds.json");

                JSONArray defaultJSONArray = new JSONObject(json).getJSONArray("defaults");
                String[] languages = new String[defaultJSONArray.length()];
                for (int i = 0; i < defaultJSONArray.length(); i++) {
                    idsArray.add(defaultJSONArray.getJSONObject(i).getString("id"));
                    languages[i] = defaultJSONArray.getJSONObject(i).getString("name");
                }

                String selectedFeedId = PreferenceUtils.getSelectedFeedId(getActivity());
                int selectedIndex;
                // A stored feed id not found among the defaults, or no stored id at all,
                // preselects the first entry; for example ids [a, b, c] with stored "b" preselect
                // index 1.
                if (idsArray.contains(selectedFeedId)) {
                    selectedIndex = idsArray.indexOf(selectedFeedId);
                } else {
                    selectedIndex = 0;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.pref_title_post_language));
                builder.setSingleChoiceItems(languages, selectedIndex, new LanguageClickListener(this,selectedIndex,idsArray));
                builder.show();
            } catch (Exception ignored) { }
            return true;
        }
        else if (menuItem.getItemId() == R.id.action_toggle_unread) {
            // ActionRunnable is started with code 0 on a new plain thread, so its work stays off
            // the main thread.
            new Thread(new ActionRunnable(this,0)).start();
            return true;
        }
        else if (menuItem.getItemId() == R.id.action_sort_by_date) {
            FragmentActivity activity = getActivity();
            // The new value is the negation of the current setting, so each tap flips it, and it
            // is stored under the "sort_by_date" key.
            boolean sortByDate = !PreferenceUtils.isSortByDate(getActivity());
            try {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sort_by_date", sortByDate).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (menuItem.getItemId() == R.id.action_toggle_layout) {
            String layoutType = PreferenceUtils.getLayoutType(getActivity());
            // Cycles list, then double, then large, then back to list; a stored value outside
            // these three is left unchanged.
            if ("layout_type_list".equals(layoutType)) {
                PreferenceUtils.setLayoutType(getActivity(), "layout_type_double");
            } else if ("layout_type_double".equals(layoutType)) {
                PreferenceUtils.setLayoutType(getActivity(), "layout_type_large");
            } else if ("layout_type_large".equals(layoutType)) {
                PreferenceUtils.setLayoutType(getActivity(), "layout_type_list");
            }
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem languageItem = menu.findItem(R.id.action_language);
        if (languageItem != null) {
            // Visibility of the language and layout items comes from remote-config booleans, read
            // each time the menu is prepared.
            languageItem.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_feed_language_option"));
        }
        MenuItem menuItem = menu.findItem(R.id.action_toggle_layout);
        if (menuItem != null) {
            String layoutType = PreferenceUtils.getLayoutType(getActivity());
            // The layout icon matches the layout type currently stored, so it updates after a
            // toggle each time the menu is prepared again.
            if ("layout_type_list".equals(layoutType)) {
                menuItem.setIcon(R.drawable.round_ballot_black_36);
            } else if ("layout_type_double".equals(layoutType)) {
                menuItem.setIcon(R.drawable.round_grid_view_black_36);
            } else if ("layout_type_large".equals(layoutType)) {
                menuItem.setIcon(R.drawable.round_dns_black_36);
            }

            AppUtils.tintMenuItem(getActivity(), menuItem);
            menuItem.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_layout_toggle"));
        }
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            refreshItem.setVisible(false);
        }
        MenuItem markAllItem = menu.findItem(R.id.action_mark_all_as_read);
        if (markAllItem != null) {
            markAllItem.setVisible(false);
        }
        MenuItem toggleUnreadItem = menu.findItem(R.id.action_toggle_unread);
        if (toggleUnreadItem != null) {
            // The title and icon name the action a tap would take: with the "unread" filter active
            // the item offers to show all entries, otherwise it offers to show only unread.
            if ("unread".equals(PreferenceUtils.getReadFilter(getActivity()))) {
                toggleUnreadItem.setTitle(R.string.action_view_all).setIcon(R.drawable.ic_visibility_white_24dp);
                AppUtils.tintMenuItem(getActivity(), toggleUnreadItem);
            } else {
                toggleUnreadItem.setTitle(R.string.action_view_only_unread).setIcon(R.drawable.ic_visibility_off_white_24dp);
            }
            toggleUnreadItem.setVisible(2 != position);
            toggleUnreadItem.setVisible(false);
        }
        MenuItem sortItem = menu.findItem(R.id.action_sort_by_date);
        if (sortItem != null) {
            sortItem.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /*
     * Seeding
     * */

    public static class DefaultFeedsSeeder extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference keeps the running task from holding a finished fragment in memory; each
         * step checks that it still resolves to an attached fragment.
         */
        public final WeakReference<FeedSettingsFragment> ownerRef;

        public DefaultFeedsSeeder(FeedSettingsFragment owner) {
            ownerRef = new WeakReference<>(owner);
        }

        /**
         * Picks one entry of the defaults by the stored feed id, clears the feed, category and
         * channel tables, inserts the feeds and channels parsed from that entry, then marks every
         * category hidden with sort order 0. Any exception ends the work quietly, and
         * onPostExecute still runs.
         */
        @Override
        public Void doInBackground(Void... voids) {
            try {
                FeedSettingsFragment owner = ownerRef.get();
                if (owner == null || !owner.isAdded() || owner.getActivity() == null) return null;

                Context context = owner.getActivity().getApplicationContext();
                DatabaseComponent database = ((MyApplication) context).getDatabaseComponent();

                String json = FirebaseRemoteConfig.getInstance().getString("default_feeds_json");
                if (TextUtils.isEmpty(json))
                    json = AppUtils.readAsset(context, "default_feeds.json");
                else {
                    JSONObject jsonObject = new JSONObject(json);
                    // The feeds version is stored only for remote-config JSON that has a "version"
                    // value; the bundled asset path records none.
                    if (!jsonObject.isNull("version")) {
                        PreferenceUtils.setFeedsVersion(context, jsonObject.getInt("version"));
                    }
                }

                JSONArray defaultJSONArray = new JSONObject(json).getJSONArray("defaults");

                ArrayList<String> idsArray = new ArrayList<>();
                for (int i = 0; i < defaultJSONArray.length(); i++) {
                    idsArray.add(defaultJSONArray.getJSONObject(i).getString("id"));
                }

                String selectedFeedId = PreferenceUtils.getSelectedFeedId(context);
                int selectedIndex;
                // Uses the same fallback to index 0 as the language dialog. If "defaults" is
                // empty, getJSONObject(0) throws before the reset, and the tables are kept.
                if (idsArray.contains(selectedFeedId)) {
                    selectedIndex = idsArray.indexOf(selectedFeedId);
                } else {
                    selectedIndex = 0;
                }

                JSONObject jsonObject = defaultJSONArray.getJSONObject(selectedIndex);

                // reset db, once the JSON has been read, so a bad JSON leaves the stored feeds
                database.db.getFeedDao().deleteAll();
                database.db.categoryDao().deleteAll();
                database.db.getChannelDao().deleteAll();

                List<Feed> feeds = FeedJsonParser.parseFeeds(database.db, jsonObject);
                List<ChannelInfo> channels = FeedJsonParser.parseChannels(jsonObject);

                // seed db
                database.db.getFeedDao().insertAll(feeds);
                database.db.getChannelDao().insert(channels);

                // set default settings
                try {
                    // Categories are read back after the insert, so the defaults apply to whatever
                    // the parser created; a failure here keeps the seeded feeds and channels.
                    List<Category> categories = database.getCategories();
                    if (categories != null && !categories.isEmpty()) {
                        for (Category category : categories) {
                            PreferenceUtils.setCategoryVisible(context, category.id, false);
                            PreferenceUtils.setCategorySortOrder(context, category.id, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ignored) { }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            try {
                FeedSettingsFragment owner = ownerRef.get();
                if (owner == null || !owner.isAdded() || owner.getActivity() == null) return;
                // Reloads categories after seeding. If seeding failed and the tables are still
                // empty, the reload finds no categories, but seedStarted blocks a second seed, so
                // the placeholder page stays.
                owner.loadCategories();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts a new task; it runs from onActivityCreated and again after seeding
     * finishes.
     */
    public void loadCategories() {
        new CategoriesLoadTask(this).execute();
    }

    /**
     * Loads categories in the background and rebuilds the pager on the main thread from the
     * result.
     */
    public static class CategoriesLoadTask extends AsyncTask<Void, Void, List<Category>> {
        public final WeakReference<FeedSettingsFragment> ownerRef;

        public CategoriesLoadTask(FeedSettingsFragment owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public List<Category> doInBackground(Void... voids) {
            try {
                FeedSettingsFragment owner = ownerRef.get();
                if (owner == null || !owner.isAdded() || owner.getActivity() == null) return null;
                // The application context is cast to MyApplication to reach the shared
                // DatabaseComponent.
                return ((MyApplication) owner.getActivity().getApplicationContext()).getDatabaseComponent().getCategories();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(List<Category> categories) {
            try {
                FeedSettingsFragment owner = ownerRef.get();
                // A null result, from a gone owner or a database error, leaves the current adapter
                // and tabs untouched.
                if (owner == null || !owner.isAdded() || categories == null) return;
                owner.pagerAdapter = new TabPagerAdapter(owner.getChildFragmentManager());

                if (categories.isEmpty()) {
                    owner.pagerAdapter.fragments.add(new DummyFragment());
                    owner.pagerAdapter.titles.add("");
                    if (!owner.seedStarted) {
                        owner.seedStarted = true;
                        new DefaultFeedsSeeder(owner).execute();
                    }
                } else {
                    // With the remote flag on, every category gets a page and only the first is
                    // created with isCategory false; three categories give pages 0, 1 and 2 with
                    // flags false, true and true. With the flag off, only the first category is
                    // shown.
                    if (FirebaseRemoteConfig.getInstance().getBoolean("is_show_feed_categories")) {
                        for (int i = 0; i < categories.size(); i++) {
                            boolean isCategory = i > 0;
                            Category category = categories.get(i);
                            owner.pagerAdapter.fragments.add(EntryListFragment.newInstance(owner.position, category.id, isCategory));
                            owner.pagerAdapter.titles.add(category.title);
                        }
                    } else {
                        Category category = categories.get(0);
                        owner.pagerAdapter.fragments.add(EntryListFragment.newInstance(owner.position, category.id, false));
                        owner.pagerAdapter.titles.add(category.title);
                    }
                }

                if (owner.viewPager != null) {
                    owner.viewPager.setAdapter(owner.pagerAdapter);
                    // The page remembered across re-creation is restored here, once the adapter
                    // holds the real pages.
                    owner.viewPager.setCurrentItem(owner.currentItem);
                }
                if (owner.tabLayout != null) {
                    // Same visibility rule as in onCreateView, now with real tabs: position 1 with
                    // two or more categories shows the strip, and one category hides it.
                    if (1 == owner.position) {
                        if (owner.tabLayout.getTabCount() > 1) {
                            owner.tabLayout.setVisibility(View.VISIBLE);
                        } else {
                            owner.tabLayout.setVisibility(View.GONE);
                        }
                    } else {
                        owner.tabLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered in onAttach and unregistered in onDetach, so it outlasts a re-created view.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered with the attaching context, so preference changes reach the fragment even
        // before its view exists.
        PreferenceUtils.registerPreferenceListener(context, prefsListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so viewPager is already set when the task's result arrives.
        loadCategories();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onPrepareOptionsMenu would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try { inflater.inflate(R.menu.menu_entry_list, menu); } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach, while getActivity still returns the host.
        PreferenceUtils.unregisterPreferenceListener(getActivity(), prefsListener);
        super.onDetach();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping the current tab again saves the list state through PreferenceUtils instead of
        // changing the page.
        PreferenceUtils.saveListState(getActivity());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onPageSelected(int pageNo) {
        viewPager.setCurrentItem(pageNo);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        // The pager's own current page is saved, so a re-created fragment can restore it in
        // CategoriesLoadTask.
        outState.putInt("currentItem", viewPager.getCurrentItem());
    }

    /**
     * fragments and titles are parallel lists filled by the caller; getPageTitle reads titles at
     * the same index as getItem, so both must grow together. Only the current page is resumed, and
     * the others stop at started.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
