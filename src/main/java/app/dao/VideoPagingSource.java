/*
 * Maps each page of video rows into VideoItem objects for a paged list. LimitOffsetDataSource runs
 * the query in limit and offset windows and hands each window's cursor to convertRows. convertRows
 * resolves column positions by name and builds one VideoItem per row through its constructor. The
 * constructor only forwards the database, query, transaction flag, observer flag and table names
 * to the base class.
 */
package app.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import app.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come out in whatever order the supplied query sets, and this class adds no sorting or
 * filtering.
 */
public class VideoPagingSource extends LimitOffsetDataSource<VideoItem> {

    /**
     * Constructor
     *
     * @param db            the database instance
     * @param sqLiteQuery   the query in a {@link RoomSQLiteQuery} wrapper
     * @param inTransaction {@code true} if the query should be run in a transaction, {@code false}
     *                      otherwise.
     * @param registerObserverImmediately {@code true} to watch the tables for changes from the start,
     *                      {@code false} to begin with the first load.
     * @param tables        varargs list of tables that this query reads from
     */
    public VideoPagingSource(VideoSourceFactory sourceFactory, @NonNull RoomDatabase db, @NonNull RoomSQLiteQuery sqLiteQuery, boolean inTransaction, boolean registerObserverImmediately,
                             @NonNull String... tables) {
        super(db, sqLiteQuery, inTransaction, registerObserverImmediately, tables);
    }

    @NonNull
    @Override
    public List<VideoItem> convertRows(@NonNull Cursor cursor) {
        // Positions are resolved once per page by column name, so the query may select columns in
        // any order. Each of these eight names must be present, or getColumnIndexOrThrow throws.
        final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(cursor, "video_id");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(cursor, "channel");
        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(cursor, "date_millis");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(cursor, "views");
        final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_url");
        // Sized to the page's row count; an empty page returns an empty list.
        final List<VideoItem> _result = new ArrayList<VideoItem>(cursor.getCount());
        while (cursor.moveToNext()) {
            final VideoItem _item;
            final String _tmpId;
            // Each text column is null-checked, so SQL NULL reaches the constructor as null rather
            // than as a string.
            if (cursor.isNull(_cursorIndexOfVideoId)) {
                _tmpId = null;
            } else {
                _tmpId = cursor.getString(_cursorIndexOfVideoId);
            }
            final String _tmpTitle;
            if (cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
            } else {
                _tmpTitle = cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpChannelTitle;
            if (cursor.isNull(_cursorIndexOfChannel)) {
                _tmpChannelTitle = null;
            } else {
                _tmpChannelTitle = cursor.getString(_cursorIndexOfChannel);
            }
            final String _tmpDate;
            if (cursor.isNull(_cursorIndexOfDate)) {
                _tmpDate = null;
            } else {
                _tmpDate = cursor.getString(_cursorIndexOfDate);
            }
            final long _tmpTimeMillis;
            // The date_millis column is read with getLong and has no null check.
            _tmpTimeMillis = cursor.getLong(_cursorIndexOfDateMillis);
            final String _tmpDuration;
            if (cursor.isNull(_cursorIndexOfDuration)) {
                _tmpDuration = null;
            } else {
                _tmpDuration = cursor.getString(_cursorIndexOfDuration);
            }
            final String _tmpViewCount;
            if (cursor.isNull(_cursorIndexOfViews)) {
                _tmpViewCount = null;
            } else {
                _tmpViewCount = cursor.getString(_cursorIndexOfViews);
            }
            final String _tmpThumbUrl;
            if (cursor.isNull(_cursorIndexOfThumbUrl)) {
                _tmpThumbUrl = null;
            } else {
                _tmpThumbUrl = cursor.getString(_cursorIndexOfThumbUrl);
            }
            // Argument order matters: id, title, channel, date, millis, duration, view count,
            // thumbnail URL. Swapping two string arguments would still compile but would put
            // values into the wrong fields.
            _item = new VideoItem(_tmpId, _tmpTitle, _tmpChannelTitle, _tmpDate, _tmpTimeMillis, _tmpDuration, _tmpViewCount, _tmpThumbUrl);
            _result.add(_item);
        }
        return _result;
    }
}
