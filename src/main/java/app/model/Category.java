/*
 * A category of feeds: one row of the category table, with its id assigned by SQLite on insert.
 */
package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "category")
public class Category {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String title;
}
