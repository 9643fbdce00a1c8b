/*
 * Declares Room access for stored playlist videos: bulk insert and update, lookup or count by type
 * id and video id, paged listings of one type's videos, and deletion of one type's rows or of all
 * rows.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.model.PlaylistItem;

@Dao
public interface VideoDao {
    /**
     * Returns one row id per item, in list order; an item that conflicts with an existing row
     * replaces it.
     */
    @Insert(onConflict=OnConflictStrategy.REPLACE)
    long[] insertVideos(List<PlaylistItem> playlistItemList);

    @Update
    int updateVideos(List<PlaylistItem> playlistItemList);

    @Query("SELECT * FROM youtube_video WHERE type_id = :typeId AND video_id = :videoId LIMIT 1")
    PlaylistItem findByTypeAndVideoId(int typeId, String videoId);

    /**
     * A count above zero means a video with that type and video id is already stored.
     */
    @Query("SELECT COUNT(*) FROM youtube_video WHERE type_id = :typeId AND video_id = :videoId")
    int countByTypeAndVideoId(int typeId, String videoId);

    /**
     * The join adds no columns to the result because only youtube_video.* is selected. Pages run
     * newest first by date_millis.
     */
    @Query("SELECT youtube_video.* FROM youtube_video LEFT JOIN youtube_type ON (youtube_video.type_id = youtube_type.id) WHERE (youtube_video.type_id = :typeId) ORDER BY youtube_video.date_millis DESC")
    DataSource.Factory<Integer, PlaylistItem> pagedVideosByTypeByDate(int typeId);

    @Query("SELECT youtube_video.* FROM youtube_video LEFT JOIN youtube_type ON (youtube_video.type_id = youtube_type.id) WHERE (youtube_video.type_id = :typeId) ORDER BY youtube_video.id ASC")
    DataSource.Factory<Integer, PlaylistItem> pagedVideosByTypeById(int typeId);

    @Query("DELETE FROM youtube_video WHERE type_id = :typId")
    void deleteByType(int typId);

    @Query("DELETE FROM youtube_video")
    void deleteAll();
}
