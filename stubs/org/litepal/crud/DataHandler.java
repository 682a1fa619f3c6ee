// Stands in for LitePal's internal handlers (org.litepal.crud): the SQLite side shared by
// LitePal and LitePalSupport. One table per entity class, one column per simple field.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tai.mengzhu.circle.App;

public final class DataHandler {
    /**
     * In this stub the file name is fixed and the helper's version is always 1, unlike LitePal,
     * which reads both from litepal.xml.
     */
    private static final String DATABASE = "litepal.db";
    /**
     * Only these types become columns in this stub, so a java.util.Date field is not stored,
     * unlike LitePal, which maps Date fields too.
     */
    private static final List<Class<?>> SIMPLE_TYPES = Arrays.asList(
            int.class, Integer.class, long.class, Long.class, double.class, Double.class,
            float.class, Float.class, boolean.class, Boolean.class, String.class);

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    private DataHandler() {
    }

    /** The database, with the table of modelClass created on first use. */
    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(App.getContext(), DATABASE, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Each table is made once per class with CREATE TABLE IF NOT EXISTS and never altered, so
        // a field added later gets no column, unlike LitePal, which upgrades tables when the
        // version in litepal.xml rises.
        if (!created.contains(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table(modelClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            created.add(modelClass);
        }
        return db;
    }

    /** The quoted table name of modelClass: its simple name. */
    public static String table(Class<?> modelClass) {
        return quote(modelClass.getSimpleName());
    }

    /** Rows of modelClass matching the selection, read back into new entities. */
    public static <T> List<T> query(Class<T> modelClass, String selection, String[] selectionArgs, String orderBy) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database(modelClass).query(table(modelClass), null, selection, selectionArgs, null, null, orderBy)) {
            List<Field> columns = columns(modelClass);
            Field idField = idField(modelClass);
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                if (idField != null) {
                    setId(idField, model, id);
                } else {
                    ((LitePalSupport) model).baseObjId = id;
                }
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        readColumn(cursor, index, field, model);
                    }
                }
                result.add(model);
            }
        }
        return result;
    }

    /** The simple fields of model as column values (without id). */
    static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                String key = quote(field.getName());
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Integer) {
                    values.put(key, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(key, (Long) value);
                } else if (value instanceof Double) {
                    values.put(key, (Double) value);
                } else if (value instanceof Float) {
                    values.put(key, (Float) value);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value);
                } else {
                    values.put(key, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** The entity's own id field (int or long, named id), or null when it has none. */
    static Field idField(Class<?> modelClass) {
        for (Field field : modelClass.getDeclaredFields()) {
            if (field.getName().equals("id") && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    static long getId(Field idField, Object model) {
        try {
            Object value = idField.get(model);
            return value == null ? 0 : ((Number) value).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setId(Field idField, Object model, long id) {
        try {
            Class<?> type = idField.getType();
            if (type == int.class || type == Integer.class) {
                idField.set(model, (int) id);
            } else {
                idField.set(model, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> columns = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                    || field.getName().equals("id") || !SIMPLE_TYPES.contains(field.getType())) {
                continue;
            }
            field.setAccessible(true);
            columns.add(field);
        }
        return columns;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no default constructor in " + modelClass.getName(), e);
        }
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object model) {
        Class<?> type = field.getType();
        try {
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(model, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == double.class || type == Double.class) {
                field.set(model, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else {
                field.set(model, cursor.getString(index));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
