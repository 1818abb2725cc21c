/*
 * Shows the screen displayed after a dealer submission and offers a button that opens a chat with
 * the office contact number through a deep link. When no app can open the link, the number is
 * copied to the clipboard instead and a snackbar says so.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.Log;

/**
 * 提交信息结果
 */
public class DealerSubmitResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_submit_result);

        initActionBar();
    }

    public void onOfficeQQClick(View view) {
        try {
            // The link is built from the office number string resource.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + getString(R.string.office_qq_number);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "start qq error " + e.getMessage());
            e.printStackTrace();
            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", getString(R.string.office_qq_number)));

            Snackbar.make(view, "已复制QQ号码到剪贴板", Snackbar.LENGTH_LONG).show();
        }
    }
}
