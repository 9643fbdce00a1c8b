/*
 * Declares the Room queries over the feed table. They read all rows or one category's rows, bulk
 * insert with replacement on key clashes, clear the table, and look up a feed's category.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.model.Feed;

import java.util.List;

@Dao
public interface FeedDao {
    @Query("SELECT * FROM feed")
    List<Feed> getAll();

    @Query("SELECT * FROM feed WHERE category_id = :categoryId")
    List<Feed> getByCategory(int categoryId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Feed> items);

    @Query("DELETE FROM feed")
    void deleteAll();

    @Query("SELECT category_id FROM feed WHERE id = :feedId")
    int getCategoryId(int feedId);
}
