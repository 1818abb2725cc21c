/*
 * Shows the Telnet entry and the SSH form on one screen. The button gives CommonAddressActivity
 * the address type, a title and the name of the class to open for a chosen address, while the SSH
 * form lives in a fragment in fl_ssh.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.entity.CommonAddress;
import cn.com.prirarix.wifibox.fragment.SSHFragment;

/**
 * The toolbox's Telnet tile: a Telnet entry that opens the address list (favourites and history)
 * leading to TelnetDetailActivity, and the SSH login form.
 */
public class telnetAndSSHActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telnet_and_ssh);
        initActionBar();
        findViewById(R.id.btn_telnet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(telnetAndSSHActivity.this, CommonAddressActivity.class);
                // Sent as the enum ordinal, so reordering TYPES changes the number the address
                // list receives.
                intent.putExtra("type", CommonAddress.TYPES.TYPE_TELNET.ordinal());
                intent.putExtra("label", getString(R.string.telnet));
                intent.putExtra("class", TelnetDetailActivity.class.getName());
                startActivity(intent);
            }
        });
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second form.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_ssh, SSHFragment.newInstance())
                    .commit();
        }
    }
}
