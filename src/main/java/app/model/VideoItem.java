/*
 * Unlike the tab videos, a search result is keyed by videoId itself, so the table holds one row
 * per video id. The constructor is the only one, so Room also uses it when reading rows, matching
 * its parameters to the fields by name.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A video search result: a row of youtube_search. */
@Entity(tableName = "youtube_search")
public class VideoItem {
    @PrimaryKey
    @NonNull
    public String videoId;
    public String title;
    public String channel;
    public String date;
    public long dateMillis;
    public String duration;
    public String views;
    public String thumbUrl;

    public VideoItem(@NonNull String videoId, String title, String channel, String date, long dateMillis,
                     String duration, String views, String thumbUrl) {
        this.videoId = videoId;
        this.title = title;
        this.channel = channel;
        this.date = date;
        this.dateMillis = dateMillis;
        this.duration = duration;
        this.views = views;
        this.thumbUrl = thumbUrl;
    }
}
