/*
 * Listens for package install and removal broadcasts and logs the affected package. On removal it
 * also reads the top activity of the most recent running task. If the removed package name
 * contains this app's package and that top activity does not belong to this app, it builds an
 * intent for WelcomeActivity with FLAG_ACTIVITY_NEW_TASK.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import cn.com.prirarix.wifibox.utils.Log;

public class InstallReceiver extends BroadcastReceiver {
    private final String TAG = InstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            // getDataString returns the package URI, e.g. "package:com.example.app", which is why
            // the checks below use contains rather than equals.
            String packageName = intent.getDataString();
            Log.d(TAG, "安装了:" + packageName + "包名的程序");
        }

        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            String packageName = intent.getDataString();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            // An empty ComponentName is used when no task is returned, so the class-name checks
            // below give false instead of failing.
            ComponentName cn = tasks.isEmpty() ? new ComponentName("", "") : tasks.get(0).topActivity;
            System.out.println("cn.getClassName().contains(context.getPackageName()) " + cn.getClassName().contains(context.getPackageName()));
            if (packageName.contains(context.getPackageName()) && !cn.getClassName().contains(context.getPackageName())) {
                Intent mainIntent = new Intent(context, WelcomeActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                System.out.println("执行了:");
            }
            Log.d(TAG, "卸载了:" + packageName + "包名的程序");
        }
    }

}
