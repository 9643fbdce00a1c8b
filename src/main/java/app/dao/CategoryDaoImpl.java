/*
 * Implements the category queries directly on a Room database. Each write runs inside a
 * transaction that is marked successful only after the statement completes. Each read binds its
 * arguments to a pooled query, walks the cursor and copies each row's id and title into a
 * Category. The insertion adapter and the delete statement are built once in the constructor and
 * reused on every call.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.Category;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDaoImpl implements CategoryDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<Category> __insertionAdapterOfCategory;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public CategoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Reused for every insert; bind fills the two placeholders in the order the query below
        // lists its columns.
        this.__insertionAdapterOfCategory = new EntityInsertionAdapter<Category>(__db) {
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a Category whose id was never set is
                // inserted without an explicit id. A nonzero id that matches an existing row
                // replaces that row.
                return "INSERT OR REPLACE INTO `category` (`id`,`title`) VALUES (nullif(?, 0),?)";
            }

            public void bind(SupportSQLiteStatement stmt, Category value) {
                stmt.bindLong(1, value.id);
                // A null title is bound explicitly as SQL NULL, because bindString does not accept
                // null.
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }

            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "DELETE FROM category";
                return _query;
            }
        };
    }

    public long insert(Category category) {
        this.__db.assertNotSuspendingTransaction();
        // endTransaction runs in finally. If the insert throws before setTransactionSuccessful,
        // ending the transaction rolls it back.
        this.__db.beginTransaction();

        long _result;
        try {
            // Returns the SQLite row id of the row that was inserted, or of the row that replaced
            // an existing one.
            _result = this.__insertionAdapterOfCategory.insertAndReturnId(category);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _result;
    }

    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is released in finally, after the transaction ends, so the compiled
        // statement can be handed out again on the next call.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }

    }

    public Category findById(int categoryId) {
        // The pooled query has one argument slot. It is bound to the id before running and goes
        // back to the pool only after the cursor is closed.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM category WHERE id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, categoryId);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        Category _result;
        try {
            // Columns are looked up by name, and the lookup throws if the result lacks id or
            // title.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            // Only the first row is read. When no row matches, the method returns null.
            if (_cursor.moveToFirst()) {
                Category _tmpResult = new Category();
                _tmpResult.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpResult.title = null;
                } else {
                    _tmpResult.title = _cursor.getString(_cursorIndexOfTitle);
                }

                _result = _tmpResult;
            } else {
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    public List<Category> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM category", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        List<Category> _categories;
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            // The list is sized to the row count up front. An empty table yields an empty list,
            // never null.
            List<Category> _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                Category _item = new Category();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }

                _result.add(_item);
            }

            _categories = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _categories;
    }
}
