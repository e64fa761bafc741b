// Stand-in for the LitePal ORM (not served by Maven Central): the storage engine under LitePal and LitePalSupport, over android.database.sqlite.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Maps each model class to a table named after the class's simple name. Every field of a supported
 * type (numbers, boolean, char, String, Date, byte[]) is a column named after the field; static
 * and transient fields are left out. A field named "id" or "_id" of an integral type mirrors the
 * primary key column "id". Tables are created on first use and get columns added when a model
 * gains fields. Values always travel as bound parameters.
 */
public final class DataHandler {
    /**
     * The database name is fixed here, while LitePal reads the name and version from the app's
     * litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    private static final Object LOCK = new Object();
    private static final Map<Class<?>, Table> TABLES = new HashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "litepal-async");
        t.setDaemon(true);
        return t;
    });
    private static Context context;
    private static SQLiteOpenHelper helper;

    private DataHandler() {
    }

    /** A new application context (a new app instance) reopens the database through it. */
    public static void init(Context ctx) {
        synchronized (LOCK) {
            Context app = ctx.getApplicationContext();
            if (app == null) app = ctx;
            if (app != context && helper != null) {
                helper.close();
                helper = null;
                TABLES.clear();
            }
            context = app;
        }
    }

    /** Runs database work off the calling thread, one task after another. */
    public static void runAsync(Runnable task) {
        ASYNC.execute(task);
    }

    public static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static SQLiteDatabase db() {
        synchronized (LOCK) {
            if (helper == null) {
                if (context == null) {
                    throw new IllegalStateException("LitePal.initialize(Context) has not been called");
                }
                // Version 1 with empty onCreate and onUpgrade means this stub never runs a
                // version-based upgrade. LitePal creates the tables listed in litepal.xml and
                // upgrades them when that file's version rises.
                helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
            return helper.getWritableDatabase();
        }
    }

    // ---- table description ----

    private enum Kind { INT, LONG, SHORT, BYTE, BOOL, FLOAT, DOUBLE, STRING, CHAR, DATE, BLOB }

    static final class Table {
        final String name;
        Field idField;
        final List<Field> fields = new ArrayList<>();
        final List<Kind> kinds = new ArrayList<>();

        Table(String name) {
            this.name = name;
        }
    }

    private static Kind kindOf(Class<?> t) {
        if (t == int.class || t == Integer.class) return Kind.INT;
        if (t == long.class || t == Long.class) return Kind.LONG;
        if (t == short.class || t == Short.class) return Kind.SHORT;
        if (t == byte.class || t == Byte.class) return Kind.BYTE;
        if (t == boolean.class || t == Boolean.class) return Kind.BOOL;
        if (t == float.class || t == Float.class) return Kind.FLOAT;
        if (t == double.class || t == Double.class) return Kind.DOUBLE;
        if (t == String.class) return Kind.STRING;
        if (t == char.class || t == Character.class) return Kind.CHAR;
        if (t == Date.class) return Kind.DATE;
        if (t == byte[].class) return Kind.BLOB;
        return null;
    }

    private static String sqlType(Kind k) {
        switch (k) {
            case FLOAT:
            case DOUBLE:
                return "real";
            case STRING:
            case CHAR:
                return "text";
            case BLOB:
                return "blob";
            default:
                return "integer";
        }
    }

    private static boolean isIdField(Field f) {
        String n = f.getName();
        Class<?> t = f.getType();
        return ("id".equalsIgnoreCase(n) || "_id".equalsIgnoreCase(n))
                && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
    }

    /**
     * Any class passed in gets a table on first use, whereas LitePal only maps the classes listed
     * in litepal.xml.
     */
    static Table table(Class<?> cls) {
        synchronized (LOCK) {
            Table t = TABLES.get(cls);
            if (t != null) {
                return t;
            }
            t = new Table(cls.getSimpleName());
            // Subclass fields first, then inherited ones, stopping at LitePalSupport.
            for (Class<?> c = cls; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                        continue;
                    }
                    Kind k = kindOf(f.getType());
                    if (k == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    if (isIdField(f)) {
                        if (t.idField == null) t.idField = f;
                        continue;
                    }
                    t.fields.add(f);
                    t.kinds.add(k);
                }
            }
            createOrExtend(t);
            TABLES.put(cls, t);
            return t;
        }
    }

    private static String q(String identifier) {
        return "\"" + identifier + "\"";
    }

    private static void createOrExtend(Table t) {
        SQLiteDatabase db = db();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name))
                .append(" (id integer primary key autoincrement");
        for (int i = 0; i < t.fields.size(); i++) {
            Field f = t.fields.get(i);
            sql.append(", ").append(q(f.getName())).append(' ').append(sqlType(t.kinds.get(i)));
            Column col = f.getAnnotation(Column.class);
            if (col != null && col.unique()) {
                sql.append(" UNIQUE");
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());

        // A table made by an older model lacks the newer fields' columns.
        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + q(t.name) + ")", null);
        try {
            int nameIdx = c.getColumnIndex("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIdx).toLowerCase(Locale.US));
            }
        } finally {
            c.close();
        }
        // Columns are only ever added here, so a field removed from a model keeps its column and a
        // field whose type changed keeps the old column type. LitePal drops and alters columns
        // when it upgrades.
        for (int i = 0; i < t.fields.size(); i++) {
            String col = t.fields.get(i).getName();
            if (!existing.contains(col.toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE " + q(t.name) + " ADD COLUMN " + q(col) + " " + sqlType(t.kinds.get(i)));
            }
        }
    }

    // ---- objects <-> rows ----

    /** Makes a model with its no-argument constructor, or else the one with the fewest parameters fed default values. */
    static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<?> best = null;
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                if (best == null || c.getParameterTypes().length < best.getParameterTypes().length) {
                    best = c;
                }
            }
            if (best == null) {
                throw new IllegalStateException("no constructor in " + cls.getName());
            }
            best.setAccessible(true);
            Class<?>[] types = best.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = defaultOf(types[i]);
            }
            return cls.cast(best.newInstance(args));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }

    private static Object defaultOf(Class<?> t) {
        if (!t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == char.class) return '\0';
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        return 0;
    }

    private static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues cv, String col, Kind k, Object v) {
        if (v == null) {
            cv.putNull(col);
            return;
        }
        switch (k) {
            case INT: cv.put(col, (Integer) v); break;
            case LONG: cv.put(col, (Long) v); break;
            case SHORT: cv.put(col, (Short) v); break;
            case BYTE: cv.put(col, (Byte) v); break;
            case BOOL: cv.put(col, ((Boolean) v) ? 1 : 0); break;
            case FLOAT: cv.put(col, (Float) v); break;
            case DOUBLE: cv.put(col, (Double) v); break;
            case STRING: cv.put(col, (String) v); break;
            case CHAR: cv.put(col, String.valueOf(v)); break;
            case DATE: cv.put(col, ((Date) v).getTime()); break;
            case BLOB: cv.put(col, (byte[]) v); break;
        }
    }

    /**
     * Values of the object's columns. With skipDefaults, a field whose value reads the same as in
     * a freshly made model is left out (that is how an update by id treats fields).
     */
    static ContentValues values(Object obj, Table t, boolean skipDefaults) {
        ContentValues cv = new ContentValues();
        Object empty = skipDefaults ? newInstance(obj.getClass()) : null;
        for (int i = 0; i < t.fields.size(); i++) {
            Field f = t.fields.get(i);
            Object v = get(f, obj);
            if (skipDefaults) {
                Object d = get(f, empty);
                boolean same = (v == null || d == null) ? v == d
                        : (v instanceof byte[] && d instanceof byte[]) ? Arrays.equals((byte[]) v, (byte[]) d)
                        : v.toString().equals(d.toString());
                if (same) continue;
            }
            put(cv, f.getName(), t.kinds.get(i), v);
        }
        return cv;
    }

    private static void setId(Table t, Object obj, long id) {
        if (t.idField == null) return;
        try {
            Class<?> type = t.idField.getType();
            if (type == int.class || type == Integer.class) {
                t.idField.set(obj, (int) id);
            } else {
                t.idField.set(obj, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T fromRow(Class<T> cls, Table t, Cursor c, Map<String, Integer> index) {
        T obj = newInstance(cls);
        try {
            for (int i = 0; i < t.fields.size(); i++) {
                Field f = t.fields.get(i);
                Integer idx = index.get(f.getName().toLowerCase(Locale.US));
                if (idx == null) continue;
                if (c.isNull(idx)) {
                    if (!f.getType().isPrimitive()) f.set(obj, null);
                    continue;
                }
                switch (t.kinds.get(i)) {
                    case INT: f.set(obj, c.getInt(idx)); break;
                    case LONG: f.set(obj, c.getLong(idx)); break;
                    case SHORT: f.set(obj, c.getShort(idx)); break;
                    case BYTE: f.set(obj, (byte) c.getInt(idx)); break;
                    case BOOL: f.set(obj, c.getInt(idx) != 0); break;
                    case FLOAT: f.set(obj, c.getFloat(idx)); break;
                    case DOUBLE: f.set(obj, c.getDouble(idx)); break;
                    case STRING: f.set(obj, c.getString(idx)); break;
                    case CHAR: {
                        String s = c.getString(idx);
                        if (s.length() > 0) f.set(obj, s.charAt(0));
                        break;
                    }
                    case DATE: f.set(obj, new Date(c.getLong(idx))); break;
                    case BLOB: f.set(obj, c.getBlob(idx)); break;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        long id = c.getLong(index.get("id"));
        setId(t, obj, id);
        if (obj instanceof LitePalSupport) {
            ((LitePalSupport) obj).baseObjId = id;
        }
        return obj;
    }

    // ---- operations ----

    private static String where(String[] conditions) {
        return (conditions == null || conditions.length == 0) ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static <T> List<T> find(Class<T> cls, String[] conditions, String orderBy, String limit) {
        synchronized (LOCK) {
            Table t = table(cls);
            Cursor c = db().query(q(t.name), null, where(conditions), args(conditions), null, null, orderBy, limit);
            List<T> list = new ArrayList<>();
            try {
                Map<String, Integer> index = new HashMap<>();
                String[] names = c.getColumnNames();
                for (int i = 0; i < names.length; i++) {
                    index.put(names[i].toLowerCase(Locale.US), i);
                }
                while (c.moveToNext()) {
                    list.add(fromRow(cls, t, c, index));
                }
            } finally {
                c.close();
            }
            return list;
        }
    }

    public static int count(Class<?> cls, String[] conditions) {
        synchronized (LOCK) {
            Table t = table(cls);
            String w = where(conditions);
            Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + q(t.name) + (w == null ? "" : " WHERE " + w), args(conditions));
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }

    public static int update(Class<?> cls, ContentValues values, String[] conditions) {
        synchronized (LOCK) {
            if (values.size() == 0) return 0;
            return db().update(q(table(cls).name), values, where(conditions), args(conditions));
        }
    }

    public static int delete(Class<?> cls, String[] conditions) {
        synchronized (LOCK) {
            return db().delete(q(table(cls).name), where(conditions), args(conditions));
        }
    }

    /** Inserts the object as a new row, or rewrites all its columns when it is already saved. */
    static boolean save(LitePalSupport obj) {
        synchronized (LOCK) {
            try {
                Table t = table(obj.getClass());
                ContentValues cv = values(obj, t, false);
                if (obj.baseObjId > 0) {
                    db().update(q(t.name), cv, "id = ?", new String[]{String.valueOf(obj.baseObjId)});
                    return true;
                }
                long id = db().insertOrThrow(q(t.name), null, cv);
                if (id <= 0) return false;
                obj.baseObjId = id;
                setId(t, obj, id);
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    static int updateById(LitePalSupport obj, long id) {
        synchronized (LOCK) {
            Table t = table(obj.getClass());
            return update(obj.getClass(), values(obj, t, true), new String[]{"id = ?", String.valueOf(id)});
        }
    }

    /** Runs the work as one transaction; any exception rolls it back and gives false. */
    static boolean inTransaction(java.util.concurrent.Callable<Boolean> work) {
        synchronized (LOCK) {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                boolean ok = work.call();
                if (ok) db.setTransactionSuccessful();
                return ok;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
            }
        }
    }
}
