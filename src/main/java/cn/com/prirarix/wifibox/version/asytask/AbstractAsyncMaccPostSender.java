/*
 * Base AsyncTask that POSTs a JSON string to a fixed url in the background and hands the reply to
 * subclass hooks on the main thread. The call goes through connServerForMaccPostResult, so code
 * and msg arrive renamed to status_code and status_msg. onPostExecute first closes a progress
 * dialog left in mDialog. It then sends an empty reply, unparsable text or a null parse result to
 * dealwithResposeNull, toasting only when mIsShow is set, and passes a JSON object reply to
 * dealwithResponse as unparsed text.
 */
package cn.com.prirarix.wifibox.version.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.version.Assert;
import cn.com.prirarix.wifibox.version.JsonOverHttpSender;

import com.alibaba.fastjson.JSONObject;

/**
 * 以POST方式请求MACC接口，并校验返回的数据是否为JSON串
 */
public abstract class AbstractAsyncMaccPostSender<Progress> extends AsyncTask<Object, Progress, String> {
    private final Context context;
    private final String url;

    /** 是否显示进度，连接失败、数据是否空提示 **/
    private boolean mIsShow = false;
    /**
     * Subclasses set this to receive unparsable replies through dealwithResponse instead of
     * dealwithResposeNull.
     */
    protected boolean mIsShowDiffFormatError = false;
    
    protected ProgressDialog mDialog;
    
    /**
     * @param context
     *          上下文
     * @param url
     *          要连接的url
     * @param mIsShow
     *          是否显示进度，连接失败、数据是否空提示
     */
    public AbstractAsyncMaccPostSender(Context context, String url, boolean mIsShow) {
        Assert.notNull(context, "context is null");
        // A null context or a null or empty url throws IllegalArgumentException before any field
        // is set.
        Assert.hasText(url, "url is null or empty");
        this.context = context;
        this.url = url;
        this.mIsShow = mIsShow;

    }

    @Override
    protected String doInBackground(Object... params) {
        // execute must get the JSON body string as its first argument; no argument throws
        // ArrayIndexOutOfBoundsException and a non-string argument throws ClassCastException.
        String param = (String) params[0];
        return new JsonOverHttpSender(context).connServerForMaccPostResult(url, param);
    }

    @Override
    protected void onPostExecute(String result) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        JSONObject json;
        if (result == null || "".equals(result)) {
            if (mIsShow) {
                Toast.makeText(context, context.getString(R.string.connect_sever_fail), Toast.LENGTH_SHORT).show();
            }
            dealwithResposeNull();
            return;
        } else {
            try {
                json = new JSONObject();
                // A parsed value that is not a JSONObject fails this cast and is handled by the
                // catch like malformed text.
                json = (JSONObject) JSONObject.parse(result);
            } catch (Exception e) {
                e.printStackTrace();
                // 判断数据格式是否一致，不一致则将返回未解析的JSON串。
                if (!mIsShowDiffFormatError) {
                    // If mIsShowDiffFormatError is set, the raw text goes to dealwithResponse.
                    // Otherwise dealwithResposeNull is called, and the toast only shows if mIsShow.
                    dealwithResposeNull();
                    if (mIsShow) {
                        Toast.makeText(context, context.getString(R.string.database_error), Toast.LENGTH_SHORT).show();
                    }
                }else if(mIsShowDiffFormatError){
                    dealwithResponse(result);
                }
                return;
            }
            if (json == null) {
                dealwithResposeNull();
                if (mIsShow) {
                    Toast.makeText(context, context.getString(R.string.database_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                System.out.println("json");
                dealwithResponse(result);
            }
        }
    }

    protected Context getContext() {
    	return context;
    }
    
    /**
     * 成功获取执行的方法
     */
    protected abstract void dealwithResponse(String response);

    /**
     * 获取服务器失败等原因执行的方法
     */
    protected void dealwithResposeNull() {
    }

}
