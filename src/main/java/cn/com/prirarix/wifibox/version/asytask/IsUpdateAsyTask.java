/*
 * Checks for a newer app release through AbstractAsyncSender. The stable or beta endpoint is
 * chosen at construction from CheckVersionData.readData. When is_show is true, a loading dialog
 * that cannot be cancelled is shown, and a failure reply is toasted. A zero status_code hands the
 * parsed JSONObject to dealSuccess, and any other value calls dealFailure.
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
import cn.com.prirarix.wifibox.datakeep.CheckVersionData;
import cn.com.prirarix.wifibox.version.Property;

import com.alibaba.fastjson.JSONObject;

public class IsUpdateAsyTask extends AbstractAsyncSender<Void>
{
    private Context context;

    private Dialog mDialog;

    private boolean mIsShow = false;

    /**
     * Kept for parity with the other tasks, but the dialog is set not cancelable, so the back key
     * will not fire this listener.
     */
    private DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener()
    {

        @Override
        public void onCancel(DialogInterface dialog)
        {
            IsUpdateAsyTask.this.cancel(true);
        }
    };

    /**
     * Both addresses are fixed when the class loads, from the base returned by
     * Property.getWifimUrl() at that time.
     */
    private static final String url = Property.getWifimUrl() + "wmg/user/getLatestAppAn";

    private static final String urlBeta = Property.getWifimUrl() + "wmg/user/getLatestBetaAppAn";

    public IsUpdateAsyTask(Context context, boolean is_show)
    {
        // The endpoint is fixed per instance: when readData returns true the beta address is used,
        // otherwise the stable one.
        super(context, CheckVersionData.readData(context) ? urlBeta : url, is_show);
        this.context = context;
        mIsShow = is_show;
    }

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
        // Not cancelable, so the user cannot dismiss the check while it runs.
        myDialogs.setCancelable(false);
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
        // The dialog is created only for visible checks, so background checks run with no UI until
        // a hook reacts.
        if (mIsShow)
        {
            this.showDialog();
        }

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
        this.dimisDialog();
        JSONObject obj = (JSONObject) JSONObject.parse(result);
        // A reply without status_code reads as 0 and reaches dealSuccess.
        int i = obj.getIntValue("status_code");
        if (i == 0)
        {
            dealSuccess(obj);
        }
        else
        {
            // A background check with is_show false still calls dealFailure, but it shows no
            // toast.
            if (mIsShow)
            {
                String status_msg = obj.getString("status_msg");
                Toast.makeText(context, status_msg, Toast.LENGTH_SHORT).show();

            }
            dealFailure();
        }
    }

    /**
     * 获取是否要更新失败
     */
    protected void dealFailure()
    {

    }

    /**
     * 获取是否要更新成功
     */
    protected void dealSuccess(JSONObject result)
    {
    }

    @Override
    protected String doInBackground(Object... params)
    {
        // params[0] must be a String; it becomes the request the base class sends.
        String s = (String) params[0];
        System.out.println();
        return super.doInBackground(s);
    }

}
