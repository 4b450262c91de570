// Stand-in for LitePal, which no registry serves: a model class's objects are rows of a table named
// after the class, with a column per field (its own and inherited: numbers, booleans, text, dates),
// made on first use. Conditions are a clause with `?` placeholders followed by their values.
package org.litepal.crud;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    /** The row this object was saved in; 0 until saved. */
    private long baseObjId;

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        synchronized (DataSupport.class) {
            String table = table(modelClass);
            return DatabaseUtils.queryNumEntries(LitePal.getDatabase(), table, clause(conditions), args(conditions)) > 0;
        }
    }

    /** Deletes the rows that meet the conditions (all rows without any); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (DataSupport.class) {
            String table = table(modelClass);
            return LitePal.getDatabase().delete(table, clause(conditions), args(conditions));
        }
    }

    /** Adds this object as a row, or rewrites its row when it was saved before; false on failure. */
    public boolean save() {
        synchronized (DataSupport.class) {
            String table = table(getClass());
            List<Field> columns = columns(getClass());
            StringBuilder sql = new StringBuilder();
            if (baseObjId == 0) {
                StringBuilder values = new StringBuilder();
                for (Field f : columns) {
                    sql.append(sql.length() == 0 ? "" : ",").append('"').append(f.getName()).append('"');
                    values.append(values.length() == 0 ? "?" : ",?");
                }
                sql.insert(0, "INSERT INTO " + table + " (").append(") VALUES (").append(values).append(')');
            } else {
                for (Field f : columns) {
                    sql.append(sql.length() == 0 ? "" : ",").append('"').append(f.getName()).append("\"=?");
                }
                sql.insert(0, "UPDATE " + table + " SET ").append(" WHERE _id=").append(baseObjId);
            }
            try {
                SQLiteStatement statement = LitePal.getDatabase().compileStatement(sql.toString());
                for (int i = 0; i < columns.size(); i++) {
                    bind(statement, i + 1, columns.get(i).get(this));
                }
                if (baseObjId == 0) {
                    long row = statement.executeInsert();
                    if (row == -1) {
                        return false;
                    }
                    baseObjId = row;
                    return true;
                }
                return statement.executeUpdateDelete() == 1;
            } catch (SQLException | IllegalAccessException e) {
                return false;
            }
        }
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions) {
        synchronized (DataSupport.class) {
            String table = table(modelClass);
            List<Field> columns = columns(modelClass);
            List<T> items = new ArrayList<>();
            try (Cursor cursor = LitePal.getDatabase().query(table, null, clause(conditions), args(conditions),
                    null, null, "_id")) {
                while (cursor.moveToNext()) {
                    T item = modelClass.getDeclaredConstructor().newInstance();
                    for (Field f : columns) {
                        read(cursor, cursor.getColumnIndexOrThrow(f.getName()), f, item);
                    }
                    if (item instanceof DataSupport) {
                        ((DataSupport) item).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    }
                    items.add(item);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't make a " + modelClass.getName(), e);
            }
            return items;
        }
    }

    /** The quoted name of the class's table, made first when missing. */
    private static String table(Class<?> modelClass) {
        String table = '"' + modelClass.getSimpleName() + '"';
        // The key column here is _id, and a model field named id becomes a plain column holding
        // whatever the object carried, never the row number. LitePal instead keys its tables on an
        // id column and sets a model's id field to the row it saved.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(modelClass)) {
            Class<?> t = f.getType();
            String type = t == String.class || t == char.class || t == Character.class ? "TEXT"
                    : t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL"
                    : "INTEGER";
            sql.append(",\"").append(f.getName()).append("\" ").append(type);
        }
        LitePal.getDatabase().execSQL(sql.append(')').toString());
        return table;
    }

    /** The fields kept as columns: not static or transient, of a stored type, subclass first. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || !stored(f.getType()) || f.getName().equals("_id") || !names.add(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static boolean stored(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Date.class || t == Integer.class || t == Long.class
                || t == Short.class || t == Byte.class || t == Boolean.class || t == Float.class
                || t == Double.class || t == Character.class;
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof String || value instanceof Character) {
            statement.bindString(index, value.toString());
        } else if (value instanceof Float || value instanceof Double) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            statement.bindLong(index, ((Date) value).getTime());
        } else {
            statement.bindLong(index, ((Number) value).longValue());
        }
    }

    private static void read(Cursor cursor, int index, Field f, Object item) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                f.set(item, null);
            }
        } else if (t == String.class) {
            f.set(item, cursor.getString(index));
        } else if (t == char.class || t == Character.class) {
            f.set(item, cursor.getString(index).charAt(0));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(item, cursor.getLong(index) != 0);
        } else if (t == double.class || t == Double.class) {
            f.set(item, cursor.getDouble(index));
        } else if (t == float.class || t == Float.class) {
            f.set(item, cursor.getFloat(index));
        } else if (t == long.class || t == Long.class) {
            f.set(item, cursor.getLong(index));
        } else if (t == int.class || t == Integer.class) {
            f.set(item, cursor.getInt(index));
        } else if (t == short.class || t == Short.class) {
            f.set(item, cursor.getShort(index));
        } else if (t == byte.class || t == Byte.class) {
            f.set(item, (byte) cursor.getInt(index));
        } else if (t == Date.class) {
            f.set(item, new Date(cursor.getLong(index)));
        }
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
