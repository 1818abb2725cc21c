/*
 * Posts to a path under Property.getWifimUrl() through AbstractAsyncPostSender. Before the base
 * class sends the request body, it compresses and encrypts it with CommonUtil.compressAndEncrpMsg.
 * Parsing the reply follows the usual status_code rule, with an optional dialog and toasts. The
 * default hooks only write log lines. A null reply calls the dealwithNull hook and closes the
 * dialog, and it does not call the base class's null handling.
 */
package cn.com.prirarix.wifibox.version.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.version.Property;

import com.alibaba.fastjson.JSONObject;

public class CooperationPostAsyTask extends AbstractAsyncPostSender<Void>
{

    private final String TAG = CooperationPostAsyTask.class.getName();
    private Context context;
    private boolean mIsShow = false;


    /**
     * Cancelling the dialog cancels this task.
     */
    private DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener()
    {

        @Override
        public void onCancel(DialogInterface dialog)
        {
            Log.d(TAG, "onCancel");
            CooperationPostAsyTask.this.cancel(true);
        }
    };


    /**
     * Only this constructor exists, so the inherited format-error flag is never set by this class.
     */
    public CooperationPostAsyTask(String url, Context context, boolean is_show)
    {
        super(context, Property.getWifimUrl() + url, is_show);
        this.context = context;
        this.mIsShow = is_show;
    }

    /**
     * Returns an unshown, cancelable ProgressDialog; an empty message falls back to
     * R.string.progress.
     */
    private ProgressDialog get(String s)
    {
        ProgressDialog progressDialog = new ProgressDialog(context);
        if (TextUtils.isEmpty(s))
        {
            s = context.getString(R.string.progress);
        }

        progressDialog.setMessage(s);
        progressDialog.setCancelable(true);
        return progressDialog;
    }


    /**
     * The dialog is created and stored in the inherited mDialog only when is_show is true.
     */
    private void showDialog()
    {
        if (mIsShow)
        {
            mDialog = get(context.getString(R.string.connect_sever));
            mDialog.setOnCancelListener(cancel_listener);
            mDialog.show();
        }
    }

    /**
     * Tolerates a missing or already hidden dialog.
     */
    private void dimissDialog()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute()
    {
        showDialog();
        super.onPreExecute();
    }


    @Override
    protected void dealwithResponse(String response)
    {
        dimissDialog();
        try
        {
            JSONObject resObj = JSONObject.parseObject(response);
            // getIntValue gives 0 when the key is absent, so such replies are treated as success.
            int statusCode = resObj.getIntValue("status_code");
            String statusMsg = resObj.getString("status_msg");
            if (statusCode == 0)
            {
                dealSuccess(response);
                // A success toast appears only for a status_msg that is non-null and not blank
                // after trim.
                if (mIsShow && !TextUtils.isEmpty(statusMsg) && !TextUtils.isEmpty(statusMsg.trim()))
                {
                    Toast.makeText(this.context, statusMsg, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                if (mIsShow)
                {
                    Toast.makeText(this.context, statusMsg, Toast.LENGTH_SHORT).show();
                }
                dealFailure(response);
            }

        }
        catch (Exception e)
        {
            // For text that cannot be parsed, the caught exception's message is logged. The toast
            // and dealFailure, or dealSuccess when the inherited flag is true, then follow the
            // same rules as the other senders.
            Log.e(TAG, "parse error " + e.getMessage());
            if (mIsShow && !mIsShowDiffFormatError)
            {
                Toast.makeText(this.context, this.context.getString(R.string.analyze_data), Toast.LENGTH_SHORT).show();
            }
            else if (mIsShowDiffFormatError)
            {
                dealSuccess(response);
                return;
            }
            dealFailure(response);
        }
    }

    /**
     * The default hooks log the runtime class name under the "QQ" tag, which shows which subclass
     * received the result.
     */
    protected void dealSuccess(String response)
    {
        Log.d("QQ", "dealSuccess " + getClass().toString());
    }

    protected void dealFailure(String response)
    {
        Log.d("QQ", "dealFailure " + getClass().toString());
    }

    protected void dealwithNull()
    {
        Log.d("QQ", "dealwithNull " + getClass().toString());
    }

    @Override
    protected void dealwithResposeNull()
    {
        // The base class's null handling is replaced: dealwithNull runs first, then the dialog is
        // closed.
        Log.d(TAG, "dealwithResposeNull ###");
        dealwithNull();
        dimissDialog();
    }

    @Override
    protected String doInBackground(Object... params)
    {

        String s = (String) params[0];
        // The plain request string from the caller is compressed and encrypted here, and only the
        // result is passed on to the base class's send.
        String message = CommonUtil.compressAndEncrpMsg(context, s);
        return super.doInBackground(message);
    }
}
