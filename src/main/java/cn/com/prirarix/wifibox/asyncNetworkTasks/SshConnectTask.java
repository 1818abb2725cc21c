package cn.com.prirarix.wifibox.asyncNetworkTasks;

import android.os.AsyncTask;

import cn.com.prirarix.wifibox.sshutils.SshConnection;

/**
 * Opens the given connection off the UI thread and reports the outcome to the notifier.
 */
public class SshConnectTask extends AsyncTask<SshConnection, Void, Boolean> {
    private IConnectionNotifier notifier;

    public SshConnectTask(IConnectionNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    protected Boolean doInBackground(SshConnection... connections) {
        return connections[0].connect();
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        notifier.connectionResult(connected);
    }
}
