/*
 * Stand-in for the LiteOrm library, which no registry serves: a small ORM over
 * android.database.sqlite with only what the app calls. A model's table is named after its class,
 * its columns after its fields; the long field "id" is the row key.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private static final String KEY = "id";

    private final DataBaseConfig config;
    private final SQLiteOpenHelper helper;
    private final Set<String> tables = new HashSet<>();

    private LiteOrm(final DataBaseConfig config) {
        this.config = config;
        helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.onUpdateListener != null) {
                    config.onUpdateListener.onUpdate(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    /**
     * This stub's body is empty, so the flag changes nothing; in LiteOrm it switches the library's
     * SQL logging on or off.
     */
    public void setDebugged(boolean debugged) {
    }

    /**
     * This stub always inserts a new row and writes the new row id into the entity's id field,
     * even when the entity already has an id. LiteOrm's save instead inserts or replaces the row
     * that has that key.
     */
    public synchronized long save(Object entity) {
        long rowId = table(entity.getClass()).insert(entity.getClass().getSimpleName(), null, values(entity));
        try {
            Field key = entity.getClass().getDeclaredField(KEY);
            key.setAccessible(true);
            key.setLong(entity, rowId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rowId;
    }

    public synchronized int update(Object entity) {
        return table(entity.getClass()).update(entity.getClass().getSimpleName(), values(entity),
                KEY + "=?", new String[]{String.valueOf(keyOf(entity))});
    }

    public synchronized int delete(Object entity) {
        return table(entity.getClass()).delete(entity.getClass().getSimpleName(), KEY + "=?",
                new String[]{String.valueOf(keyOf(entity))});
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> claxx = builder.getQueryClass();
        String where = builder.getWhereColumn() == null ? null : builder.getWhereColumn() + "=?";
        String[] args = where == null ? null : new String[]{String.valueOf(builder.getWhereValue())};
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = table(claxx).query(claxx.getSimpleName(), null, where, args, null, null, KEY)) {
            while (cursor.moveToNext()) {
                T entity = claxx.getDeclaredConstructor().newInstance();
                for (Field field : fields(claxx)) {
                    int index = cursor.getColumnIndex(field.getName());
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (type == long.class) {
                        field.setLong(entity, cursor.getLong(index));
                    } else if (type == int.class) {
                        field.setInt(entity, cursor.getInt(index));
                    } else if (type == float.class) {
                        field.setFloat(entity, cursor.getFloat(index));
                    } else if (type == boolean.class) {
                        field.setBoolean(entity, cursor.getInt(index) != 0);
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * Closes and removes the whole database file.
     */
    public synchronized boolean deleteDatabase() {
        helper.close();
        tables.clear();
        return config.context.deleteDatabase(config.dbName);
    }

    private SQLiteDatabase table(Class<?> claxx) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(claxx.getName())) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + claxx.getSimpleName()
                    + " (" + KEY + " INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(claxx)) {
                if (!field.getName().equals(KEY)) {
                    sql.append(", ").append(field.getName())
                            .append(field.getType() == String.class ? " TEXT" : field.getType() == float.class ? " REAL" : " INTEGER");
                }
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    private static List<Field> fields(Class<?> claxx) {
        List<Field> list = new ArrayList<>();
        for (Field field : claxx.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static long keyOf(Object entity) {
        try {
            Field key = entity.getClass().getDeclaredField(KEY);
            key.setAccessible(true);
            return key.getLong(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass())) {
                if (field.getName().equals(KEY)) {
                    continue;
                }
                Object value = field.get(entity);
                if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(field.getName(), value == null ? null : String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
