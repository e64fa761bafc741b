// Stand-in for the LitePal ORM (not served by Maven Central): a query built from where/order, run by find/findFirst/count.
package org.litepal;

import org.litepal.crud.DataHandler;

import java.util.List;

/**
 * conditions[0] is the WHERE clause with ? placeholders, the other entries are its bound values.
 */
public class FluentQuery {
    String[] conditions;
    String orderBy;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** An ORDER BY clause such as "modifyTime desc". */
    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataHandler.find(modelClass, conditions, orderBy, null);
    }

    /** The first row in the query's order, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataHandler.find(modelClass, conditions, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        return DataHandler.count(modelClass, conditions);
    }
}
