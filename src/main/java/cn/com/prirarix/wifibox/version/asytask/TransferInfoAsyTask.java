/*
 * Sends a request to the fixed path wmg/user/getLatestAppAn under Property.getWifimUrl(), parses
 * the reply as a JSON object and routes it by status_code to the empty dealSuccess or dealFailure
 * hooks. The isShow flag is passed to the parent and also decides whether a failure's status_msg
 * appears in a toast. When it is false, a failed check is silent apart from dealFailure. A
 * non-cancelable loading dialog can be built, and it is dismissed before any reply or null reply
 * is handled.
 */
package cn.com.prirarix.wifibox.version.asytask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.version.Property;

import com.alibaba.fastjson.JSONObject;

/**
 * 检测是否版本更新
 */
public class TransferInfoAsyTask extends AbstractAsyncSender<Void> {

    private Context context;

    private Dialog mDialog;

    /**
     * Because the field is static final, the base URL is read from Property only once, when the
     * class is initialised, so later changes to it are not seen by new tasks.
     */
    private static final String url = Property.getWifimUrl() + "wmg/user/getLatestAppAn";

    private boolean mIsShow =false;

    public TransferInfoAsyTask(Context context,boolean isShow) {
        super(context, url, isShow);
        this.context = context;
        this.mIsShow =isShow;
    }

    private Dialog get(String msg) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setContentView(R.layout.loading_process_dialog_color);
        // 提示内容
        if (TextUtils.isEmpty(msg)) {
            msg = context.getString(R.string.progress);
        }
        ((TextView) dialog.findViewById(R.id.loading_text)).setText(msg);
        // Unlike the rate task's dialog, this one cannot be dismissed with the back key, so
        // cancel_listener runs only if the dialog is cancelled in code.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(cancel_listener);
        return dialog;
    }

    private void showDialog() {
        mDialog = get(context.getString(R.string.loading));
        mDialog.setOnCancelListener(cancel_listener);
        mDialog.show();
    }

    private void dimisDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void dealwithResposeNull() {
        dimisDialog();
        super.dealwithResposeNull();
    }

    @Override
    protected String doInBackground(Object... objects) {
        return super.doInBackground((String) objects[0]);
    }

    @Override
    protected void dealwithResponse(String result) {
        dimisDialog();
        JSONObject jsonObject = (JSONObject) JSONObject.parse(result);
        int status_code = jsonObject.getIntValue("status_code");
        if (status_code == 0) {
            dealSuccess(jsonObject);
        } else {
            // With isShow false the error message is dropped, but dealFailure still runs so the
            // failure is still reported through the hook.
            if (mIsShow){
                String status_msg = jsonObject.getString("status_msg");
                Toast.makeText(context, status_msg, Toast.LENGTH_SHORT).show();
            }
            dealFailure();
        }
    }

    private DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            TransferInfoAsyTask.this.cancel(true);
        }
    };

    protected void dealSuccess(JSONObject jsonObject) {
    }

    protected void dealFailure() {
    }

}
