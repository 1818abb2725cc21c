/*
 * Offers two static helpers. One is a quit confirmation built on the support-library AlertDialog,
 * whose OK button closes the dialog and finishes the given activity while Cancel only closes it.
 * The other is a dp-to-pixel conversion handed to CommonUtil.
 */
package cn.com.prirarix.wifibox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;

/**
 * Small UI helpers.
 */
public class Util {

    /**
     * Asks before leaving: OK finishes the activity, Cancel keeps it.
     */
    public static void dialogExit(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.notify);
        builder.setMessage(activity.getString(R.string.sure_to_quit));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // finish only marks the activity to close; the dismissal just before it removes
                // the dialog from the window first.
                activity.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static int dip2px(Context context, float dpValue) {
        // Returns exactly what CommonUtil.dip2px returns; no rounding or clamping happens here.
        return CommonUtil.dip2px(context, dpValue);
    }
}
