package cn.com.prirarix.wifibox.activity;

import android.os.Bundle;

import cn.com.prirarix.wifibox.R;

/**
 * Static page that introduces the team behind the app, opened from the About screen.
 */
public class FarmersIntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmers_introduction);
        initActionBar();
    }
}
