// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), written from the app's calls only.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * The view shown at the bottom while more is loading.
 */
public interface RefreshFooter {

    View getView();
}
