/*
 * Drives the entry detail screens through Robolectric against the application's own database.
 * insertEntries seeds one category, one feed and three unread entries on the background thread
 * before each test. The tests open the pager activity or the single-entry activity, wait with
 * waitFor until asynchronous loads reach the UI, and then check the page subtitle, read and
 * bookmark flags, the font-size preference, related posts and share intents. Database reads in the
 * assertions also go through bg.
 */
package app.entrylist;

import static app.entrylist.DetailTestSupport.bg;
import static app.entrylist.DetailTestSupport.find;
import static app.entrylist.DetailTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.congoactualite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import app.model.Category;
import app.model.Entry;
import app.model.Feed;
import data.AppDatabase;
import feed.reader.app.MyApplication;
import feed.reader.app.ui.activities.EntryDetailActivity;
import feed.reader.app.ui.activities.EntryDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class EntryDetailTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * The database belongs to the application's component, so rows written here are the ones the
     * activities load.
     */
    private final AppDatabase db = app.getDatabaseComponent().db;
    private int categoryId;
    /** Newest first, the order of the default (descending) lists. */
    private final int[] ids = new int[3];

    @Before
    public void insertEntries() {
        // Dates 3000, 2000 and 1000 make ids[0] the newest, which matches the descending list
        // order the pager uses.
        bg(() -> {
            Category category = new Category();
            category.title = "News";
            categoryId = (int) db.categoryDao().insert(category);
            Feed feed = new Feed();
            feed.categoryId = categoryId;
            db.getFeedDao().insertAll(Collections.singletonList(feed));
            for (int i = 0; i < 3; i++) {
                Entry entry = new Entry();
                // The feed's generated id is read back, because the insert above does not return
                // it.
                entry.feedId = db.getFeedDao().getAll().get(0).id;
                entry.title = "Title " + i;
                entry.url = "http://127.0.0.1/post" + i;
                entry.dateMillis = 3000 - i * 1000;
                entry.content = "<p>Body " + i + "</p>";
                entry.isUnread = 1;
                ids[i] = (int) db.entryDao().insert(entry);
            }
            return null;
        });
    }

    private EntryDetailFragment openSingle(ActivityController<EntryDetailActivity> controller) {
        EntryDetailFragment fragment = (EntryDetailFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(EntryDetailFragment.TAG);
        // link being set marks that the entry has finished loading into the fragment.
        waitFor(() -> fragment.link != null);
        return fragment;
    }

    private ActivityController<EntryDetailActivity> single(int entryId) {
        // The is_single_layout extra opens the single-entry layout of the detail activity.
        Intent intent = new Intent(app, EntryDetailActivity.class).putExtra("entry_id", entryId)
                .putExtra("is_single_layout", true);
        return Robolectric.buildActivity(EntryDetailActivity.class, intent).setup();
    }

    @Test
    public void pagerShowsPositionOfCountAndSwipesInListOrder() {
        // Position 1 in the list is ids[1], so the subtitle should read "2/3".
        Intent intent = new Intent(app, EntryDetailsActivity.class).putExtra("position", 1)
                .putExtra("id", categoryId).putExtra("is_category", false).putExtra("entry_id", ids[1]);
        EntryDetailsActivity activity = Robolectric.buildActivity(EntryDetailsActivity.class, intent).setup().get();
        EntryPagerFragment pager = (EntryPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("EntryPagerFragment");
        waitFor(() -> "2/3".equals(String.valueOf(activity.actionBar.getSubtitle())));
        assertArrayEquals(ids, pager.pagerAdapter.entryIds);
        assertEquals(1, pager.viewPager.getCurrentItem());
        // the banner below the pager is banner-high and leaves the entry the rest of the screen
        waitFor(() -> activity.bannerLayout.getHeight() > 0);
        // The content container must be taller than the banner once the banner has been laid out.
        assertTrue(activity.findViewById(R.id.container).getHeight() > activity.bannerLayout.getHeight());

        pager.viewPager.setCurrentItem(2);
        waitFor(() -> "3/3".equals(String.valueOf(activity.actionBar.getSubtitle())));
        assertEquals(ids[2], pager.entryId);
        // there is no entry after the last one
        pager.selectAdjacentEntry(true);
        assertEquals(ids[2], pager.entryId);

        // a refreshed banner loads again and stays where it is
        activity.bannerAdView.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.bannerLayout, activity.bannerAdView.getParent());
    }

    @Test
    public void bookmarksPagerIgnoresTheUnreadFilterAsTheBookmarksListDoes() {
        bg(() -> {
            // Only post1 and post2 are bookmarked, so the bookmarks list holds ids[1] and ids[2].
            app.getDatabaseComponent().setBookmarked(1, java.util.Arrays.asList("http://127.0.0.1/post1", "http://127.0.0.1/post2"));
            return null;
        });
        // The unread view mode is set, yet the pager still holds just the two bookmarked ids.
        // ids[2] is the second of them, hence "2/2".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("view_mode", "unread").commit();
        Intent intent = new Intent(app, EntryDetailsActivity.class).putExtra("position", 2).putExtra("entry_id", ids[2]);
        EntryDetailsActivity activity = Robolectric.buildActivity(EntryDetailsActivity.class, intent).setup().get();
        EntryPagerFragment pager = (EntryPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("EntryPagerFragment");
        waitFor(() -> "2/2".equals(String.valueOf(activity.actionBar.getSubtitle())));
        assertArrayEquals(new int[]{ids[1], ids[2]}, pager.pagerAdapter.entryIds);
    }

    @Test
    public void openedEntryTurnsReadAndShowsItsContent() {
        EntryDetailFragment fragment = openSingle(single(ids[0]));
        // Opening the entry clears its unread flag and sets isRecentRead, while the other entries
        // stay unread.
        waitFor(() -> bg(() -> db.entryDao().findById(ids[0])).isUnread == 0);
        assertEquals(1, bg(() -> db.entryDao().findById(ids[0])).isRecentRead);
        assertEquals(1, bg(() -> db.entryDao().findById(ids[1])).isUnread);
        View view = fragment.getView();
        assertEquals("Title 0", ((TextView) view.findViewById(R.id.title)).getText().toString());
        // The HTML content is shown as plain text, so the paragraph tags are gone and only the
        // trimmed "Body 0" remains.
        assertEquals("Body 0", ((TextView) view.findViewById(R.id.content)).getText().toString().trim());
    }

    @Test
    public void bookmarkTogglesAndBookmarksListFollows() {
        ActivityController<EntryDetailActivity> controller = single(ids[1]);
        EntryDetailFragment fragment = openSingle(controller);
        // Each menu click toggles the bookmark. Waiting on the fragment's field comes before the
        // database is queried for bookmarked ids.
        shadowOf(controller.get()).clickMenuItem(R.id.action_bookmark);
        waitFor(() -> fragment.bookmarked == 1);
        assertArrayEquals(new int[]{ids[1]}, bg(() -> db.entryDao().getBookmarkedIdsDescending()));

        shadowOf(controller.get()).clickMenuItem(R.id.action_bookmark);
        waitFor(() -> fragment.bookmarked == 0);
        assertEquals(0, bg(() -> db.entryDao().getBookmarkedIdsDescending()).length);
    }

    @Test
    public void fontSizePreferenceRecreatesWithTheNewSize() {
        ActivityController<EntryDetailActivity> controller = single(ids[0]);
        EntryDetailActivity first = controller.get();
        // Changing the font-size preference recreates the activity, so the test waits for a new
        // instance before looking up the fragment again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("entry_detail_font_size", "24").commit();
        waitFor(() -> controller.get() != first);
        EntryDetailFragment fragment = openSingle(controller);
        TextView content = fragment.getView().findViewById(R.id.content);
        // The preference value is in sp, so the expected pixel size is 24 times scaledDensity.
        assertEquals(24 * app.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01);
    }

    @Test
    public void relatedPostsShowAndOpenInTheDetailScreen() {
        ActivityController<EntryDetailActivity> controller = single(ids[0]);
        EntryDetailFragment fragment = openSingle(controller);
        ViewPager related = fragment.getView().findViewById(R.id.relatedPostsPager);
        waitFor(() -> related.getAdapter() != null);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.relatedPostsContainer).getVisibility());
        // The two related posts are the other entries of the same feed.
        assertEquals(2, related.getAdapter().getCount());

        View page = (View) related.getAdapter().instantiateItem(related, 0);
        // Tapping the first related page starts the detail screen for ids[1] and finishes the
        // current activity.
        page.findViewById(R.id.viewRoot).performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EntryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ids[1], next.getIntExtra("entry_id", 0));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void shareButtonsAndShareDialogHandTitleAndLinkToAShareIntent() {
        ActivityController<EntryDetailActivity> controller = single(ids[0]);
        EntryDetailFragment fragment = openSingle(controller);
        View view = fragment.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.socialButtonsContainer).getVisibility());
        int[] buttons = {R.id.shareFacebook, R.id.shareTwitter, R.id.shareWhatsapp};
        // Packages are listed in the same order as buttons, so each click is matched to the app it
        // targets.
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.whatsapp"};
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(packages[i], share.getPackage());
            assertShares(share);
        }

        view.findViewById(R.id.shareMore).performClick();
        waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
        ShareDialogFragment dialog = (ShareDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("ShareDialogFragment");
        waitFor(() -> dialog.getDialog() != null);
        GridView grid = find(dialog.getDialog().getWindow().getDecorView(), GridView.class);
        // Clicking the first grid item starts a chooser whose wrapped intent must carry the same
        // subject and link.
        grid.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertShares(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    private static void assertShares(Intent share) {
        // Every share intent is a SEND intent with the entry title as subject and the entry url as
        // text.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Title 0", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://127.0.0.1/post0", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
