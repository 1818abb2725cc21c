package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.os.Bundle;

/**
 * Asked for a result by WelcomeActivity: requests the permissions the app needs and finishes with
 * result 3 (WelcomeActivity.RESULT_PERMISSIONOK) when they are granted, 4 (RESULT_PERMISSIONNO)
 * when they are refused.
 */
public class WelcomePermissionActivity extends PermissionMgrActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissionExit(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE});
    }
}
