/*
 * Declares the Room queries for the category table: read every row, look one up by id, insert with
 * replace on conflict, and delete all rows.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.model.Category;

@Dao
public interface CategoryDao {
    @Query("SELECT * FROM category")
    List<Category> getAll();

    @Insert(onConflict=OnConflictStrategy.REPLACE)
    long insert(Category category);

    @Query("SELECT * FROM category WHERE id = :categoryId")
    Category findById(int categoryId);

    @Query("DELETE FROM category")
    void deleteAll();
}
