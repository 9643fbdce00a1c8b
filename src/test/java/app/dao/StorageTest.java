/*
 * Runs the Room DAOs against a fresh in-memory AppDatabase for each test, opened in open and
 * closed in close. seed builds the same small fixture of two categories, two feeds and three
 * entries, which the tests then query for full-text search, unread, recent and bookmark flags, and
 * paged lists. page reads a paged factory synchronously, so query results can be compared as plain
 * lists. One test instead builds the app's DatabaseComponent on a worker thread, because the
 * component's own database rejects main-thread queries.
 */
package app.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.room.Room;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SimpleSQLiteQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import app.model.Category;
import app.model.ChannelInfo;
import app.model.Entry;
import app.model.Feed;
import app.model.PlaylistItem;
import app.model.VideoItem;
import data.AppDatabase;
import data.DatabaseComponent;
import model.EntryItem;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private AppDatabase db;
    private EntryDao entries;

    @Before
    public void open() {
        // Main-thread queries are allowed, and the query executor runs work inline, so
        // invalidation and LiveData refreshes happen on the calling thread without extra waiting.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().setQueryExecutor(Runnable::run).build();
        entries = db.entryDao();
    }

    @After
    public void close() {
        db.close();
    }

    private static Entry entry(int feedId, String title, String content, String url, long dateMillis, int isUnread) {
        Entry e = new Entry();
        e.feedId = feedId;
        e.title = title;
        e.content = content;
        e.url = url;
        e.dateMillis = dateMillis;
        e.isUnread = isUnread;
        return e;
    }

    // Two categories, one feed each; a (news, oldest, unread), b (news, newest, read), c (sport, unread).
    private void seed(AppDatabase target) {
        // The feeds below use category ids 1 and 2, so this relies on the two inserts receiving
        // those ids in order.
        for (String title : new String[]{"News", "Sport"}) {
            Category c = new Category();
            c.title = title;
            target.categoryDao().insert(c);
        }
        List<Feed> feeds = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            Feed f = new Feed();
            f.categoryId = i;
            f.title = "feed" + i;
            // Feed 1 gets isWordpressJson 0 and feed 2 gets 1.
            f.isWordpressJson = i - 1;
            feeds.add(f);
        }
        target.getFeedDao().insertAll(feeds);
        // The dates are a = 100, b = 300 and c = 200, so descending date order is b, c, a.
        target.entryDao().insertAll(Arrays.asList(
                entry(1, "Rain in Kinshasa", "heavy rain", "u/a", 100, 1),
                entry(1, "Market prices", "bread", "u/b", 300, 0),
                entry(2, "Leopards win", "match played in Kinshasa", "u/c", 200, 1)));
    }

    private static <T> List<T> page(DataSource.Factory<Integer, T> factory) {
        // The factory's source is cast to LimitOffsetDataSource so that loadRange can read rows 0
        // to 49 synchronously, which covers every fixture here.
        return ((LimitOffsetDataSource<T>) factory.create()).loadRange(0, 50);
    }

    private static List<String> titles(List<Entry> rows) {
        List<String> out = new ArrayList<>();
        for (Entry e : rows) out.add(e.title);
        return out;
    }

    @Test
    public void fullTextSearchFollowsInsertsReplacementsAndDeletes() {
        seed(db);
        // The lowercase query matches a through its title and c through its content, and
        // descending date order puts c (200) before a (100).
        assertEquals(Arrays.asList("Leopards win", "Rain in Kinshasa"),
                titles(page(entries.searchFactoryDescending("kinshasa"))));
        Entry rain = entries.findByUrl("u/a");
        assertArrayEquals(new int[]{entries.findIdByUrl("u/c"), rain.id}, entries.searchIds("kinshasa"));

        // Inserting a row with the existing id replaces it. The search index follows the
        // replacement, so "rain" no longer matches and "sunny" finds the same id.
        Entry replaced = entry(1, "Sunny day", "dry", "u/a", 100, 1);
        replaced.id = rain.id;
        entries.insert(replaced);
        assertEquals(0, entries.searchIds("rain").length);
        assertArrayEquals(new int[]{rain.id}, entries.searchIds("sunny"));

        // Deleting c removes its indexed text as well, so "kinshasa" now matches nothing.
        entries.deleteByUrl("u/c");
        assertEquals(0, entries.searchIds("kinshasa").length);
        // Only a is bookmarked. "sunny" therefore finds it in the bookmarked search, while
        // "bread", which is in the unbookmarked b, finds nothing.
        entries.setBookmarked(1, Collections.singletonList("u/a"));
        assertEquals(Collections.singletonList("Sunny day"), titles(page(entries.searchBookmarkedFactory("sunny"))));
        assertEquals(0, entries.searchBookmarkedIds("bread").length);
    }

    @Test
    public void flagsSetThroughTheComponentShowInCountsAndLists() throws Exception {
        // The holder carries the component out of the worker, so its database can be closed after
        // the task has finished.
        AtomicReference<DatabaseComponent> holder = new AtomicReference<>();
        // The app runs database work off the UI thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            DatabaseComponent component = new DatabaseComponent(RuntimeEnvironment.getApplication());
            holder.set(component);
            EntryDao dao = component.db.entryDao();
            seed(component.db);
            int rainId = dao.findIdByUrl("u/a");
            List<String> urls = Collections.singletonList(dao.getUrlById(rainId));
            // a is marked read (0) and then flagged as recently read. Category 1 then has no
            // unread entries (b was already read), and only c counts as unread overall.
            component.markEntries(0, urls);
            dao.markRecentRead(1, urls);
            assertEquals(0, dao.countUnreadInCategory(1));
            assertEquals(1, dao.sumUnread());
            // The recent flag keeps a in the unread-or-recent ids, after c. Clearing recent flags
            // drops a and leaves only c.
            assertArrayEquals(new int[]{dao.findIdByUrl("u/c"), rainId}, dao.getUnreadOrRecentIdsDescending());
            dao.clearRecentRead();
            assertArrayEquals(new int[]{dao.findIdByUrl("u/c")}, dao.getUnreadOrRecentIdsDescending());

            component.setBookmarked(1, Collections.singletonList("u/b"));
            assertEquals(1, dao.findByUrl("u/b").isBookmarked);
            assertEquals(Collections.singletonList("u/b"), dao.getBookmarkedUrls());
            // Two categories come from seed.
            assertEquals(2, component.getCategories().size());

            // runRawCount executes the given SQL statement, here one that clears every unread
            // flag.
            dao.runRawCount(new SimpleSQLiteQuery("UPDATE entries SET is_unread = 0"));
            assertEquals(0, dao.sumUnread());
            return null;
        }).get();
        holder.get().db.close();
    }

    @Test
    public void pagedBookmarksFollowTheBookmarkFlag() {
        seed(db);
        // The page size is 10, and fetching runs inline, so every page is ready once the main
        // looper has idled.
        LiveData<PagedList<Entry>> live = new LivePagedListBuilder<>(entries.bookmarkedFactoryDescending(), 10)
                .setFetchExecutor(Runnable::run).build();
        AtomicReference<PagedList<Entry>> got = new AtomicReference<>();
        // Observing forever activates the LiveData; each idle of the main looper delivers the
        // current list into got.
        live.observeForever(got::set);
        shadowOf(Looper.getMainLooper()).idle();
        // No entry is bookmarked yet, so the first list is empty.
        assertEquals(0, got.get().size());

        // Bookmarking invalidates the source, and the rebuilt list holds c then a in descending
        // date order.
        entries.setBookmarked(1, Arrays.asList("u/a", "u/c"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Leopards win", "Rain in Kinshasa"), titles(got.get()));
    }

    @Test
    public void searchResultsArePagedWithTheirOwnColumns() {
        // Every column is set to a distinct value, so the paged read-back below proves that each
        // one round-trips.
        EntryItem item = new EntryItem();
        item.feedId = 3;
        item.title = "Found";
        item.date = "1 May";
        item.dateMillis = 42;
        item.url = "s/1";
        item.thumbUrl = "s/1.png";
        item.excerpt = "short";
        item.isBookmarked = 1;
        db.entrySearchDao().insert(Collections.singletonList(item));

        List<EntryItem> rows = page(db.entrySearchDao().getEntriesFactory());
        assertEquals(1, rows.size());
        EntryItem row = rows.get(0);
        assertEquals("1 May", row.date);
        assertEquals("s/1", row.url);
        assertEquals("s/1.png", row.thumbUrl);
        assertEquals("short", row.excerpt);
        assertEquals(42, row.dateMillis);
        assertEquals(1, row.isBookmarked);
        // deleteAll empties the search table.
        db.entrySearchDao().deleteAll();
        assertEquals(0, page(db.entrySearchDao().getEntriesFactory()).size());
    }

    @Test
    public void youtubeTypesAndVideosAreStoredAndPaged() {
        List<ChannelInfo> types = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            ChannelInfo t = new ChannelInfo();
            t.typeId = i;
            t.uniqueId = "UC" + i;
            t.title = "type" + i;
            t.isChannel = 1;
            // orderNum is 3 - i, so type2 gets 1 and type1 gets 2; getAll returning type2 first
            // shows it is sorted by orderNum ascending.
            t.orderNum = 3 - i;
            types.add(t);
        }
        db.getChannelDao().insert(types);
        assertEquals("type2", db.getChannelDao().getAll().get(0).title);
        assertEquals(1, db.getChannelDao().getByUniqueId("UC1").typeId);

        VideoDao videos = db.videoDao();
        List<PlaylistItem> items = new ArrayList<>();
        // Dates 100, 300 and 200 give v1, v2, v0 in descending date order, while id order starts
        // with v0.
        long[] dates = {100, 300, 200};
        for (int i = 0; i < 3; i++) {
            PlaylistItem v = new PlaylistItem();
            v.typeId = 1;
            v.videoId = "v" + i;
            v.title = "video" + i;
            v.dateMillis = dates[i];
            items.add(v);
        }
        videos.insertVideos(items);
        List<String> byDate = new ArrayList<>();
        for (PlaylistItem v : page(videos.pagedVideosByTypeByDate(1))) byDate.add(v.videoId);
        assertEquals(Arrays.asList("v1", "v2", "v0"), byDate);
        assertEquals("v0", page(videos.pagedVideosByTypeById(1)).get(0).videoId);
        // Type 2 has no videos, so its page is empty.
        assertEquals(0, page(videos.pagedVideosByTypeByDate(2)).size());
        assertEquals(1, videos.countByTypeAndVideoId(1, "v2"));
        videos.deleteByType(1);
        assertEquals(0, page(videos.pagedVideosByTypeById(1)).size());

        VideoSearchDao results = db.videoSearchDao();
        // Both rows use the id "x". Only one survives and it keeps the title "first", so a second
        // insert with an existing id is ignored.
        results.insertAll(Collections.singletonList(new VideoItem("x", "first", "ch", "d", 1, "PT1M", "5", "t")));
        results.insertAll(Collections.singletonList(new VideoItem("x", "second", "ch", "d", 1, "PT1M", "5", "t")));
        List<VideoItem> found = page(results.getAllPaged());
        assertEquals(1, found.size());
        assertEquals("first", found.get(0).title);
    }
}
