/*
 * Requests a list from a path under Property.getWifimUrl() through AbstractAsyncSender, passing
 * false to the base constructor. On status_code 0 it hands the parsed JSONObject to dealSuccess.
 * Otherwise it always toasts the server's status_msg and calls dealFailure. A custom loading
 * dialog can be built and cancelled, but onPreExecute does not show it.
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

public class GetProductListAsyTask extends AbstractAsyncSender<Void>
{
    private Context context;

    private Dialog mDialog;

    /**
     * Cancelling the loading dialog cancels this task.
     */
    private DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener()
    {

        @Override
        public void onCancel(DialogInterface dialog)
        {
            GetProductListAsyTask.this.cancel(true);
        }
    };

    public GetProductListAsyTask(String url, Context context)
    {
        // The url argument is a path appended to Property.getWifimUrl().
        super(context, Property.getWifimUrl() + url, false);
        this.context = context;
    }

    /**
     * Shows the dialog before setting the custom layout, so that loading_text can be found and
     * filled; the dialog stays cancelable.
     */
    private Dialog get(String s)
    {
        Dialog myDialogs = new AlertDialog.Builder(context).create();

        myDialogs.show();
        myDialogs.setContentView(R.layout.loading_process_dialog_color);
        if (TextUtils.isEmpty(s))
        {
            s = context.getString(R.string.progress);
        }
        TextView prompt = (TextView) myDialogs.findViewById(R.id.loading_text);
        prompt.setText(s);
        myDialogs.setCancelable(true);
        myDialogs.setOnCancelListener(cancel_listener);
        return myDialogs;
    }

    private void showDialog()
    {
        mDialog = get(context.getString(R.string.loading));
        mDialog.setOnCancelListener(cancel_listener);
        mDialog.show();
    }

    private void dimisDialog()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute()
    {
        // No dialog is shown here, so mDialog stays null and dimisDialog has nothing to close
        // unless showDialog was called.
        super.onPreExecute();
    }

    @Override
    protected void dealwithResposeNull()
    {
        this.dimisDialog();
        super.dealwithResposeNull();
    }

    /**
     * 重写dealwithResponse
     */
    @Override
    protected void dealwithResponse(String result)
    {
        System.out.println("NetRateAsyTask result   " + result);
        this.dimisDialog();
        JSONObject obj = new JSONObject();
        obj = (JSONObject) JSONObject.parse(result);
        // A missing status_code gives 0 and is passed on as success.
        int i = obj.getIntValue("status_code");
        if (i == 0)
        {
            // Subclasses receive the parsed object, not the raw string.
            dealSuccess(obj);
        }
        else
        {
            String status_msg = obj.getString("status_msg");
            // The server's message is toasted on every failure, because this task has no flag to
            // suppress it.
            Toast.makeText(context, status_msg, Toast.LENGTH_SHORT).show();
            dealFailure();
        }
    }

    /**
     * 获取列表失败
     */
    protected void dealFailure()
    {

    }

    /**
     * 获取列表成功
     */
    protected void dealSuccess(JSONObject object)
    {
    }

    @Override
    protected String doInBackground(Object... params)
    {
        // The first execute argument is cast to String and sent as the request.
        String s = (String) params[0];
        return super.doInBackground(s);
    }
}
