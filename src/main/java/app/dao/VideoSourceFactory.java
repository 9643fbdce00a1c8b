/*
 * Paging factory for the search results: each create() builds a new VideoPagingSource over the
 * statement kept by the base class, naming youtube_search as its table.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.model.VideoItem;

/**
 * Builds the paged source of the video search results (VideoSearchDao.getAllPaged).
 */
public class VideoSourceFactory extends StatementSourceFactory<VideoItem> {
    public VideoSourceFactory(RoomDatabase db, RoomSQLiteQuery statement) {
        super(db, statement);
    }

    @Override
    public DataSource<Integer, VideoItem> create() {
        return new VideoPagingSource(this, db, statement, false, true, "youtube_search");
    }
}
