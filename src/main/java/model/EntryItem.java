/*
 * Room entity for one stored entry search result. Because autoGenerate is set, Room assigns id on
 * insert when the field is left at 0.
 */
package model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One entry search result: a row of the entry_search table. */
@Entity(tableName = "entry_search")
public class EntryItem {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int feedId;
    public String title;
    public String author;
    public String date;
    public long dateMillis;
    public String url;
    public String thumbUrl;
    public String content;
    public String excerpt;
    public int isUnread;
    public int isRecentRead;
    public int isBookmarked;
}
