// Stand-in for the LitePal ORM (not served by Maven Central): the older static entry point, kept for callers that still use it.
package org.litepal.crud;

import org.litepal.FluentQuery;

public class DataSupport extends LitePalSupport {

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }
}
