/*
 * Runs the YouTube section from app start against a YouTube Data API served on a local HttpServer
 * that is created for each test. setUp writes a remote config file naming that server as the API
 * base and giving default feeds with one channel and one playlist. It points the
 * firebase.remoteconfig.file property at the file and resets statics, while tearDown stops the
 * server and clears the property. openYoutubeSection stores section 3 and waits for the two types
 * and the terms dialog, and openFirstTab accepts the terms and waits for three videos. The server
 * answers from the mutable videos list.
 */
package app.entrylist;

import static app.entrylist.DetailTestSupport.bg;
import static app.entrylist.DetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.congoactualite.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.PlaylistItem;
import app.model.VideoItem;
import feed.reader.app.MyApplication;
import feed.reader.app.ui.activities.MainActivity;
import feed.reader.app.ui.activities.YoutubeSearchActivity;

/** The YouTube section from the app's start, against a local YouTube Data API made here. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeSectionTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    // videoId, title, publishedAt: served in this order, not by date
    private final List<String[]> videos = new ArrayList<>(Arrays.asList(
            new String[]{"vidOld", "Congo news old", "2024-01-01T10:00:00Z"},
            new String[]{"vidNew", "Sport highlights", "2024-03-01T10:00:00Z"},
            new String[]{"vidMid", "Congo news mid", "2024-02-01T10:00:00Z"}));
    /**
     * Created per test rather than per class, because the videos list it serves is an instance
     * field that tests change.
     */
    private HttpServer server;
    private MainActivity activity;
    private YoutubeListFragment list;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/youtube/v3/", this::answer);
        server.start();
        // Type 1 is a channel (is_channel 1) titled "Test TV", and type 2 is a playlist titled
        // "Test list". Orders 1 and 2 match tabs 0 and 1 as the terms test expects.
        String channels = "[{\"type_id\":1,\"unique_id\":\"UCtest\",\"is_channel\":1,\"title\":\"Test TV\",\"order\":1},"
                + "{\"type_id\":2,\"unique_id\":\"PLtest\",\"is_channel\":0,\"title\":\"Test list\",\"order\":2}]";
        // default_feeds_json is itself a JSON string inside the config, so the feeds text is
        // escaped with JSONObject.quote before being embedded.
        String feeds = "{\"defaults\":[{\"id\":\"fr\",\"name\":\"Fr\",\"categories\":[],\"channels\":" + channels + "}]}";
        File config = File.createTempFile("remote_config", ".json");
        Files.write(config.toPath(), ("{\"youtube_api_base_url\":\"http://127.0.0.1:" + server.getAddress().getPort()
                + "\",\"default_feeds_json\":" + JSONObject.quote(feeds) + "}").getBytes(StandardCharsets.UTF_8));
        // Set before any activity is built in the test, so the config the app reads at startup is
        // this file.
        System.setProperty("firebase.remoteconfig.file", config.getPath());
        DetailTestSupport.freshStatics(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("firebase.remoteconfig.file");
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String q = null, ids = null;
        // Each pair is split at the first "=" only. q is lowercased for the title match, while id
        // keeps its case because video ids are compared exactly.
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("q")) q = URLDecoder.decode(kv[1], "UTF-8").toLowerCase();
            if (kv[0].equals("id")) ids = URLDecoder.decode(kv[1], "UTF-8");
        }
        StringBuilder items = new StringBuilder();
        for (String[] v : videos) {
            // A path ending in /videos is a details request that answers only the ids asked for.
            // For example, id=vidNew,vidMid,vidOld returns details for vidNew and vidMid. Any
            // other path is a search, which lists every video when q is absent and otherwise only
            // titles containing q.
            if (exchange.getRequestURI().getPath().endsWith("/videos")) {
                // vidOld has no details: no duration, no view count
                if (!Arrays.asList(ids.split(",")).contains(v[0]) || v[0].equals("vidOld")) continue;
                items.append(String.format("{\"id\":\"%s\",\"contentDetails\":{\"duration\":\"PT4M13S\"},"
                        + "\"statistics\":{\"viewCount\":\"42\"}},", v[0]));
            } else if (q == null || v[1].toLowerCase().contains(q)) {
                // Search items follow the list order, which is oldest first, so any newest-first
                // order the app shows comes from its own sorting.
                items.append(String.format("{\"id\":{\"videoId\":\"%s\"},\"snippet\":{\"title\":\"%s\","
                        + "\"channelTitle\":\"Test TV\",\"publishedAt\":\"%s\"}},", v[0], v[1], v[2]));
            }
        }
        // Every item ends in a comma, so the regex strips the last one to keep the array valid,
        // and an empty list yields an empty items array.
        byte[] body = ("{\"items\":[" + items.toString().replaceAll(",$", "") + "]}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        // Closing the exchange ends the response the client is waiting on.
        exchange.close();
    }

    private LegalDocsFragment terms() {
        // The terms dialog is a child fragment of the list fragment, and null means it has been
        // dismissed.
        return (LegalDocsFragment) list.getChildFragmentManager().findFragmentByTag("legalDocsFragment");
    }

    /** Starts the app in the YouTube section; the types sync stores the types, the terms dialog shows. */
    private void openYoutubeSection() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("selected_fragment_index", 3).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (YoutubeListFragment) activity.getSupportFragmentManager().findFragmentByTag("frag3");
        // Both conditions are polled together. The types sync stores two rows, read through bg,
        // and the terms dialog appears on its own.
        waitFor(() -> bg(() -> app.getDatabaseComponent().getTypes().size()) == 2 && terms() != null);
    }

    private void clickTerms(int button) throws Exception {
        ((AlertDialog) terms().getDialog()).getButton(button).performClick();
        // Waits until the dialog fragment is removed, so later steps see the state after the
        // click.
        waitFor(() -> terms() == null);
    }

    /** The first tab (the channel) once its videos are shown. */
    private YoutubeVideosFragment openFirstTab() throws Exception {
        openYoutubeSection();
        clickTerms(DialogInterface.BUTTON_POSITIVE);
        // The pager fills its fragments once the types load, so the slot is polled until it holds
        // a YoutubeVideosFragment. Three rows means every search item arrived.
        waitFor(() -> list.pagerAdapter.fragments.get(0) instanceof YoutubeVideosFragment);
        YoutubeVideosFragment tab = (YoutubeVideosFragment) list.pagerAdapter.fragments.get(0);
        waitFor(() -> tab.adapter != null && tab.adapter.getItemCount() == 3);
        return tab;
    }

    private static String ids(List<?> items) {
        StringBuilder s = new StringBuilder();
        for (Object item : items) {
            // Playlist and video rows carry videoId on different types, and anything else fails
            // the cast. The ids are joined with spaces, for example "vidNew vidMid vidOld".
            s.append(item instanceof PlaylistItem ? ((PlaylistItem) item).videoId : ((VideoItem) item).videoId).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void termsDialogShowsUntilAcceptedThenTabsListTheTypes() throws Exception {
        openYoutubeSection();
        clickTerms(DialogInterface.BUTTON_NEGATIVE);
        // After a decline the tabs stay hidden. Reselecting the YouTube item brings the section
        // back, so the fragment is looked up again by tag and the dialog must reappear.
        assertEquals(View.GONE, list.tabLayout.getVisibility());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_youtube));
        shadowOf(Looper.getMainLooper()).idle();
        list = (YoutubeListFragment) activity.getSupportFragmentManager().findFragmentByTag("frag3");
        waitFor(() -> terms() != null);

        clickTerms(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.tabLayout.getTabCount() == 2);
        assertEquals(View.VISIBLE, list.tabLayout.getVisibility());
        assertEquals("Test TV", list.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Test list", list.tabLayout.getTabAt(1).getText().toString());
    }

    @Test
    public void tabListsItsVideosNewestFirst() throws Exception {
        YoutubeVideosFragment tab = openFirstTab();
        // The server sends old, new, mid, and the tab shows newest first. vidNew's details give
        // PT4M13S, which is shown as "4:13".
        assertEquals("vidNew vidMid vidOld", ids(tab.adapter.differ.getCurrentList()));
        assertEquals("4:13", tab.adapter.differ.getCurrentList().get(0).duration);
        // The row is bound to vidNew, which has a duration, and then to position 2, vidOld, which
        // has none. The label must go back to GONE rather than keep "4:13".
        assertEquals(View.GONE, rebound(tab.adapter, tab.videoList, 0, 2).getVisibility());
    }

    /** The duration label of one row bound to position from, then recycled for position to. */
    private static View rebound(RecyclerView.Adapter adapter, ViewGroup parent, int from, int to) {
        // Creating and binding outside any layout tests only the adapter's bind logic. Reusing one
        // holder for two positions is how a recycled row is bound.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, from);
        adapter.onBindViewHolder(row, to);
        return row.itemView.findViewById(R.id.duration);
    }

    @Test
    public void refreshFetchesAgain() throws Exception {
        YoutubeVideosFragment tab = openFirstTab();
        // Added after the first load with the latest date, so it must come first once the refresh
        // fetches again.
        videos.add(new String[]{"vidLatest", "Congo latest", "2024-04-01T10:00:00Z"});
        tab.onRefresh();
        waitFor(() -> tab.adapter.getItemCount() == 4);
        assertEquals("vidLatest vidNew vidMid vidOld", ids(tab.adapter.differ.getCurrentList()));
    }

    @Test
    public void videoClickPlaysWithTheChosenQualityAndPlayerMode() throws Exception {
        PackageInfo youtubeApp = new PackageInfo();
        youtubeApp.packageName = "com.google.android.youtube";
        // The YouTube app package is installed so the mode that targets it has a package to name.
        // Quality 720 must appear as vq=hd720 in the watch URL.
        shadowOf(app.getPackageManager()).installPackage(youtubeApp);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("video_quality", "720").commit();
        YoutubeVideosFragment tab = openFirstTab();
        // Mode 1 is picked first, then mode 0, each from the player options dialog, which must
        // close on the pick. Only mode 0 sets the intent's package.
        for (int mode : new int[]{1, 0}) {
            list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_player_options));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, mode, mode);
            assertFalse(dialog.isShowing());

            tab.videoList.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent play = shadowOf(activity).getNextStartedActivity();
            // Position 0 is vidNew because the tab lists newest first.
            assertEquals("https://www.youtube.com/watch?v=vidNew&vq=hd720", play.getDataString());
            assertEquals(mode == 0 ? "com.google.android.youtube" : null, play.getPackage());
        }
    }

    @Test
    public void shareAndOpenOnYoutubeBuildTheirIntents() throws Exception {
        YoutubeVideosFragment tab = openFirstTab();
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.menu_open_on_youtube));
        // The channel URL is built from the first type's unique_id, "UCtest".
        assertEquals("https://www.youtube.com/channel/UCtest", shadowOf(activity).getNextStartedActivity().getDataString());

        tab.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
        ShareDialogFragment share = (ShareDialogFragment) tab.getChildFragmentManager().findFragmentByTag("ShareDialogFragment");
        assertEquals("Test TV", share.shareSubject);
        // Clicks item 0 of a CategoryFragment made from the share dialog. The started intent wraps
        // the share intent in EXTRA_INTENT, and that share intent carries the channel link as
        // text.
        new CategoryFragment(share).onItemClick(null, null, 0, 0);
        Intent chosen = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/channel/UCtest", chosen.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchListsMatchingVideos() throws Exception {
        openFirstTab();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeSearchActivity.class.getName(), intent.getComponent().getClassName());
        YoutubeSearchActivity search = Robolectric.buildActivity(YoutubeSearchActivity.class, intent).setup().get();
        // The search screen's fragment sits in android.R.id.content.
        ListScreen screen = (ListScreen) search.getSupportFragmentManager().findFragmentById(android.R.id.content);

        screen.searchView.setQuery("congo", true);
        // "congo" matches only "Congo news old" and "Congo news mid". The search screen keeps the
        // served order, vidOld before vidMid.
        waitFor(() -> screen.adapter.getItemCount() == 2);
        assertEquals("vidOld vidMid", ids(screen.adapter.differ.getCurrentList()));
        // Position 1 is vidMid, which has details, and position 0 is vidOld, which has none, so
        // the rebound label must hide again.
        assertEquals(View.GONE, rebound(screen.adapter, (ViewGroup) screen.getView(), 1, 0).getVisibility());
        // a tap on a row that has no position yet (the list is updating) is ignored
        screen.adapter.onCreateViewHolder((ViewGroup) screen.getView(), 0).itemView.performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
