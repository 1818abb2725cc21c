/*
 * Sends a request through AbstractAsyncMaccPostSender, shows an optional cancelable progress
 * dialog, and maps the JSON status of the reply to the subclass hooks dealSuccess or dealFailure.
 * The two constructors build the target differently: the three-argument one passes url unchanged,
 * while the four-argument one prefixes Property.getWifimUrl() and also sets
 * mIsShowDiffFormatError. That flag decides whether an unparseable reply is passed to dealSuccess
 * as raw text. Dialog cleanup always happens before any callback runs.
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

public class CommonMaccPostAsyTask extends AbstractAsyncMaccPostSender<Void>
{

    private final String TAG = CommonMaccPostAsyTask.class.getName();
    private Context context;
    private boolean mIsShow = false;


    /**
     * Cancelling the dialog cancels the whole task through cancel(true).
     */
    private DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener()
    {

        @Override
        public void onCancel(DialogInterface dialog)
        {
            Log.d(TAG, "onCancel");
            CommonMaccPostAsyTask.this.cancel(true);
        }
    };


    /**
     * url is used exactly as given, so here it must already be a full address.
     */
    public CommonMaccPostAsyTask(String url, Context context, boolean is_show)
    {
        super(context, url, is_show);
        this.context = context;
        this.mIsShow = is_show;
    }

    public CommonMaccPostAsyTask(String url, Context context, boolean is_show, boolean showdiff)
    {
        // Here url is a path appended to Property.getWifimUrl(); for example, a path "a/b" is sent
        // to that base followed by "a/b".
        super(context, Property.getWifimUrl() + url, is_show);
        this.context = context;
        this.mIsShow = is_show;
        // When true, a reply that cannot be parsed is passed to dealSuccess instead of
        // dealFailure.
        this.mIsShowDiffFormatError = showdiff;
    }

    /**
     * Returns a cancelable ProgressDialog that is not yet shown; a blank message is replaced by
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
     * The dialog appears only when is_show is true, and it is stored in the inherited mDialog.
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
     * Guards against null so it works whether or not showDialog ever ran.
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
            // A missing status_code reads as 0 through getIntValue, so such a reply goes to
            // dealSuccess.
            int statusCode = resObj.getIntValue("status_code");
            String statusMsg = resObj.getString("status_msg");
            // 1060 is also treated as success
            if (statusCode == 0 || 1060 == statusCode)
            {
                dealSuccess(response);
                if (mIsShow)
                {
                }
            }
            else
            {
                // Failure message example: status 5 with status_msg "denied" shows "denied" when
                // is_show is true, then calls dealFailure.
                if (mIsShow)
                {
                    Toast.makeText(this.context, statusMsg, Toast.LENGTH_SHORT).show();
                }
                dealFailure(response);
            }

        }
        catch (Exception e)
        {
            // A non-JSON reply lands here. With the format flag set, the response goes to
            // dealSuccess and the method returns. Otherwise dealFailure runs, preceded by a toast
            // only when is_show is true.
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
     * Empty hook that subclasses override; it is given the unparsed response string.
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

        // The first execute argument is cast to String and sent as the request body.
        String s = (String) params[0];
        return super.doInBackground(s);
    }
}
