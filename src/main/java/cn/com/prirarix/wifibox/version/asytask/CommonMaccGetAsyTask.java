/*
 * Sends a request through AbstractAsyncMaccGetSender and turns the JSON reply into success or
 * failure hooks for subclasses, with an optional progress dialog that can be cancelled.
 * onPreExecute shows the dialog only when is_show is true, and cancelling that dialog cancels the
 * task. Both the reply handler and the null-reply handler close the dialog first. The reply
 * handler then reads status_code to choose dealSuccess or dealFailure, and shows the server
 * message only when is_show was set.
 */
package cn.com.prirarix.wifibox.version.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.Log;

import com.alibaba.fastjson.JSONObject;

public class CommonMaccGetAsyTask extends AbstractAsyncMaccGetSender<Void>
{

    private final String TAG = CommonMaccGetAsyTask.class.getName();
    private Context context;
    private boolean mIsShow = false;


    /**
     * Cancelling the progress dialog with back or an outside touch calls cancel(true) on this
     * task, so closing the dialog also stops the request.
     */
    private DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener()
    {

        @Override
        public void onCancel(DialogInterface dialog)
        {
            Log.d(TAG, "onCancel");
            CommonMaccGetAsyTask.this.cancel(true);
        }
    };


    public CommonMaccGetAsyTask(String url, Context context, boolean is_show)
    {
        super(context, url, is_show);
        this.context = context;
        mIsShow = is_show;
    }

    /**
     * Builds a cancelable ProgressDialog but does not show it; a null or empty message falls back
     * to the R.string.progress text.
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
     * mDialog is an inherited field, and dimissDialog later closes whatever is stored there.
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
     * The null and isShowing checks are needed because this runs on every result path, including
     * tasks built with is_show false.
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
        // Closed before parsing so that no toast or callback appears while the dialog is still up.
        dimissDialog();
        try
        {
            JSONObject resObj = JSONObject.parseObject(response);
            // fastjson's getIntValue returns 0 when status_code is absent, so a JSON object
            // without that key is treated as success.
            int statusCode = resObj.getIntValue("status_code");
            String statusMsg = resObj.getString("status_msg");
            if (statusCode == 0)
            {
                dealSuccess(response);
            }
            else
            {
                // Example: {"status_code":2,"status_msg":"busy"} shows "busy" only when is_show is
                // true, and then calls dealFailure in either case.
                if (mIsShow)
                {
                    Toast.makeText(this.context, statusMsg, Toast.LENGTH_SHORT).show();
                }
                dealFailure(response);
            }

        }
        catch (Exception e)
        {
            // Reached when the reply is not a JSON object or reading it throws. If is_show is true
            // and the inherited mIsShowDiffFormatError is false, a parse-error toast is shown and
            // then dealFailure runs. If that flag is true, the raw text goes to dealSuccess. If
            // both are false, dealFailure runs with no toast.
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
     * Empty hook for subclasses; it receives the raw response text, not the parsed object.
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

        // The first execute argument must be the request String; any other type fails here with a
        // ClassCastException.
        String s = (String) params[0];
        return super.doInBackground(s);
    }
}
