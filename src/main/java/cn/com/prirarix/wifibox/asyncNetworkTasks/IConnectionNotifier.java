package cn.com.prirarix.wifibox.asyncNetworkTasks;

/**
 * Told on the UI thread whether the connection could be opened.
 */
public interface IConnectionNotifier {
    void connectionResult(boolean isReachable);
}
