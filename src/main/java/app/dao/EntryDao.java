/*
 * Declares the Room queries over the entries table. Read, bookmark and recent-read flags are set
 * in bulk by url. Almost every list query collapses rows that share a url with GROUP BY url and
 * sorts by date_millis, then id. Each paged list has an id-array query with the same filter and
 * order, so a position in the paged list is the same index in its id array. Category filters go
 * through the feed table's category_id.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import app.model.Entry;

@Dao
public interface EntryDao {
    /**
     * With REPLACE, a row that collides on a key constraint is removed and the new one is written;
     * the returned value is the new row's rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Entry entry);

    /**
     * Returns one rowid per input entry, in input order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<Entry> list);

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT url FROM entries WHERE id = :entryId")
    String getUrlById(int entryId);

    /**
     * Pass 1 or 0. Rows are matched by url, so every copy of a url across feeds changes together.
     */
    @Query("UPDATE entries SET is_unread = :isUnread WHERE url IN (:urls)")
    void setUnread(int isUnread, List<String> urls);

    @Query("UPDATE entries SET is_bookmarked = :isBookmarked WHERE url IN (:urls)")
    void setBookmarked(int isBookmarked, List<String> urls);

    /**
     * A row flagged recent-read stays in the unread-or-recent queries below after is_unread
     * becomes 0. It stays there until clearRecentRead resets the flag on every row.
     */
    @Query("UPDATE entries SET is_recent_read = :isRecentRead WHERE url IN (:urls)")
    void markRecentRead(int isRecentRead, List<String> urls);

    @Query("SELECT url FROM entries WHERE is_bookmarked = 1")
    List<String> getBookmarkedUrls();

    @Query("SELECT url FROM entries WHERE is_unread = 0")
    List<String> getReadUrls();

    @Query("UPDATE entries SET is_recent_read = 0 WHERE is_recent_read = 1")
    void clearRecentRead();

    /**
     * A nonzero count means the feed already holds a row with this url. countByFeedTitleDate is
     * the same check, keyed by title and exact date_millis instead.
     */
    @Query("SELECT COUNT(*) FROM entries WHERE feed_id = :feedId AND url = :url")
    int countByFeedUrl(int feedId, String url);

    @Query("SELECT COUNT(*) FROM entries WHERE feed_id = :feedId AND title = :title AND date_millis = :dateMillis")
    int countByFeedTitleDate(int feedId, String title, long dateMillis);

    /**
     * With is_unread kept at 0 or 1, the sum is the unread count. Every copy of a url in the
     * category counts, unlike in the grouped list queries.
     */
    @Query("SELECT SUM(is_unread) FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId)")
    int countUnreadInCategory(int categoryId);

    @Query("SELECT SUM(is_unread) FROM entries")
    int sumUnread();

    /**
     * If several rows share the url, the query does not fix which row's feed_id is returned.
     */
    @Query("SELECT feed_id FROM entries WHERE url = :url")
    int findFeedIdByUrl(String url);

    @Query("SELECT id FROM entries WHERE url = :url LIMIT 1")
    int findIdByUrl(String url);

    @Query("SELECT * FROM entries WHERE url = :url LIMIT 1")
    Entry findByUrl(String url);

    @Query("DELETE FROM entries WHERE url = :url")
    void deleteByUrl(String url);

    /**
     * Joins the full-text table on docid = entries.id, so FTS rows only match entries whose id
     * equals their docid. :search is an FTS MATCH expression, not a LIKE pattern.
     */
    @Query("SELECT entries.id FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH :search GROUP BY entries.url ORDER BY entries.date_millis DESC, entries.id")
    int[] searchIds(String search);

    /**
     * Uses the same filter and order as searchBookmarkedFactory, so indices in the two results
     * line up.
     */
    @Query("SELECT entries.id FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH :search AND (entries.is_bookmarked = 1) GROUP BY entries.url ORDER BY entries.date_millis DESC, entries.id ")
    int[] searchBookmarkedIds(String search);

    @Query("SELECT * FROM entries WHERE id = :entryId")
    Entry findById(int entryId);

    @Query("SELECT * FROM entries WHERE feed_id = :feedId AND url = :url LIMIT 1")
    Entry findByFeedAndUrl(int feedId, String url);

    /**
     * Ids that share a url collapse to one row. The result can therefore be shorter than ids, and
     * it comes back in date order, not in the order of ids.
     */
    @Query("SELECT * FROM entries WHERE id IN (:ids) GROUP BY url ORDER BY date_millis DESC, id")
    List<Entry> findByIds(List<Long> ids);

    // Entries of the same category excluding the given url, limited in count
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, is_unread, is_recent_read, is_bookmarked FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId) AND url NOT IN (:url) GROUP BY url ORDER BY date_millis DESC, id LIMIT :limit")
    List<Entry> findRelatedByCategory(int categoryId, String url, int limit);

    // Paging data sources
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries GROUP BY url ORDER BY date_millis DESC, id")
    DataSource.Factory<Integer, Entry> allFactoryDescending();

    /**
     * Ascending variants reverse both sort keys, so the list is the exact reverse of the
     * descending one. For example, rows (date 100, id 1), (100, 2) and (200, 3) come out
     * descending as 3, 1, 2 and ascending as 2, 1, 3.
     */
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries GROUP BY url ORDER BY date_millis, id DESC")
    DataSource.Factory<Integer, Entry> allFactoryAscending();

    /**
     * Including is_recent_read = 1 keeps an entry that was just marked read in this list until
     * clearRecentRead runs.
     */
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis DESC, id")
    DataSource.Factory<Integer, Entry> unreadOrRecentFactoryDescending();

    // Ascending variant for unread or recent read
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis, id DESC")
    DataSource.Factory<Integer, Entry> unreadOrRecentFactoryAscending();

    // Ascending & descending for bookmarked
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis, id DESC")
    DataSource.Factory<Integer, Entry> bookmarkedFactoryAscending();
    /**
     * GROUP BY url returns one row per url; when duplicates exist, the query does not fix which
     * duplicate's columns are returned.
     */
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis DESC, id")
    DataSource.Factory<Integer, Entry> bookmarkedFactoryDescending();

    // Category feed factories
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId) GROUP BY url ORDER BY date_millis DESC, id")
    DataSource.Factory<Integer, Entry> loadCategoryEntriesDescending(int categoryId);
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId) GROUP BY url ORDER BY date_millis, id DESC")
    DataSource.Factory<Integer, Entry> loadCategoryEntriesAscending(int categoryId);

    // Unread or recent read entries in a category
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId) GROUP BY url ORDER BY date_millis DESC, id")
    DataSource.Factory<Integer, Entry> unreadOrRecentInCategoryFactoryDescending(int categoryId);
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId) GROUP BY url ORDER BY date_millis, id DESC")
    DataSource.Factory<Integer, Entry> unreadOrRecentInCategoryFactoryAscending(int categoryId);

    // Search factories
    @Query("SELECT entries.id, entries.feed_id, entries.title, entries.date, entries.date_millis, entries.url, entries.thumb_url, entries.excerpt, entries.is_unread, entries.is_recent_read, entries.is_bookmarked FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH :search GROUP BY entries.url ORDER BY entries.date_millis DESC, entries.id")
    DataSource.Factory<Integer, Entry> searchFactoryDescending(String search);
    /**
     * Uses the same filter and order as searchBookmarkedIds, so a paged position matches the same
     * index in that array.
     */
    @Query("SELECT entries.id, entries.feed_id, entries.title, entries.date, entries.date_millis, entries.url, entries.thumb_url, entries.excerpt, entries.is_unread, entries.is_recent_read, entries.is_bookmarked FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH :search AND (entries.is_bookmarked = 1) GROUP BY entries.url ORDER BY entries.date_millis DESC, entries.id")
    DataSource.Factory<Integer, Entry> searchBookmarkedFactory(String search);

    // Id arrays, ascending & descending
    @Query("SELECT id FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId) GROUP BY url ORDER BY date_millis, id DESC")
    int[] getCategoryIdsAscending(int categoryId);
    /**
     * Keep this WHERE, GROUP BY and ORDER BY identical to loadCategoryEntriesDescending. If only
     * one side changes, ids and paged positions stop agreeing.
     */
    @Query("SELECT id FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId) GROUP BY url ORDER BY date_millis DESC, id")
    int[] getCategoryIdsDescending(int categoryId);
    @Query("SELECT id FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis, id DESC")
    int[] getUnreadOrRecentIdsAscending();
    @Query("SELECT id FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis DESC, id")
    int[] getUnreadOrRecentIdsDescending();
    @Query("SELECT id FROM entries GROUP BY url ORDER BY date_millis DESC, id")
    List<Integer> getAllIdsDescendingList(); // explicit list (not array)

    // IDs
    @Query("SELECT id FROM entries GROUP BY url ORDER BY date_millis, id DESC")
    int[] getAllIdsAscending();
    /**
     * Gives the same ids, in the same order, as getAllIdsDescendingList and allFactoryDescending.
     */
    @Query("SELECT id FROM entries GROUP BY url ORDER BY date_millis DESC, id")
    int[] getAllIdsDescending();
    @Query("SELECT id FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis DESC, id")
    int[] getBookmarkedIdsDescending();
    @Query("SELECT id FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis, id DESC")
    int[] getBookmarkedIdsAscending();
    @Query("SELECT id FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId) GROUP BY url ORDER BY date_millis DESC, id")
    int[] getUnreadOrRecentIdsInCategoryDescending(int categoryId);
    @Query("SELECT id FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId) GROUP BY url ORDER BY date_millis, id DESC")
    int[] getUnreadOrRecentIdsInCategoryAscending(int categoryId);

    /**
     * Deletes exactly the given ids, not other rows that share their url.
     */
    @Query("DELETE FROM entries WHERE id IN (:ids)")
    void deleteByIds(List<Integer> ids);

    /**
     * Rows are matched by the Entry primary key. The return value is the number of rows changed,
     * which is 0 if none of the entries exist.
     */
    @Update
    int update(List<Entry> entries);

    /**
     * The caller's query must yield a single integer column. Room cannot check raw SQL at build
     * time, so errors appear only when the query runs.
     */
    @RawQuery
    int runRawCount(SupportSQLiteQuery query);
}
