/*
 * Turns each cursor row of a paged playlist query into a PlaylistItem by copying ten named
 * columns. The base LimitOffsetDataSource runs the source query one page at a time with LIMIT and
 * OFFSET and hands each page's cursor to convertRows. It also invalidates itself when any listed
 * table changes. The query must therefore select every column that convertRows reads.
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

public class VideoEntryPagingSource extends LimitOffsetDataSource<PlaylistItem>{
    /**
     * Advances with moveToNext from the cursor's current position, so it reads every row only when
     * handed a cursor positioned before its first row.
     */
    @Override
    public List<PlaylistItem> convertRows(Cursor cursor) {
        // Column indices are resolved by name once, before the loop. A missing column throws
        // IllegalArgumentException here instead of leaving fields at their defaults.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(cursor, "type_id");
        final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(cursor, "video_id");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(cursor, "channel");
        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(cursor, "date_millis");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(cursor, "views");
        final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_url");

        // Sized to the page's row count, so the list never has to grow while filling.
        final List<PlaylistItem> _result = new ArrayList<PlaylistItem>(cursor.getCount());
        while(cursor.moveToNext()) {
            final PlaylistItem _item;
            _item = new PlaylistItem();
            _item.id = cursor.getInt(_cursorIndexOfId);
            _item.typeId = cursor.getInt(_cursorIndexOfTypeId);
            final String _tmpVideoId;
            // Text columns are checked for NULL first, so a missing value becomes null on the
            // item.
            if (cursor.isNull(_cursorIndexOfVideoId)) {
                _tmpVideoId = null;
            } else {
                _tmpVideoId = cursor.getString(_cursorIndexOfVideoId);
            }
            _item.videoId = _tmpVideoId;
            final String _tmpTitle;
            if (cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
            } else {
                _tmpTitle = cursor.getString(_cursorIndexOfTitle);
            }
            _item.title = _tmpTitle;
            final String _tmpChannel;
            if (cursor.isNull(_cursorIndexOfChannel)) {
                _tmpChannel = null;
            } else {
                _tmpChannel = cursor.getString(_cursorIndexOfChannel);
            }
            _item.channel = _tmpChannel;
            final String _tmpDate;
            if (cursor.isNull(_cursorIndexOfDate)) {
                _tmpDate = null;
            } else {
                _tmpDate = cursor.getString(_cursorIndexOfDate);
            }
            _item.date = _tmpDate;
            // id, type_id and date_millis are read as primitives without a NULL check, so these
            // columns are expected to hold values.
            _item.dateMillis = cursor.getLong(_cursorIndexOfDateMillis);
            final String _tmpDuration;
            if (cursor.isNull(_cursorIndexOfDuration)) {
                _tmpDuration = null;
            } else {
                _tmpDuration = cursor.getString(_cursorIndexOfDuration);
            }
            _item.duration = _tmpDuration;
            final String _tmpViews;
            if (cursor.isNull(_cursorIndexOfViews)) {
                _tmpViews = null;
            } else {
                _tmpViews = cursor.getString(_cursorIndexOfViews);
            }
            _item.views = _tmpViews;
            final String _tmpThumbUrl;
            if (cursor.isNull(_cursorIndexOfThumbUrl)) {
                _tmpThumbUrl = null;
            } else {
                _tmpThumbUrl = cursor.getString(_cursorIndexOfThumbUrl);
            }
            _item.thumbUrl = _tmpThumbUrl;
            _result.add(_item);
        }
        return _result;
    }

    /**
     * sourceQuery is the full query before paging, and tables are the ones watched for changes.
     * inTransaction decides whether each page's count and rows are read inside one transaction.
     * registerObserverImmediately decides whether the watch starts now or on the first load.
     */
    public VideoEntryPagingSource(VideoDaoImpl.VideoQueryFactory sourceQueryFactory,
                                   RoomDatabase db, RoomSQLiteQuery sourceQuery,
                                   boolean inTransaction, boolean registerObserverImmediately,
                                   String... tables) {
        super(db, sourceQuery, inTransaction, registerObserverImmediately, tables);
    }
}
