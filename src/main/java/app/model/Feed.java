/*
 * categoryId holds the id FeedJsonParser got when it inserted the category. The three JSON flags
 * are 0 or 1 integers, and they are 0 when the JSON omits them.
 */
package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A feed and how its documents are read (RSS/Atom unless one of the JSON flags is set). */
@Entity(tableName = "feed")
public class Feed {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int categoryId;
    public String title;
    public String feedUrl;
    public String siteUrl;
    public String googleBlogId;
    public int isJson;
    public int isGoogleJson;
    public int isWordpressJson;
}
