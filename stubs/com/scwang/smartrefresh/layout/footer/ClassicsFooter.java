// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), written from the app's calls only.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * A line of text shown at the bottom of the layout while more is loading.
 */
public class ClassicsFooter extends TextView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        setTextColor(Color.parseColor("#5C5C5C"));
        setText("Loading...");
    }

    @Override
    public View getView() {
        return this;
    }
}
