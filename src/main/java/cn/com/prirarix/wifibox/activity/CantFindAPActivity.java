package cn.com.prirarix.wifibox.activity;

import android.os.Bundle;

import cn.com.prirarix.wifibox.R;

/**
 * Help page opened from the Bluetooth scan screen when the wanted AP does not show up: what the
 * AP and the phone need for the Bluetooth console to find it. The up arrow closes it.
 */
public class CantFindAPActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cant_find_ap);
        initActionBar();
    }
}
