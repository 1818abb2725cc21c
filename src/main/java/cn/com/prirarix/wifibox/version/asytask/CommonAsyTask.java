/*
 * Runs a form POST to the wifim base url plus a relative path, shows an optional cancelable
 * progress dialog, and splits the server's status into success and failure hooks. The base url is
 * fixed at construction, so a later change to Property.isTest does not affect an existing task.
 * The parent handles empty and unparsable replies. dealwithResponse then reads status_code and
 * status_msg, toasting the message when mIsShow is set, and calls dealSuccess or dealFailure.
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
import cn.com.prirarix.wifibox.version.StatusCode;

import com.alibaba.fastjson.JSONObject;

import java.util.regex.Pattern;

/**通用的异步请求类*/
public class CommonAsyTask extends AbstractAsyncSender<Void> {

    private Context context;
    private final String TAG = CommonAsyTask.class.getName();
    private boolean mIsShow= false;

    /**
     * Only the value login-macc changes behaviour: it replaces certain failure messages with a
     * fixed text.
     */
    private String asyType = null;

    public CommonAsyTask(String url, Context context, boolean mIsShow, String asyType) {
        super(context, Property.getWifimUrl() + url, mIsShow);
        this.context = context;
        this.mIsShow = mIsShow;
        this.asyType = asyType;
    }

    public CommonAsyTask(String url, Context context, boolean mIsShow) {
        super(context, Property.getWifimUrl() + url, mIsShow);
        this.context = context;
        this.mIsShow = mIsShow;
    }

    public CommonAsyTask(String url, Context context, boolean mIsShow, boolean mIsShowDiffFormatError) {
        super(context, Property.getWifimUrl() + url, mIsShow);
        this.context = context;
        this.mIsShow = mIsShow;
        this.mIsShowDiffFormatError = mIsShowDiffFormatError;
    }

    //弹出框
    private ProgressDialog get(String message) {
        ProgressDialog mDialog = new ProgressDialog(context);
        mDialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.progress) : message);
        mDialog.setCancelable(true);
        return mDialog;
    }

    private void showDialog() {
        if(mIsShow ){
            mDialog = get(context.getString(R.string.connect_sever));
            // Cancelling the dialog cancels the task with interruption; AsyncTask then skips
            // onPostExecute, so no hook runs.
            mDialog.setOnCancelListener(cancel_listener);
        	mDialog.show();
        }
    }

    private void dimissDialog(){
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        showDialog();
        super.onPreExecute();
    }
    
    @Override
    protected void dealwithResposeNull() {
        Log.d(TAG, "dealwithResposeNull");
        dimissDialog();
        super.dealwithResposeNull();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Passes only the first argument on, cast to String, so the parent sees it as params[0].
        return super.doInBackground((String) params[0]);
    }


    @Override
    protected void dealwithResponse(String response) {
        dimissDialog();
        // The try also covers dealSuccess and dealFailure, so any exception they throw is handled
        // by the catch like a parse error.
        try {
            JSONObject json = JSONObject.parseObject(response);
            int iStatusCode = json.getIntValue("status_code");
            String sStatusMsg = json.getString("status_msg");

            if (iStatusCode == StatusCode.SUCCESS) {
                dealSuccess(response);
                // A success message that is empty or only whitespace is not shown.
                if (mIsShow && !TextUtils.isEmpty(sStatusMsg) && !TextUtils.isEmpty(sStatusMsg.trim())) {
                    Toast.makeText(context, sStatusMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (mIsShow) {
                    String msg = sStatusMsg;
                    // Check if it's an auth related issue.
                    if (asyType != null && asyType.equals("login-macc") && sStatusMsg != null
                            && Pattern.compile(".*(username|password).*incorrect.*", Pattern.CASE_INSENSITIVE).matcher(sStatusMsg).matches()) {
                        // Reached only when asyType is login-macc and the whole message matches
                        // case-insensitively, as Username or password incorrect does.
                        msg = "Log in to Vendor Cloud.";
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                dealFailure(response);
            }
        }catch (Exception e){
            // With the flag set, the raw text goes to dealSuccess and dealFailure is skipped.
            // Otherwise dealFailure always follows, after a toast when mIsShow is set.
            Log.e(TAG, "parse error " + e.getMessage());
            // 判断数据格式是否一致，不一致则将返回未解析的JSON串。
            if (mIsShow && !mIsShowDiffFormatError) {
                Toast.makeText(context, context.getString(R.string.analyze_data), Toast.LENGTH_SHORT).show();
            }else if(mIsShowDiffFormatError){
                dealSuccess(response);
                return;
            }
            dealFailure(response);
        }
    }

    /**
     * The default hooks do nothing; subclasses override them and receive the full reply text.
     */
    protected void dealSuccess(String response){

    }

    protected void dealFailure(String response){

    }

    private DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Log.d(TAG, "onCancel");
            CommonAsyTask.this.cancel(true);
        }
    };

}
