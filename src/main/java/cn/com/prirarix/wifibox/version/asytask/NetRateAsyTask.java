/*
 * Builds a request URL from Property.getWifimUrl() plus a path given by the caller, then parses
 * the reply as a JSON object and routes it by status_code. Zero goes to dealSuccess; any other
 * value shows status_msg in a toast and then goes to dealFailure. Both hooks are empty, so a
 * result is only acted on where they are overridden. A loading dialog can be built whose
 * cancellation cancels the task, and it is dismissed before a reply or a null reply is handled.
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
 * 获取网络速率
 */
public class NetRateAsyTask extends AbstractAsyncSender<Void> {

    private Context context;

    private Dialog mDialog;

    public NetRateAsyTask(String url, Context context) {
        super(context, Property.getWifimUrl() + url, true);
        this.context = context;
    }

    private Dialog get(String msg) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // The layout is set after show() because an AlertDialog builds its own content when it is
        // first shown, and that would replace a layout set earlier.
        dialog.setContentView(R.layout.loading_process_dialog_color);
        // 提示内容
        if (TextUtils.isEmpty(msg)) {
            msg = context.getString(R.string.progress);
        }
        ((TextView) dialog.findViewById(R.id.loading_text)).setText(msg);
        dialog.setCancelable(true);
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
        // The first execute argument must be a String. It is cast and passed to the parent's
        // String version, so an empty argument list or an argument of another type throws.
        return super.doInBackground((String) objects[0]);
    }

    @Override
    protected void dealwithResponse(String result) {
        System.out.println("NetRateAsyTask result   "+result);
        dimisDialog();
        JSONObject jsonObject = (JSONObject) JSONObject.parse(result);
        // fastjson's getIntValue returns 0 when the key is missing, so a reply without status_code
        // is treated as a success.
        int status_code = jsonObject.getIntValue("status_code");
        if (status_code == 0) {
            dealSuccess(jsonObject);
        } else {
            String status_msg = jsonObject.getString("status_msg");
            Toast.makeText(context, status_msg, Toast.LENGTH_SHORT).show();
            dealFailure();
        }
    }

    private DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            NetRateAsyTask.this.cancel(true);
        }
    };

    protected void dealSuccess(JSONObject jsonObject) {
    }

    protected void dealFailure(){
    }

}
