/*
 * One SharedPreferences listener class serves seven screens. Each constructor stores its target
 * together with a kind number, and onSharedPreferenceChanged switches on that kind, casts the
 * target back and reacts only to that screen's key. Depending on the screen, it recreates the
 * activity, refreshes the entry pager, scrolls a list to the top, reloads categories, starts the
 * default-feeds seeder, or refreshes the YouTube menu and types. Most fragment cases first check
 * that the fragment is added, not detached and not being removed.
 */
package app.ui.support;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.entrylist.EntryListFragment;
import app.entrylist.EntryPagerFragment;
import app.entrylist.FeedSettingsFragment;
import app.entrylist.YoutubeListFragment;
import app.entrylist.YoutubeVideosFragment;

import feed.reader.app.ui.activities.EntryDetailActivity;
import feed.reader.app.ui.activities.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class PreferenceChangeListener implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    // Selects which kind of target this listener serves
    public final int kind;
    /**
     * Typed as Object; each case's cast is only valid because the constructor sets kind and target
     * together.
     */
    public final Object target;

    /**
     * Kinds 0 to 6 come from these constructors; a new screen needs its own constructor, kind
     * value and switch case.
     */
    public PreferenceChangeListener(final EntryDetailActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public PreferenceChangeListener(final MainActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    public PreferenceChangeListener(final EntryPagerFragment fragment) {
        this.kind = 2;
        this.target = fragment;
    }

    public PreferenceChangeListener(final EntryListFragment fragment) {
        this.kind = 3;
        this.target = fragment;
    }

    public PreferenceChangeListener(final FeedSettingsFragment fragment) {
        this.kind = 4;
        this.target = fragment;
    }

    public PreferenceChangeListener(final YoutubeVideosFragment fragment) {
        this.kind = 5;
        this.target = fragment;
    }

    public PreferenceChangeListener(final YoutubeListFragment fragment) {
        this.kind = 6;
        this.target = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String preference) {
        // Keys other than a case's own are ignored. A null key, which SharedPreferences passes when
        // all values are cleared, matches none and does nothing.
        switch (kind) {
            case 0: {
                EntryDetailActivity activity = (EntryDetailActivity) target;

                // Skipping a finishing activity avoids recreating one that is already being torn
                // down.
                if (!activity.isFinishing() &&
                        "entry_detail_font_size".equals(preference)) {
                    // recreate rebuilds the activity so its views are created again with the new
                    // font size.
                    activity.recreate();
                }
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;

                // Rebuilds the main activity whenever the theme_app key changes.
                if ("theme_app".equals(preference)) {
                    activity.recreate();
                }
                break;
            }
            case 2: {
                EntryPagerFragment fragment = (EntryPagerFragment) target;
                // These lifecycle checks keep a fragment that is not attached to an activity from
                // touching its views.
                if (fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving() &&
                        "entry_detail_font_size".equals(preference)) {
                    final ViewGroup viewPager = fragment.viewPager;
                    if (viewPager != null && fragment.pagerAdapter != null) {
                        // The pager is redrawn and the adapter is told its data changed so that
                        // its pages refresh.
                        viewPager.invalidate();
                        fragment.pagerAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 3: {
                EntryListFragment fragment = (EntryListFragment) target;
                if (fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving() &&
                        "toolbar_clicked".equals(preference)) {
                    final RecyclerView mainList = fragment.entryList;
                    if (mainList != null) {
                        // scrollToPosition jumps straight to the item without an animated scroll.
                        mainList.scrollToPosition(0);
                    }
                }
                break;
            }
            case 4: {
                FeedSettingsFragment fragment = (FeedSettingsFragment) target;
                List<String> preferenceList = Arrays.asList("feeds_language_code", "layout_type",
                        "view_mode", "sort_by_date", "global_refresh");

                // contains returns false for a null key, so the requireNonNull below never throws.
                if (preferenceList.contains(preference)) {
                    switch (Objects.requireNonNull(preference)) {
                        case "sort_by_date":
                        case "view_mode":
                        case "global_refresh":
                        case "layout_type":
                            // These four display and refresh settings all reload the category
                            // list.
                            fragment.loadCategories();
                            break;
                        case "feeds_language_code":
                            // Each language change starts a new DefaultFeedsSeeder task for this
                            // fragment.
                            new FeedSettingsFragment.DefaultFeedsSeeder(fragment).execute();
                            break;
                    }
                }
                break;
            }
            case 5: {
                YoutubeVideosFragment fragment = (YoutubeVideosFragment) target;
                if (fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving() &&
                        "toolbar_clicked".equals(preference)) {
                    final RecyclerView mainList = fragment.videoList;
                    if (mainList != null) {
                        mainList.scrollToPosition(0);
                    }
                }
                break;
            }
            case 6: {
                final YoutubeListFragment fragment = (YoutubeListFragment) target;

                // getActivity is null when the fragment is detached; the menu step is then
                // skipped, but loadYoutubeTypes still runs.
                if ("youtube_terms_and_privacy".equals(preference)) {
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().invalidateOptionsMenu();
                    }
                    fragment.loadYoutubeTypes();
                }
                break;
            }
        }
    }
}
