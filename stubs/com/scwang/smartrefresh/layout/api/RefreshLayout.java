// Stand-in for SmartRefreshLayout v1's RefreshLayout (v1 is not served by any registry): the
// served v2 kernel's RefreshLayout under the v1 name.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
