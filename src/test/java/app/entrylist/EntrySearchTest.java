/*
 * Drives the search section of MainActivity end to end under Robolectric, against a local HTTP
 * server that plays a site's RSS search and is started once for the whole class. Before each test,
 * statics are reset and one feed row is stored whose siteUrl points at that server. The activity
 * is then built in section 2, where the container holds an EntrySearchFragment, and the test waits
 * for the fragment's search view. Tests submit a query and wait on the adapter and progress bar
 * before checking the result rows, the detail screen a row opens, what an empty query leaves
 * behind, and the saved query coming back as a suggestion.
 */
package app.entrylist;

import static app.entrylist.DetailTestSupport.bg;
import static app.entrylist.DetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.app.congoactualite.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.helpers.PreferenceUtils;
import app.model.Feed;
import feed.reader.app.MyApplication;
import feed.reader.app.ui.activities.EntryDetailActivity;
import feed.reader.app.ui.activities.MainActivity;
import history.SearchHistory;
import model.EntryItem;

@RunWith(RobolectricTestRunner.class)
public class EntrySearchTest {
    /**
     * Titles the fake site searches. Index i gives each post its link /p<i> and its pubDate
     * minute, so a query for "apple" returns posts 0 and 2.
     */
    private static final String[] POSTS = {"Apple harvest in Kivu", "Football results", "Apple prices rise"};
    /**
     * Shared by all tests and started once. Port 0 lets the system pick a free port, which is read
     * back through getAddress when the feed row is built.
     */
    private static HttpServer server;

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private EntrySearchFragment fragment;

    /** A site whose RSS search ("/?s=<q>&feed=rss2") answers the posts whose title holds q. */
    @BeforeClass
    public static void startSite() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/site/", exchange -> {
            // Pulls the s parameter out of the raw query and URL-decodes it, so
            // "s=apple&feed=rss2" yields "apple". When no s= is present, the regex does not match
            // and the whole query becomes q.
            String q = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceAll(".*s=([^&]*).*", "$1"), "UTF-8");
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Site</title>");
            for (int i = 0; i < POSTS.length; i++) {
                // Case-insensitive substring test, so "apple" matches "Apple harvest in Kivu" and
                // "Apple prices rise" but not "Football results".
                if (POSTS[i].toLowerCase().contains(q.toLowerCase())) {
                    rss.append("<item><title>").append(POSTS[i]).append("</title><link>http://127.0.0.1/p").append(i)
                            .append("</link><pubDate>Mon, 1 Mar 2021 10:0").append(i).append(":00 +0000</pubDate>")
                            .append("<description>About ").append(POSTS[i]).append("</description></item>");
                }
            }
            byte[] body = rss.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8);
            // The length is taken from the UTF-8 bytes rather than the String, so the declared
            // body length also holds for non-ASCII titles.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopSite() {
        server.stop(0);
    }

    @Before
    public void openSearchSection() {
        // Runs before any database work, so each test's feed insert lands in the state
        // freshStatics sets up.
        DetailTestSupport.freshStatics(app);
        // The insert goes through bg, whose lambda must return a value, hence the return null.
        bg(() -> {
            Feed feed = new Feed();
            feed.categoryId = 1;
            // No trailing path is given here. The server answers under "/site/", so the app
            // appends the search path and query itself.
            feed.siteUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/site";
            app.getDatabaseComponent().db.getFeedDao().insertAll(Collections.singletonList(feed));
            return null;
        });
        // Written before buildActivity because the activity reads the stored section when it sets
        // up. Index 2 is the section whose container holds EntrySearchFragment.
        PreferenceUtils.setSelectedFragmentIndex(app, 2);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (EntrySearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Every test touches mSearchView first, so setup does not return until it has been set.
        waitFor(() -> fragment.mSearchView != null);
    }

    private void searchApple() {
        // Passing true submits the query as the search button would.
        fragment.mSearchView.setQuery("apple", true);
        // Both conditions are needed. A count of 2 means both Apple posts arrived, and an
        // INVISIBLE progress bar means loading has ended, so later reads see a settled list.
        waitFor(() -> fragment.mAdapter.getItemCount() == 2
                && fragment.mProgressBar.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void queryShowsTheMatchingResults() {
        searchApple();
        for (int i = 0; i < 2; i++) {
            EntryItem item = fragment.mAdapter.differ.getCurrentList().get(i);
            // The title is passed as the failure message, so a wrong row is named in the report.
            assertTrue(item.title, item.title.startsWith("Apple"));
        }
    }

    @Test
    public void emptyQueryDoesNothing() throws Exception {
        // Calls the static entry point directly. An empty query must be turned away before any
        // side effect: no current query is recorded, nothing is enqueued under the search work
        // tag, and the history gains no row.
        EntrySearchFragment.startSearch(fragment, "");
        assertNull(fragment.mCurrentSearchQuery);
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag("tag_x_feed_search_work").get().isEmpty());
        assertEquals(0, SearchHistory.getQueries(app, "").getCount());
    }

    @Test
    public void resultOpensInTheDetailScreen() {
        searchApple();
        RecyclerView list = fragment.mRecyclerView;
        // An explicit measure and layout at a fixed size binds the first rows to view holders, so
        // findViewHolderForAdapterPosition(0) has a row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        EntryItem item = fragment.mAdapter.differ.getCurrentList().get(0);
        // Counted before the click so the count can be compared afterwards. Names starting with
        // "pool-" are what the default thread factory of Executors gives.
        long pooled = poolThreads();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the started intent out, since a lambda
        // captures only effectively final locals. Polling is needed because the click's work runs
        // on an executor.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // the click ran on the app's executor and left no thread of its own behind
        assertEquals(pooled, poolThreads());
        assertEquals(EntryDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The intent must carry the database id of the entry stored under the clicked URL, so that
        // row exists by the time the detail screen opens.
        int entryId = bg(() -> app.getDatabaseComponent().db.entryDao().findByUrl(item.url).id);
        assertEquals(entryId, next[0].getIntExtra("entry_id", 0));

        // The detail screen is built from the very intent the click started. The title wait proves
        // it loads the same entry.
        EntryDetailActivity detail = Robolectric.buildActivity(EntryDetailActivity.class, next[0]).setup().get();
        TextView title = detail.findViewById(R.id.title);
        waitFor(() -> item.title.equals(title.getText().toString()));
    }

    private static long poolThreads() {
        // Counts every live thread in the JVM with that prefix, so only the difference between two
        // calls is meaningful.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void savedQueryComesBackAsSuggestion() {
        fragment.mSearchView.setQuery("apple", true);
        // Submitting stores "apple" in the search history. onSearchFocus makes the view model load
        // suggestions, which arrive later, hence the wait for exactly one.
        fragment.mViewModel.onSearchFocus();
        waitFor(() -> fragment.mSearchView.getSuggestionsAdapter().getCount() == 1);
        Cursor cursor = fragment.mSearchView.getSuggestionsAdapter().getCursor();
        assertTrue(cursor.moveToFirst());
        // The suggestion text is read from column index 1 of the suggestions cursor.
        assertEquals("apple", cursor.getString(1));

        // the suggestions still filter once the section is left
        activity.showSection(4);
        // Section 4 replaces the search fragment, so it detaches and getActivity becomes null.
        waitFor(() -> fragment.getActivity() == null);
        // Calling runQueryOnBackgroundThread directly after the detach shows that the prefix "app"
        // still matches the one saved "apple".
        assertEquals(1, fragment.mSearchView.getSuggestionsAdapter().runQueryOnBackgroundThread("app").getCount());
    }
}
