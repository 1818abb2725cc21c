// Stands in for the camera QR scanner (a device): the text of the code is typed in and returned.
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.prirarix.wifibox.R;

/**
 * Started for a result by SaoYiSaoWebActivity; returns RESULT_OK with the scanned text in the
 * "qrcodeStr" extra.
 */
public class SaoYiSaoCaptureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sao_yi_sao_capture);
        initActionBar();

        final EditText editText = (EditText) findViewById(R.id.editText_qrcode);
        findViewById(R.id.button_capture_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("qrcodeStr", editText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
