package cn.com.prirarix.wifibox.signal5g.viewGroup;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.prirarix.wifibox.customview.CommonAddressWrapLayout;

/**
 * Flow layout for the signal metric buttons: children fill a row and wrap to the next one
 * (the wrapping of CommonAddressWrapLayout).
 */
public class WarpLinearLayout extends CommonAddressWrapLayout {

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
