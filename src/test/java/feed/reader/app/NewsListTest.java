/*
 * Runs MainActivity against a local HttpServer whose answers come from the docs map (path to
 * body), so a test can change a feed before asking for a refresh. setUp serves an RSS feed at
 * /a/feed and a JSON feed at /b/feed.json. It also writes a remote-config file offering fr
 * (Actualité, Sport) and en (News). start() waits until the list shows B1, A2, A1 and the
 * FeedRefreshWorker work has finished. Each test then acts through menus, dialogs or the database
 * and polls with waitFor.
 */
package feed.reader.app;

import static app.entrylist.DetailTestSupport.freshStatics;
import static app.entrylist.DetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.app.congoactualite.R;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import app.entrylist.EntryListFragment;
import app.helpers.PreferenceUtils;
import app.model.Entry;
import feed.reader.app.service.FeedRefreshWorker;
import feed.reader.app.ui.activities.MainActivity;

/** The app's start and the news lists, fed by a local server named in a remote-config file. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
    /**
     * Read by server threads while tests write it, hence a concurrent map; a path with no body
     * answers 404.
     */
    final Map<String, String> docs = new ConcurrentHashMap<>();
    /**
     * When set, every request waits on it, so a test can look at a refresh still in progress;
     * volatile so server threads see the latch the test thread sets.
     */
    volatile CountDownLatch hold;
    HttpServer server;
    String base;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        freshStatics((MyApplication) RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which base then takes from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                if (hold != null) hold.await();
            } catch (InterruptedException ignored) { }
            byte[] body = docs.getOrDefault(ex.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, so an unknown path gets a bare 404; the write of the
            // empty array then adds nothing.
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A thread pool rather than the default executor, so one request blocked on hold does not
        // stop the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A1 and A2, dated 1 and 2 January 2024; B1 is dated 5 January, so the newest-first list
        // reads B1, A2, A1.
        docs.put("/a/feed", rss(2));
        docs.put("/b/feed.json", "{\"items\":[{\"id\":\"1\",\"url\":\"" + base + "/b/1\",\"title\":\"B1\","
                + "\"content_html\":\"<p>b</p>\",\"date_published\":\"2024-01-05T10:00:00Z\"}]}");
        String defaults = "{\"defaults\":[{\"id\":\"fr\",\"name\":\"Français\",\"categories\":["
                + "{\"title\":\"Actualité\",\"feeds\":[" + feed("/a/feed", 0) + "]},"
                + "{\"title\":\"Sport\",\"feeds\":[" + feed("/b/feed.json", 1) + "]}]},"
                + "{\"id\":\"en\",\"name\":\"English\",\"categories\":[{\"title\":\"News\",\"feeds\":[" + feed("/a/feed", 0) + "]}]}]}";
        File remote = File.createTempFile("remote", ".json");
        // The defaults go in as one string value under default_feeds_json, so JSONObject escapes
        // them once more.
        Files.write(remote.toPath(), new JSONObject().put("default_feeds_json", defaults).toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.remoteconfig.file", remote.getPath());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("firebase.remoteconfig.file");
    }

    String feed(String path, int isJson) {
        return "{\"title\":\"" + path + "\",\"feed_url\":\"" + base + path + "\",\"site_url\":\"" + base
                + "\",\"google_blog_id\":\"\",\"is_json\":" + isJson + ",\"is_google_json\":0,\"is_wordpress_json\":0}";
    }

    /** RSS items A1..An, one a day from 1 January 2024 (An is the newest). */
    String rss(int n) {
        StringBuilder s = new StringBuilder("<rss version=\"2.0\"><channel><title>A</title>");
        for (int i = 1; i <= n; i++) {
            // RFC 1123 dates as in an RSS pubDate: i = 3 gives Wed, 3 Jan 2024 10:00:00 GMT.
            String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.of(2024, 1, i, 10, 0, 0, 0, ZoneOffset.UTC));
            s.append("<item><title>A").append(i).append("</title><link>").append(base).append("/a/").append(i)
                    .append("</link><pubDate>").append(date).append("</pubDate><description>text ").append(i).append("</description></item>");
        }
        return s.append("</channel></rss>").toString();
    }

    EntryListFragment list() {
        return activity.getEntryListFragment();
    }

    boolean shows(String... titles) {
        EntryListFragment list = list();
        // False, not an exception, while the fragment or its adapter is not there yet, so waitFor
        // simply polls again.
        if (list == null || list.entryAdapter == null || list.entryAdapter.getItemCount() != titles.length) return false;
        for (int i = 0; i < titles.length; i++) {
            Entry entry = list.getEntry(i);
            if (entry == null || !titles[i].equals(entry.title)) return false;
        }
        return true;
    }

    boolean refreshDone() throws Exception {
        // Done only when every run of the unique refresh work has finished, whether it succeeded,
        // failed or was cancelled; no runs at all also count as done.
        for (WorkInfo info : WorkManager.getInstance(activity).getWorkInfosForUniqueWork(FeedRefreshWorker.WORK_NAME).get()) {
            if (!info.getState().isFinished()) return false;
        }
        return true;
    }

    void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shows("B1", "A2", "A1"));
        // Waiting for the entries alone is not enough, since the refresh may still be running when
        // the test starts its own step.
        waitFor(() -> { try { return refreshDone(); } catch (Exception e) { return false; } });
    }

    void inBackground(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    @Test
    public void startShowsCategoriesAsTabsWithTheirEntries() throws Exception {
        start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Actualité", tabs.getTabAt(0).getText().toString());
        assertEquals("Sport", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        waitFor(() -> shows("B1"));
    }

    @Test
    public void refreshStoresOnlyNewEntriesWhileTheIndicatorShows() throws Exception {
        start();
        docs.put("/a/feed", rss(3));
        hold = new CountDownLatch(1);
        // The requests of this refresh block on hold, so the indicator must stay on until the
        // latch opens.
        list().onRefresh();
        waitFor(() -> list().swipeRefreshLayout.isRefreshing());
        hold.countDown();
        // Only A3 is added; A1 and A2 come back again without being stored twice, so the list has
        // four entries.
        waitFor(() -> shows("B1", "A3", "A2", "A1") && !list().swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void bookmarksSectionListsOnlyBookmarkedEntries() throws Exception {
        start();
        inBackground(() -> ((MyApplication) activity.getApplication()).getDatabaseComponent().setBookmarked(1, Collections.singletonList(base + "/a/1")));
        shadowOf(activity).clickMenuItem(R.id.nav_bookmarks);
        // The fragment's position becomes 2 for the bookmarks section, whose list holds only A1.
        waitFor(() -> shows("A1") && list().position == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void layoutToggleRebuildsTheListsInTheNextLayout() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_toggle_layout);
        // The lists are rebuilt with a GridLayoutManager and the same entries.
        waitFor(() -> shows("B1", "A2", "A1") && list().recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("layout_type_double", PreferenceUtils.getLayoutType(activity));
    }

    @Test
    public void unreadFilterHidesReadEntries() throws Exception {
        start();
        // With 0, A2's unread flag is cleared (isUnread 0, as after mark all as read), so the
        // unread filter leaves B1 and A1.
        inBackground(() -> ((MyApplication) activity.getApplication()).getDatabaseComponent().markEntries(0, Collections.singletonList(base + "/a/2")));
        shadowOf(activity).clickMenuItem(R.id.action_toggle_unread);
        waitFor(() -> shows("B1", "A1"));
    }

    @Test
    public void sortOrderPutsOldestFirst() throws Exception {
        start();
        // the news section's view made again, as when it comes back from a back stack
        Fragment news = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // commitNow on both steps destroys the fragment's view and makes it again at once, so the
        // sort below runs against the new view.
        activity.getSupportFragmentManager().beginTransaction().detach(news).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(news).commitNow();
        waitFor(() -> shows("B1", "A2", "A1"));
        shadowOf(activity).clickMenuItem(R.id.action_sort_by_date);
        // Oldest first: A1 (1 January), A2 (2 January), B1 (5 January), across both feeds.
        waitFor(() -> shows("A1", "A2", "B1"));
    }

    @Test
    public void languageChoiceSeedsThatLanguagesFeeds() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_language);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is English, the second language in the defaults.
        dialog.getListView().performItemClick(null, 1, 1);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // en has a single category, News, so one tab is left.
        waitFor(() -> tabs.getTabCount() == 1 && "News".contentEquals(tabs.getTabAt(0).getText()));
        assertEquals("en", PreferenceUtils.getSelectedFeedId(activity));
    }

    @Test
    public void markAllAsReadAsksThenMarksTheList() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_mark_all_as_read);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The question names the current section, All items.
        assertEquals("Mark all entries of All items as read?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows("B1", "A2", "A1") && list().getEntry(0).isUnread == 0 && list().getEntry(2).isUnread == 0);
    }

    @Test
    public void toolbarTapScrollsTheListToTheTop() throws Exception {
        start();
        // Thirty RSS items plus B1 gives 31 entries after the refresh, enough to scroll.
        docs.put("/a/feed", rss(30));
        list().onRefresh();
        waitFor(() -> list().entryAdapter.getItemCount() == 31);
        LinearLayoutManager layout = (LinearLayoutManager) list().recyclerView.getLayoutManager();
        list().recyclerView.scrollToPosition(25);
        waitFor(() -> layout.findFirstVisibleItemPosition() > 0);
        activity.findViewById(R.id.toolbar).performClick();
        waitFor(() -> layout.findFirstVisibleItemPosition() == 0);
    }
}
