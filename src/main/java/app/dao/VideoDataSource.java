/*
 * Supplies pages of PlaylistItem rows to Android paging by reusing Room's LimitOffsetDataSource.
 * That superclass runs the given query with LIMIT and OFFSET for each page and passes the
 * resulting cursor to convertRows. The constructor only forwards the database, the query and the
 * observed table names to the superclass. convertRows turns each cursor row into one PlaylistItem.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

import app.model.PlaylistItem;

@SuppressWarnings({"unchecked", "deprecation"})
public class VideoDataSource extends LimitOffsetDataSource<PlaylistItem> {
    // tableNames are the tables whose changes invalidate this source. registerObserverImmediately
    // chooses whether that observer is added now or on the first load.
    public VideoDataSource(VideoDataSourceFactory sourceFactory, RoomDatabase db, RoomSQLiteQuery query,
                    boolean inTransaction, boolean registerObserverImmediately, String... tableNames) {
        super(db, query, inTransaction, registerObserverImmediately, tableNames);
    }

    public List<PlaylistItem> convertRows(Cursor cursor) {
        // Column indexes are resolved by name once per page, so the order of columns in the query
        // does not matter. A missing column throws.
        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(cursor, "type_id");
        int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(cursor, "video_id");
        int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(cursor, "channel");
        int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(cursor, "date_millis");
        int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(cursor, "views");
        int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_url");
        // The list is presized to the number of rows in this page.
        List<PlaylistItem> videoItems = new ArrayList<>(cursor.getCount());

        while(cursor.moveToNext()) {
            PlaylistItem videoItem = new PlaylistItem();
            // id, typeId and dateMillis are read as primitives without a null check. Every text
            // column turns SQL NULL into a Java null.
            videoItem.id = cursor.getInt(_cursorIndexOfId);
            videoItem.typeId = cursor.getInt(_cursorIndexOfTypeId);
            if (cursor.isNull(_cursorIndexOfVideoId)) {
                videoItem.videoId = null;
            } else {
                videoItem.videoId = cursor.getString(_cursorIndexOfVideoId);
            }

            if (cursor.isNull(_cursorIndexOfTitle)) {
                videoItem.title = null;
            } else {
                videoItem.title = cursor.getString(_cursorIndexOfTitle);
            }

            if (cursor.isNull(_cursorIndexOfChannel)) {
                videoItem.channel = null;
            } else {
                videoItem.channel = cursor.getString(_cursorIndexOfChannel);
            }

            if (cursor.isNull(_cursorIndexOfDate)) {
                videoItem.date = null;
            } else {
                videoItem.date = cursor.getString(_cursorIndexOfDate);
            }

            videoItem.dateMillis = cursor.getLong(_cursorIndexOfDateMillis);
            if (cursor.isNull(_cursorIndexOfDuration)) {
                videoItem.duration = null;
            } else {
                videoItem.duration = cursor.getString(_cursorIndexOfDuration);
            }

            if (cursor.isNull(_cursorIndexOfViews)) {
                videoItem.views = null;
            } else {
                videoItem.views = cursor.getString(_cursorIndexOfViews);
            }

            if (cursor.isNull(_cursorIndexOfThumbUrl)) {
                videoItem.thumbUrl = null;
            } else {
                videoItem.thumbUrl = cursor.getString(_cursorIndexOfThumbUrl);
            }

            videoItems.add(videoItem);
        }

        return videoItems;
    }
}
