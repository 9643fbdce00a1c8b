/*
 * Hosts one pager tab per stored YouTube type in the activity's tab bar. onCreateView installs a
 * one-page placeholder adapter. onActivityCreated schedules a one-time background type sync on
 * first use and then calls loadYoutubeTypes, which runs LoadTypesTask once the policy is accepted
 * and otherwise posts TermsPromptRunnable. LoadTypesTask reads the types off the main thread and,
 * back on it, swaps in a new TabPagerAdapter with one YoutubeVideosFragment per type and restores
 * the saved page index. The options menu offers search, player mode and terms.
 */
package app.entrylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.congoactualite.R;
import com.google.android.material.tabs.TabLayout;
import com.safedk.android.utils.Logger;

import feed.reader.app.MyApplication;
import feed.reader.app.service.YoutubeTypeSyncWorker;
import feed.reader.app.ui.activities.MainActivity;
import feed.reader.app.ui.activities.YoutubeSearchActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.helpers.AppUtils;
import app.helpers.PreferenceUtils;
import app.ui.support.ChoiceClickListener;
import app.ui.support.PreferenceChangeListener;
import app.model.ChannelInfo;
import viewmodel.YoutubeViewModel;

/**
 * A fragment showing the Youtube video lists as tabs.
 */
public class YoutubeListFragment extends Fragment
        implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    public static final int DEFAULT_VALUE = 0;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    /**
     * Holds the page index to restore once real tabs load. It is read from saved state in
     * onCreateView and applied by LoadTypesTask after the adapter swap.
     */
    public int currentItem;
    /**
     * The listener is kept in one final field so that onAttach and onDetach register and
     * unregister the same object.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedState) {
        View view = inflater.inflate(R.layout.viewpager, container, false);

        if (getActivity() != null) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getActivity().getTheme();
            // Passing true for resolveRefs follows references, so typedValue.data holds the final
            // value that is used as the background color.
            theme.resolveAttribute(R.attr.videoListBackground, typedValue, true);

            view.setBackgroundColor(typedValue.data);
        }

        if (savedState != null) {
            this.currentItem = savedState.getInt("currentItem");
        }

        viewPager = view.findViewById(R.id.view_pager);

        // Starting with a single placeholder page gives the pager and the tab bar a valid adapter
        // before the types arrive. LoadTypesTask later replaces this adapter.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pagerAdapter.fragments.add(new DummyFragment());
        // The titles list must grow in step with fragments, because getPageTitle indexes titles by
        // the fragment's position.
        pagerAdapter.titles.add("");
        viewPager.setAdapter(pagerAdapter);

        // setup tabs
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setTitles(
                    getString(R.string.nav_drawer_youtube),
                    getString(R.string.youtube_api_service)
            );
            // The tab bar belongs to the activity layout, not to this fragment's view, so it is
            // looked up through the activity and may be null.
            tabLayout = getActivity().findViewById(R.id.tabs);

            if (tabLayout != null) {
                // With autoRefresh set to true, the tab bar rebuilds its tabs from the adapter's
                // page titles whenever the pager's adapter or its data changes.
                tabLayout.setupWithViewPager(viewPager, true);
                // The listener list skips a listener that is already there.
                tabLayout.addOnTabSelectedListener(this);
                // With only the placeholder page the count is 1, so the bar stays hidden. Two or
                // more pages show it.
                if (tabLayout.getTabCount() > 1) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration uses the host activity as the context. The matching unregister happens in
        // onDetach.
        PreferenceUtils.registerPreferenceListener(getActivity(), this.preferenceListener);
    }

    @Override
    public void onDetach() {
        // A replaced section hears no more changes (it has no activity to load the types into).
        PreferenceUtils.unregisterPreferenceListener(getActivity(), this.preferenceListener);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedState) {
        super.onActivityCreated(savedState);
        // In this method the view model is used only for its application context, which outlives
        // the fragment and is what WorkManager receives.
        AndroidViewModel viewModel = new ViewModelProvider(this).get(YoutubeViewModel.class);

        boolean updated = false;
        try {
            // If reading the flag throws, updated stays false and the sync is scheduled.
            updated = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_youtube_types_updated", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!updated) {
            // Schedule a one-off sync of the Youtube types
            PreferenceUtils.setYoutubeTypesUpdated(getActivity(), true);

            Context applicationContext = viewModel.getApplication().getApplicationContext();

            try {
                // The worker's only input is is_type_video set to false.
                Data inputData = new Data.Builder()
                        .putBoolean("is_type_video", false)
                        .build();

                OneTimeWorkRequest oneTimeRequest =
                        new OneTimeWorkRequest.Builder(YoutubeTypeSyncWorker.class)
                                .setInputData(inputData)
                                .build();

                // This is unique work named type_update_work with REPLACE, so any pending or
                // running request with that name is cancelled and replaced by this one.
                WorkManager.getInstance(applicationContext)
                        .beginUniqueWork("type_update_work", ExistingWorkPolicy.REPLACE, oneTimeRequest)
                        .enqueue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This runs on every activity creation, whether or not a sync was just scheduled, so the
        // tabs show whatever types are already stored.
        loadYoutubeTypes();
    }

    public final void loadYoutubeTypes() {
        // Types load only after the policy is accepted. Otherwise TermsPromptRunnable is posted on
        // the calling thread's looper to run 1000 ms later.
        if (PreferenceUtils.hasAcceptedPolicy(getActivity())) {
            new LoadTypesTask(this).execute();
        } else {
            new Handler().postDelayed(new TermsPromptRunnable(this), TimeUnit.SECONDS.toMillis(1));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the pager's current page rather than currentItem keeps any page the user moved to
        // after the types loaded.
        outState.putInt("currentItem", viewPager.getCurrentItem());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        try {
            menuInflater.inflate(R.menu.menu_youtube_list, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items in the onAcceptPolicy group appear only once the policy has been accepted.
        boolean showPolicy = PreferenceUtils.hasAcceptedPolicy(getActivity());
        menu.setGroupVisible(R.id.onAcceptPolicy, showPolicy);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        if (menuItem != null) {
            AppUtils.tintMenuItem(getActivity(), menuItem);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Activity activity = getActivity();
            // A null activity makes getApplicationContext throw inside this try, where the error
            // is only logged; the item still counts as handled.
            try {
                Intent intent = new Intent();
                intent.setClass(activity.getApplicationContext(), YoutubeSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityLogged(activity, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } else if (item.getItemId() == R.id.menu_player_options) {
            if (getActivity() == null) return true;

            Context context = getActivity();
            // The stored mode string must parse as an integer. It serves as both the current
            // choice and the checked row, e.g. "1" checks the second entry of
            // pref_youtube_player_modes_entries.
            int playerMode = Integer.parseInt(PreferenceUtils.getYoutubePlayerMode(context));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.youtube_player_options);
            builder.setSingleChoiceItems(
                    getResources().getStringArray(R.array.pref_youtube_player_modes_entries), playerMode,
                    new ChoiceClickListener(this, playerMode));
            builder.show();
            return true;
        } else if (item.getItemId() == R.id.menu_youtube_terms) {
            // Showing the dialog through the child fragment manager ties its lifecycle to this
            // fragment.
            LegalDocsFragment.newInstance(false).show(getChildFragmentManager(), "legalDocsFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 3000 reloads the types. The result code is not checked, so any
        // outcome triggers the reload.
        if (requestCode == 3000) {
            loadYoutubeTypes();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the current tab saves the list state through PreferenceUtils.
        PreferenceUtils.saveListState(getActivity());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab selection moves the pager to the matching page, keeping the two in step.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { //ignore
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Reads the stored types in doInBackground and rebuilds the pager in onPostExecute on the main
     * thread. It holds only a weak reference to the fragment, so a running task does not keep a
     * closed fragment alive, and each phase rechecks that the fragment is still added and not
     * being removed.
     */
    public static class LoadTypesTask extends AsyncTask<Void, Void, Object> {
        public final WeakReference<YoutubeListFragment> fragmentRef;

        public LoadTypesTask(YoutubeListFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                YoutubeListFragment fragment = fragmentRef.get();
                // Returning null here means onPostExecute finds nothing to show and leaves the
                // current pages in place.
                if (fragment == null || !fragment.isAdded() || fragment.isRemoving() || fragment.getActivity() == null) {
                    return null;
                }

                // The application context is cast to MyApplication to reach the database
                // component. Any failure is logged and also yields null.
                return ((MyApplication) fragment.getActivity().getApplicationContext()).getDatabaseComponent().getTypes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // This cast is unchecked. A null result passes through it and is caught by the check
            // below.
            List<ChannelInfo> types = (List<ChannelInfo>) result;
            try {
                YoutubeListFragment fragment = fragmentRef.get();
                if (fragment == null || !fragment.isAdded() || fragment.isRemoving() || types == null) {
                    return;
                }

                // A fresh adapter is built each time instead of editing the current one, so the
                // old pages, including the placeholder, are dropped when it is set.
                fragment.pagerAdapter = new TabPagerAdapter(fragment.getChildFragmentManager());
                if (types.isEmpty()) {
                    // An empty type list falls back to the single placeholder page, the same state
                    // onCreateView starts with.
                    fragment.pagerAdapter.fragments.add(new DummyFragment());
                    fragment.pagerAdapter.titles.add("");
                } else {
                    for (ChannelInfo channelInfo : types) {
                        Fragment videosFragment = new YoutubeVideosFragment();

                        Bundle bundle = new Bundle();
                        // These argument keys are the ones YoutubeVideosFragment reads when it has
                        // no saved state.
                        bundle.putInt("type_id", channelInfo.typeId);
                        bundle.putString("unique_id", channelInfo.uniqueId);
                        bundle.putInt("is_channel", channelInfo.isChannel);
                        videosFragment.setArguments(bundle);

                        fragment.pagerAdapter.fragments.add(videosFragment);
                        // Adding exactly one title per fragment keeps the two lists index-aligned.
                        fragment.pagerAdapter.titles.add(channelInfo.title);
                    }
                }

                if (fragment.viewPager != null) {
                    fragment.viewPager.setAdapter(fragment.pagerAdapter);
                    // ViewPager clamps the index to the new page count. For example, a saved index
                    // 3 with two types opens page 1.
                    fragment.viewPager.setCurrentItem(fragment.currentItem);
                }

                if (fragment.tabLayout != null) {
                    // The placeholder page alone keeps the bar hidden.
                    if (!types.isEmpty() && fragment.tabLayout.getTabCount() > 0) {
                        fragment.tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        fragment.tabLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Any failure while rebuilding is logged, and the pager keeps whatever adapter it
                // had at that point.
                e.printStackTrace();
            }
        }
    }

    /**
     * A pager adapter over two parallel lists that the caller fills before setAdapter:
     * fragments[i] is the page and titles[i] is its tab label, so both lists must have the same
     * length. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the shown page reach the resumed
     * state. FragmentStatePagerAdapter may destroy off-screen pages while saving their state.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance at that position rather than creating a new fragment.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Writes a fixed debug log line and then starts the activity. A null intent is ignored, while
     * a null activity throws to the caller.
     */
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
