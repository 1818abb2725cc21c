/*
 * Shows a full-screen explanation image about the intranet, sliding in from the bottom and leaving
 * toward the top. For non-Chinese locales the image is swapped for the English version. Resume and
 * pause are forwarded to UmengUtils, and onpopCloseClick closes the page.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

/**
 * 内网说明页
 */
public class InternalIntroductionActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_standby);
        setContentView(R.layout.activity_intranet_introduction);

        if (!LanguageUtil.isZh(getApplicationContext())) {
            ImageView id = (ImageView) findViewById(R.id.netnoteView);
            id.setImageResource(R.drawable.speedtest_net_note_en);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    /**
     * Putting the exit animation in finish means it plays on every close path, including back,
     * which calls finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.out_standby, R.anim.out_from_top);
    }

    public void onpopCloseClick(View view) {
        finish();
    }
}
