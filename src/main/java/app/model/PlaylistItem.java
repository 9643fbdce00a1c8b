/*
 * typeId ties the video to its youtube_type tab. id is generated and videoId is not unique here,
 * so one video may appear under several tabs.
 */
package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A video of a channel or playlist tab: a row of youtube_video. */
@Entity(tableName = "youtube_video")
public class PlaylistItem {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int typeId;
    public String videoId;
    public String title;
    public String channel;
    public String date;
    public long dateMillis;
    public String duration;
    public String views;
    public String thumbUrl;
}
