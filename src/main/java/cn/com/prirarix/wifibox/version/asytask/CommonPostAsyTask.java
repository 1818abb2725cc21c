/*
 * Sends a request to a path under Property.getWifimUrl() through AbstractAsyncPostSender, shows an
 * optional cancelable progress dialog, and sends the JSON reply to subclass hooks. Unlike the
 * other senders, a successful reply also shows status_msg when it holds visible text. A failed
 * reply shows status_msg whenever is_show is set. The four-argument constructor also sets the
 * inherited flag that sends unparseable replies to dealSuccess.
 */
package cn.com.prirarix.wifibox.version.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.version.Property;

import com.alibaba.fastjson.JSONObject;

public class CommonPostAsyTask extends AbstractAsyncPostSender<Void>
{

    private final String TAG = CommonPostAsyTask.class.getName();
    private Context context;
    private boolean mIsShow = false;


    /**
     * Cancelling the dialog also cancels the request task.
     */
    private DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener()
    {

        @Override
        public void onCancel(DialogInterface dialog)
        {
            Log.d(TAG, "onCancel");
            CommonPostAsyTask.this.cancel(true);
        }
    };


    public CommonPostAsyTask(String url, Context context, boolean is_show)
    {
        // Both constructors prefix Property.getWifimUrl(), so callers pass only the relative path.
        super(context, Property.getWifimUrl() + url, is_show);
        this.context = context;
        this.mIsShow = is_show;
    }

    public CommonPostAsyTask(String url, Context context, boolean is_show, boolean showdiff)
    {
        super(context, Property.getWifimUrl() + url, is_show);
        this.context = context;
        this.mIsShow = is_show;
        // When true, the catch block below passes unparseable text to dealSuccess.
        this.mIsShowDiffFormatError = showdiff;
    }

    /**
     * Creates a cancelable ProgressDialog without showing it; a null or empty message falls back
     * to R.string.progress.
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
     * Only a task built with is_show true puts a dialog into the inherited mDialog.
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
     * Checks for null and for visibility, because this is called on both the reply path and the
     * null-reply path.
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
        // Shown before the base class starts its own pre-execution steps.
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
            // With fastjson, a reply that lacks status_code yields 0 here and is handled as
            // success.
            int statusCode = resObj.getIntValue("status_code");
            String statusMsg = resObj.getString("status_msg");
            if (statusCode == 0)
            {
                dealSuccess(response);
                // Both checks are needed: isEmpty rejects null and "", and the trimmed check
                // rejects whitespace-only text. For example, status_msg "  " shows no toast, while
                // "Saved" is shown.
                if (mIsShow && !TextUtils.isEmpty(statusMsg) && !TextUtils.isEmpty(statusMsg.trim()))
                {
                    Toast.makeText(this.context, statusMsg, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // On failure the message is toasted whenever is_show is true, even when it is
                // empty.
                if (mIsShow)
                {
                    Toast.makeText(this.context, statusMsg, Toast.LENGTH_SHORT).show();
                }
                dealFailure(response);
            }

        }
        catch (Exception e)
        {
            // Parse failures go to dealSuccess when the format flag is set, and otherwise to
            // dealFailure, with a toast only when is_show is true.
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
     * Subclasses override this; it receives the raw response string.
     */
    protected void dealSuccess(String response)
    {

    }

    protected void dealFailure(String response)
    {

    }

    @Override
    protected void dealwithResposeNull()
    {
        Log.d(TAG, "dealwithResposeNull");
        dimissDialog();
        super.dealwithResposeNull();
    }

    @Override
    protected String doInBackground(Object... params)
    {

        // Expects a String as the first execute argument.
        String s = (String) params[0];
        return super.doInBackground(s);
    }
}
