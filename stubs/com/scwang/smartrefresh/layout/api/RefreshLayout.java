// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): the refresh layout as seen by its listeners.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Ends the refresh after delayed milliseconds; the header slides back. */
    RefreshLayout finishRefresh(int delayed);
}
