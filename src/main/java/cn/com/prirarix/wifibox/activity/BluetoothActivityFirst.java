/*
 * Entry screen for the Bluetooth feature: its one button opens BluetoothActivity, which does the
 * scanning, and the action bar home arrow closes this screen.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.com.prirarix.wifibox.R;

public class BluetoothActivityFirst extends PermissionMgrActivity {
    private Button mBT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_first);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mBT = (Button) findViewById(R.id.btn_bluetooth);
        mBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // BluetoothActivity is opened on top of this screen, so leaving it comes back
                // here.
                startActivity(new Intent(getApplicationContext(), BluetoothActivity.class));
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
