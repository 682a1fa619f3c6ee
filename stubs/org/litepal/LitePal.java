// Stands in for LitePal (org.litepal.LitePal): entities stored in SQLite, one table per class
// (see org.litepal.crud.DataHandler); all values go in as parameters.
package org.litepal;

import android.content.ContentValues;

import java.util.Arrays;
import java.util.List;

import org.litepal.crud.DataHandler;

public class LitePal {

    public static <T> List<T> findAll(Class<T> modelClass) {
        return DataHandler.query(modelClass, null, null, null);
    }

    /** The row with this id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> rows = DataHandler.query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, "id = ?", String.valueOf(id));
    }

    /** conditions: a where clause with ? placeholders, then its arguments; none deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return DataHandler.database(modelClass).delete(DataHandler.table(modelClass), where, args);
    }

    /** values: column (field) names to new values. */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return DataHandler.database(modelClass).update(DataHandler.table(modelClass), values,
                "id = ?", new String[]{String.valueOf(id)});
    }

    /** orderBy: an ORDER BY clause such as "id desc". */
    public static FluentQuery order(String orderBy) {
        return new FluentQuery(orderBy);
    }
}
