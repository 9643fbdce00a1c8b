package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules of the shared helpers that the lists, the YouTube tabs and the ads rest on. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    private static final long NOON_4_MARCH_2021 = 1614859200000L;

    @Test
    public void feedAndApiDatesParseAndUnreadableOnesGiveEmptyText() {
        String[] dates = {
                "Thu, 04 Mar 2021 12:00:00 +0000",      // RSS
                "Thu, 4 Mar 2021 12:00:00 GMT",         // RSS with a zone name
                "2021-03-04T12:00:00Z",                 // YouTube, Atom
                "2021-03-04T13:00:00.123456+01:00",     // Blogger, with a fraction and an offset
                "2021-03-04T12:00:00",                  // WordPress, no zone
        };
        for (String date : dates) {
            assertEquals(date, NOON_4_MARCH_2021, DateFormatter.parse(date));
            assertFalse(date, DateFormatter.format(date).isEmpty());
        }
        assertEquals("", DateFormatter.format("yesterday"));
        assertEquals("", DateFormatter.format("2021-03-04T12:00:00Z trailing"));
        assertEquals("", DateFormatter.format(null));
    }

    @Test
    public void helpersUseTheKeysTheCodeReadsAndWritesDirectly() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Read back with the literal keys of ListActionRunnable, YoutubeVideosFragment,
        // YoutubeListFragment and AdHelper.
        PreferenceUtils.saveListPosition(context, 7, 12);
        PreferenceUtils.saveScrollPosition(context, 3, 5);
        PreferenceUtils.setYoutubeTypesUpdated(context, true);
        PreferenceUtils.setInterstitialLastShown(context, 42L);
        assertEquals(12, prefs.getInt("current_list_position7", 0));
        assertEquals(5, prefs.getInt("scrolled_position3", 0));
        assertTrue(prefs.getBoolean("is_youtube_types_updated", false));
        assertEquals(42L, prefs.getLong("interstitial_ad_last_shown", 0));

        // Written directly by FeedSettingsFragment and DialogButtonListener.
        assertFalse(PreferenceUtils.isAscendingOrder(context));
        assertFalse(PreferenceUtils.hasAcceptedPolicy(context));
        prefs.edit().putBoolean("sort_by_date", true).putBoolean("youtube_terms_and_privacy", true)
                .putString("view_mode", "unread").commit();
        assertTrue(PreferenceUtils.isSortByDate(context));
        assertTrue(PreferenceUtils.isAscendingOrder(context));
        assertTrue(PreferenceUtils.hasAcceptedPolicy(context));
        assertEquals("unread", PreferenceUtils.getListFilter(context));
        assertEquals("unread", PreferenceUtils.getReadFilter(context));
    }

    @Test
    public void everyToolbarTapSignalsTheLists() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> changed = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> changed.add(key);
        PreferenceUtils.registerPreferenceListener(context, listener);
        PreferenceUtils.saveListState(context);
        PreferenceUtils.saveListState(context);
        assertEquals(2, changed.stream().filter("toolbar_clicked"::equals).count());
        PreferenceUtils.unregisterPreferenceListener(context, listener);
    }
}
