/*
 * Static accessors over the context's default SharedPreferences. Every call looks the store up
 * again, and each getter falls back to a default when its key is absent. Setters write with
 * apply(), which updates memory at once and saves to disk in the background. Several keys are a
 * fixed prefix joined to an id, giving one entry per category, type, list or feed. Other code
 * watches these keys through the register and unregister pair, and saveListState exists only to
 * make such listeners fire.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * The app's settings, all in the default SharedPreferences, under the keys the rest of the code
 * reads and watches directly (PreferenceChangeListener, ListActionRunnable, AdHelper, ...).
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /**
     * Every accessor goes through this one store, so a key written here is seen by any code that
     * reads the default preferences of the same package.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** "layout_type_list", "layout_type_double" or "layout_type_large". */
    public static String getLayoutType(Context context) {
        // With nothing saved yet, the plain list layout is used.
        return prefs(context).getString("layout_type", "layout_type_list");
    }

    public static void setLayoutType(Context context, String layoutType) {
        prefs(context).edit().putString("layout_type", layoutType).apply();
    }

    /** "all_entries" shows every entry; "unread" only the unread (or recently read) ones. */
    public static String getListFilter(Context context) {
        return prefs(context).getString("view_mode", "all_entries");
    }

    /** The same setting as {@link #getListFilter}, read by the menu's unread toggle. */
    public static String getReadFilter(Context context) {
        return getListFilter(context);
    }

    public static boolean isSortByDate(Context context) {
        return prefs(context).getBoolean("sort_by_date", false);
    }

    /** The same setting as {@link #isSortByDate}: sorted by date means oldest first. */
    public static boolean isAscendingOrder(Context context) {
        return isSortByDate(context);
    }

    /** The id of the chosen entry of default_feeds.json's "defaults". */
    public static String getSelectedFeedId(Context context) {
        return prefs(context).getString("feeds_language_code", "");
    }

    public static void setFeedsVersion(Context context, int version) {
        prefs(context).edit().putInt("feeds_version", version).apply();
    }

    public static void setCategoryVisible(Context context, int categoryId, boolean visible) {
        // The key is the prefix with the id appended and no separator, e.g. category 7 is stored
        // under category_visible7.
        prefs(context).edit().putBoolean("category_visible" + categoryId, visible).apply();
    }

    public static void setCategorySortOrder(Context context, int categoryId, int order) {
        // Same prefix-plus-id scheme as visibility, so each category keeps its own order value.
        prefs(context).edit().putInt("category_sort_order" + categoryId, order).apply();
    }

    public static int getSelectedFragmentIndex(Context context) {
        // Gives 0 when never saved, so a fresh install starts on the first fragment.
        return prefs(context).getInt("selected_fragment_index", 0);
    }

    public static void setSelectedFragmentIndex(Context context, int index) {
        prefs(context).edit().putInt("selected_fragment_index", index).apply();
    }

    public static String getSelectedTheme(Context context) {
        return prefs(context).getString("theme_app", "red");
    }

    /** A numeric string: the video height in pixels, "0" for automatic. */
    public static String getVideoQuality(Context context) {
        return prefs(context).getString("video_quality", "0");
    }

    /** A numeric string: "0" plays in the YouTube app when installed, "1" in the browser. */
    public static String getYoutubePlayerMode(Context context) {
        return prefs(context).getString("youtube_player_mode", "0");
    }

    public static boolean hasAcceptedPolicy(Context context) {
        // False until the key is written, so on a fresh install the policy counts as not accepted.
        return prefs(context).getBoolean("youtube_terms_and_privacy", false);
    }

    public static void setYoutubeTypesUpdated(Context context, boolean updated) {
        prefs(context).edit().putBoolean("is_youtube_types_updated", updated).apply();
    }

    public static void setTypeSelection(Context context, int typeId, String selection) {
        // One selection string per type id; writing again for the same id overwrites the earlier
        // one.
        prefs(context).edit().putString("type_selection" + typeId, selection).apply();
    }

    public static void setInterstitialLastShown(Context context, long millis) {
        // One key for all interstitials, so each call replaces the previously stored time.
        prefs(context).edit().putLong("interstitial_ad_last_shown", millis).apply();
    }

    public static void saveListPosition(Context context, int listId, int position) {
        // These three position setters use separate prefixes, so the same id under each keeps its
        // own saved position.
        prefs(context).edit().putInt("current_list_position" + listId, position).apply();
    }

    public static void saveScrollPosition(Context context, int typeId, int position) {
        prefs(context).edit().putInt("scrolled_position" + typeId, position).apply();
    }

    public static void saveLastPosition(Context context, int feedId, int position) {
        prefs(context).edit().putInt("last_position" + feedId, position).apply();
    }

    /** Writes a fresh "toolbar_clicked" value, so its listeners scroll their lists to the top. */
    public static void saveListState(Context context) {
        // A new random value is needed each time, because SharedPreferences notifies listeners
        // only for keys whose value actually changed; writing a fixed value twice would fire only
        // once.
        prefs(context).edit().putString("toolbar_clicked", UUID.randomUUID().toString()).apply();
    }

    public static void setRefreshed(Context context, int listId, boolean refreshed) {
        prefs(context).edit().putBoolean("is_refreshed" + listId, refreshed).apply();
    }

    public static boolean isRefreshed(Context context, int listId) {
        // False for a list never marked, so a list counts as not refreshed until setRefreshed is
        // called with true.
        return prefs(context).getBoolean("is_refreshed" + listId, false);
    }

    public static void registerPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds its listeners weakly, so the caller must keep its own reference
        // or the listener may stop being called; unregister with that same instance.
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
