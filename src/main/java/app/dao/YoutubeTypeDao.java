/*
 * Declares Room access to the youtube_type table. It lists all rows sorted by order_num, looks one
 * up by unique_id, inserts with replacement on key clashes, updates, and clears the table.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.model.ChannelInfo;

import java.util.List;

@Dao
public interface YoutubeTypeDao {
    @Query("SELECT * FROM youtube_type ORDER BY order_num")
    List<ChannelInfo> getAll();

    @Query("SELECT * FROM youtube_type WHERE unique_id = :uniqueId")
    ChannelInfo getByUniqueId(String uniqueId);

    /**
     * Returns the row id of each inserted item, in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insert(List<ChannelInfo> items);

    @Update
    int update(List<ChannelInfo> items);

    @Query("DELETE FROM youtube_type")
    void deleteAll();
}
