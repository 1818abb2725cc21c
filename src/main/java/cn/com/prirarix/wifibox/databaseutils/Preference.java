package cn.com.prirarix.wifibox.databaseutils;

/**
 * One saved SSH connection, as a row of the tablepref table holds it.
 */
public class Preference {

    private String connectionName;
    private String password;
    private String hostName;
    private String username;
    private int portNumber;

    public Preference(String connectionName, String password, String hostName, String username, int portNumber) {
        this.connectionName = connectionName;
        this.password = password;
        this.hostName = hostName;
        this.username = username;
        this.portNumber = portNumber;
    }
}
