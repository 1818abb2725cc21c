/*
 * Base activity that asks for runtime permissions and reacts when the user answers. Each check
 * method collects the permissions not yet granted and requests only those. checkPermissionExit and
 * checkPermissionWarn first set exitFlag. onRequestPermissionsResult reads exitFlag to decide
 * whether to show a toast, finish, or return result code 3 (granted) or 4 (refused). checkResult
 * is public state that subclasses can read: 1 means granted and -1 means refused.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionMgrActivity extends AppCompatActivity {

    /**
     * The request code that onRequestPermissionsResult looks for. Answers with any other code are
     * ignored.
     */
    private final int WIS_REQUEST_PERMISSION=7;

    /**
     * 0 until an outcome is known. checkPermissionWarn does not set it when nothing is missing.
     */
    public int checkResult=0;
    /**
     * checkPermission does not change this, so its result is handled by the last value set, which
     * is 0 by default.
     */
    private int exitFlag=0;//0:权限不通过，退出  1：权限不通过，警告  2: 没权限，申请权限

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        int j=0;
        // Logs each permission with its grant value at the same index.
        for(String ss: permissions){
            Log.d("QQ",ss+" "+grantResults[j++]);
        }
        switch (requestCode) {
            case WIS_REQUEST_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                boolean result_ok = false;
                // A cancelled request delivers empty arrays and counts as refused. Any single
                // denial also makes the whole request count as refused.
                if (grantResults.length > 0) {
                    result_ok = true;
                    for (int ii = 0; ii < grantResults.length; ii++) {
                        if (grantResults[ii] != PackageManager.PERMISSION_GRANTED){
                            result_ok = false;
                            Log.e("QQ","permission " + permissions[ii] + " was not granted");

                        }
                    }
                }
                if (!result_ok) {
                    checkResult=-1;
                    Log.e("QQ", "permission refused...");

                    // Mode 0 finishes without setting a result, while mode 2 finishes with result
                    // code 4.
                    if(exitFlag==0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.forbid_grant),
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else if(exitFlag==1){
                        Toast.makeText(getApplicationContext(), getString(R.string.forbid_grant),
                                Toast.LENGTH_LONG).show();
                    }else if(exitFlag==2){
                        Toast.makeText(getApplicationContext(), getString(R.string.forbid_grant1),
                                Toast.LENGTH_LONG).show();
                        setResult(4);
                        finish();
                    }
                } else {

                    checkResult=1;
                    // A grant finishes the screen only in mode 2. In the other modes the caller
                    // stays and reads checkResult.
                    if(exitFlag==2) {
                        setResult(3);
                        finish();
                    }
                }

                return;
            }
        }
    }


    /**
     * Asks for the missing permissions and expects the screen to close: code 3 if they are already
     * granted, otherwise the code chosen in onRequestPermissionsResult.
     */
    public void checkPermissionExit(String[] permissions){
        List<String> needPermissions = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (PermissionChecker.checkSelfPermission(getApplicationContext(), permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permissions[i]);
            }
        }
        if (!needPermissions.isEmpty()) {
            exitFlag=2;
            ActivityCompat.requestPermissions(this,
                    needPermissions.toArray(new String[needPermissions.size()]), WIS_REQUEST_PERMISSION);
        }else {
            // Nothing is missing, so the screen returns success at once without asking.
            setResult(3);
            finish();
        }

    }

    /**
     * Asks only when something is missing. A refusal shows a toast and keeps the screen open.
     */
    public void checkPermissionWarn(String[] permissions){
        List<String> needPermissions = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (PermissionChecker.checkSelfPermission(getApplicationContext(), permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permissions[i]);
            }
        }
        if (!needPermissions.isEmpty()) {
            exitFlag=1;
            ActivityCompat.requestPermissions(this,
                    needPermissions.toArray(new String[needPermissions.size()]), WIS_REQUEST_PERMISSION);
        }

    }

    /**
     * Leaves exitFlag unchanged. When nothing is missing it sets checkResult to 1 directly,
     * because no result callback will arrive.
     */
    public void checkPermission(String[] permissions){
        List<String> needPermissions = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (PermissionChecker.checkSelfPermission(getApplicationContext(), permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permissions[i]);
            }
        }
        if (!needPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    needPermissions.toArray(new String[needPermissions.size()]), WIS_REQUEST_PERMISSION);
        }else {
            checkResult = 1;
        }

    }
}
