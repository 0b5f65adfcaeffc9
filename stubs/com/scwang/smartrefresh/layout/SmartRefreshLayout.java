// Stand-in for SmartRefreshLayout v1's SmartRefreshLayout (v1 is not served by any registry):
// the served v2 kernel's layout under the v1 name. Refresh, load-more and their listeners are
// the kernel's; the v1 listeners are kernel listeners. v1 came with a header of its own and the
// kernel has none, so a spinning ProgressBar is the header unless the layout names another.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshHeader(new RefreshHeaderWrapper(new ProgressBar(context)));
    }
}
