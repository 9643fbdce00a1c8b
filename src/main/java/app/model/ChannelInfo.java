/*
 * typeId is not generated: FeedJsonParser takes it from the JSON's type_id, and orderNum sets the
 * order in which getTypes returns the tabs.
 */
package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A YouTube channel or playlist shown as a tab: a row of youtube_type (typeId is its id column). */
@Entity(tableName = "youtube_type")
public class ChannelInfo {
    @PrimaryKey
    public int typeId;
    public String uniqueId;
    public String title;
    public int isChannel;
    public int orderNum;
}
