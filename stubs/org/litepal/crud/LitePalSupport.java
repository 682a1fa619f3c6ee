// Stands in for LitePal's org.litepal.crud.LitePalSupport: the base of stored entities,
// save() inserts or updates the entity's row in SQLite (see DataHandler).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public class LitePalSupport {
    /** Row id for an entity class that has no id field of its own. */
    transient long baseObjId;

    /**
     * Updates the entity's row when it has an id that is stored, else inserts a row and sets the
     * new id on the entity. Returns false when the database refuses the write.
     */
    public boolean save() {
        Class<?> modelClass = getClass();
        Field idField = DataHandler.idField(modelClass);
        long id = idField != null ? DataHandler.getId(idField, this) : baseObjId;
        try {
            SQLiteDatabase db = DataHandler.database(modelClass);
            String table = DataHandler.table(modelClass);
            ContentValues values = DataHandler.values(this);
            if (id > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            long rowId = db.insert(table, null, values);
            if (rowId == -1) {
                return false;
            }
            if (idField != null) {
                DataHandler.setId(idField, this, rowId);
            } else {
                baseObjId = rowId;
            }
            return true;
        } catch (SQLException e) {
            return false;
        }
    }
}
