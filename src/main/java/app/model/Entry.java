/*
 * The three flags are stored as NOT NULL integers, with 0 meaning off. The date text sits beside
 * the sortable dateMillis. Triggers copy title, content and excerpt into entries_fts.
 */
package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One feed article: a row of the entries table. */
@Entity(tableName = "entries")
public class Entry {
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
