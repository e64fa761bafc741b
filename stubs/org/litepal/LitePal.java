// Stand-in for the LitePal ORM (not served by Maven Central): static entry point; rows live in the app's "litepal.db" SQLite database.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.DataHandler;
import org.litepal.crud.async.UpdateOrDeleteExecutor;

import java.util.List;

public class LitePal {

    /** Must run before any other call, normally in Application.onCreate. */
    public static void initialize(Context context) {
        DataHandler.init(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static int count(Class<?> modelClass) {
        return DataHandler.count(modelClass, null);
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return DataHandler.count(modelClass, conditions) > 0;
    }

    /** The row with this id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = DataHandler.find(modelClass, new String[]{"id = ?", String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** All rows, or only those with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return DataHandler.find(modelClass, null, null, null);
        }
        StringBuilder where = new StringBuilder("id in (");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = where.append(')').toString();
        return DataHandler.find(modelClass, conditions, null, null);
    }

    /** Returns the rows removed. */
    public static int delete(Class<?> modelClass, long id) {
        return DataHandler.delete(modelClass, new String[]{"id = ?", String.valueOf(id)});
    }

    public static UpdateOrDeleteExecutor deleteAllAsync(final Class<?> modelClass, final String... conditions) {
        return new UpdateOrDeleteExecutor(() -> DataHandler.delete(modelClass, conditions));
    }

    /** Sets the given columns on every row matching the conditions; returns the rows changed. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return DataHandler.update(modelClass, values, conditions);
    }
}
