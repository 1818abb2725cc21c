/*
 * Submits user feedback to a fixed endpoint through AbstractAsyncSender, always with a custom
 * loading dialog that can be cancelled. doInBackground builds a JSON body from six entries of the
 * Map passed to execute. dealwithResponse then closes the dialog and reports the outcome with a
 * thank-you or failure toast. Only a zero status_code reaches the dealSuccess hook, and the
 * failure path has no hook.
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

import java.util.Map;

public class FeedbackAsyTask extends AbstractAsyncSender<Void>
{
    private Context context;

    /**
     * This dialog field is declared here and is separate from any dialog the base class may hold.
     */
    private Dialog mDialog;

    private DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener()
    {

        @Override
        public void onCancel(DialogInterface dialog)
        {
            FeedbackAsyTask.this.cancel(true);
        }
    };

    /**
     * Built once when the class loads, from the base address returned by Property.getWifimUrl() at
     * that moment.
     */
    private static final String url = Property.getWifimUrl() + "wmg/user/addFeedBackAn";

    public FeedbackAsyTask(Context context)
    {
        // The true argument is passed to the base class; the dialog here is always shown
        // regardless of it.
        super(context, url, true);
        this.context = context;
    }

    /**
     * show() must come before setContentView and findViewById here, because the loading_text view
     * exists only once the custom layout is installed.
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
        myDialogs.setOnCancelListener(cancel_listener);
        return myDialogs;
    }


    private void showDialog()
    {
        // Uses the feedback-specific loading text rather than the generic progress string.
        mDialog = get(context.getString(R.string.feed_back_loading));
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
        this.showDialog();
        super.onPreExecute();
    }

    @Override
    protected void dealwithResposeNull()
    {
        // On a null reply the dialog is closed before the base class's null handling runs.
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
        JSONObject obj = new JSONObject();
        obj = (JSONObject) JSONObject.parse(result);
        // A reply without status_code reads as 0 and counts as success.
        int i = obj.getIntValue("status_code");
        if (i == 0)
        {
            // The thank-you toast comes after dealSuccess, so an override runs before the user
            // sees it.
            dealSuccess();
            Toast.makeText(context, context.getString(R.string.receive1), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Any non-zero status shows a fixed failure text; status_msg from the server is not
            // used.
            Toast.makeText(context, context.getString(R.string.submit_fail), Toast.LENGTH_SHORT).show();
        }
    }

    protected void dealSuccess()
    {
    }

    @Override
    protected String doInBackground(Object... params)
    {
        // params[0] must be a Map of strings; any of the six keys that is absent becomes a null
        // value in the body.
        Map<String, String> map = (Map<String, String>) params[0];
        JSONObject mainObj = new JSONObject();
        mainObj.put("sta_mac", map.get("sta_mac"));
        mainObj.put("contactWay", map.get("contactWay"));
        mainObj.put("title", map.get("title"));
        mainObj.put("name", map.get("name"));
        mainObj.put("content", map.get("content"));
        mainObj.put("score", map.get("score"));

        // The serialized JSON text is what the base class sends.
        String s = mainObj.toString();
        return super.doInBackground(s);
    }
}
