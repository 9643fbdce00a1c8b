/*
 * Declares the Room operations on the entry_search table: a paged listing, batch insert and
 * update, single-row lookups by url or by feed and url, counts of matching entries, and a full
 * clear.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import model.EntryItem;

@Dao
public interface EntrySearchDao {

    /**
     * Returns one row per distinct url, ordered by id ascending; date_millis descending only
     * breaks ties on id.
     */
    @Query("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entry_search GROUP BY url ORDER BY id, date_millis DESC")
    DataSource.Factory<Integer, EntryItem> getEntriesFactory();

    /**
     * Conflicting rows are replaced, and the new row ids come back in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(List<EntryItem> entries);

    @Update
    int update(List<EntryItem> entries);

    @Query("SELECT * FROM entry_search WHERE url = :url LIMIT 1")
    EntryItem findByUrl(String url);

    @Query("SELECT COUNT(*) FROM entry_search WHERE feed_id = :feedId AND title = :title AND date_millis = :dateMillis")
    int countByFeedTitleAndDate(int feedId, String title, long dateMillis);

    @Query("SELECT * FROM entry_search WHERE feed_id = :feedId AND url = :url LIMIT 1")
    EntryItem findByFeedAndUrl(int feedId, String url);

    @Query("SELECT COUNT(*) FROM entry_search WHERE feed_id = :feedId AND url = :url")
    int countByFeedAndUrl(int feedId, String url);

    @Query("DELETE FROM entry_search")
    void deleteAll();
}
