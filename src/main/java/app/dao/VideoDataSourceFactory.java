/*
 * Paging factory for the stored videos of one type: every create() call builds a new
 * VideoDataSource over the statement held by the base class, naming the youtube_video and
 * youtube_type tables.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.model.PlaylistItem;

/**
 * Builds the paged source of a type's videos in stored order (VideoDao.pagedVideosByTypeById).
 */
public class VideoDataSourceFactory extends StatementSourceFactory<PlaylistItem> {
    public VideoDataSourceFactory(RoomDatabase db, RoomSQLiteQuery statement) {
        super(db, statement);
    }

    @Override
    public DataSource<Integer, PlaylistItem> create() {
        // Paging calls create() again whenever a source is invalidated, so each call must return a
        // new source over the same statement.
        return new VideoDataSource(this, db, statement, false, true, "youtube_video", "youtube_type");
    }
}
