/*
 * Room DAO contract for youtube_search, the saved search results. Rows go in as a batch, are read
 * back through a paged factory, and are wiped with one statement.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.model.VideoItem;

import java.util.List;

@Dao
public interface VideoSearchDao {
    /**
     * On a key conflict the stored row is kept, so inserting a video again does not refresh its
     * fields.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(List<VideoItem> items);

    /**
     * Returns a factory so rows are loaded page by page instead of all at once.
     */
    @Query("SELECT * FROM youtube_search")
    DataSource.Factory<Integer, VideoItem> getAllPaged();

    /**
     * Removes every row in one statement. Room's table tracking then invalidates any paged source
     * built from getAllPaged.
     */
    @Query("DELETE FROM youtube_search")
    void deleteAll();
}
