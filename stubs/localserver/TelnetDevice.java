/*
 * Serves a scripted switch-style CLI over telnet: start() runs an accept loop on a daemon thread
 * and gives each connection its own daemon thread, where a Session logs in, then reads lines and
 * answers them from answer() or the command() map. Commands from all sessions go into one received
 * list, guarded by the TelnetDevice's lock. Sessions read the data added by addAp, addBssid and
 * command, so those calls come before start(), as in main.
 */
package localserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a device: the telnet console of a wireless access controller (AC), listening on 127.0.0.1 only.
 * It logs in like the device (Username:/Password:, a "name>" prompt, "en" with the enable password, a "name#"
 * prompt), echoes what is typed, and answers the commands the app sends with the data it is started with, in the
 * CLI layout the app's parsers read: show ac-config, show ap-config sum, show ver all, show ap-config bssid, and
 * any command given with command(). Output longer than the page length stops at " --More-- " until a key comes
 * (q stops the listing). A wrong login prints "% Login invalid" and asks again.
 * Start: java -cp <classes> localserver.TelnetDevice PORT [USER PASSWORD ENABLE_PASSWORD] (a small sample AC).
 */
public class TelnetDevice {

    private static final String MORE = " --More-- ";

    private final ServerSocket server;
    private final String user, password, enablePassword;
    private final String acName, acMac, productId, softwareVersion;
    private final List<String[]> aps = new ArrayList<>();      // name, ip, mac, state, serial, software, product
    private final List<String[]> bssids = new ArrayList<>();   // apMac, radioId, wlanId, bssid
    private final Map<String, String> commands = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private volatile int pageLines = 24;
    private volatile boolean running;

    public TelnetDevice(int port, String user, String password, String enablePassword,
                        String acName, String acMac, String productId, String softwareVersion) throws IOException {
        this.server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        this.user = user;
        this.password = password;
        this.enablePassword = enablePassword;
        this.acName = acName;
        this.acMac = acMac;
        this.productId = productId;
        this.softwareVersion = softwareVersion;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2323;
        TelnetDevice d = new TelnetDevice(port, args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin",
                args.length > 3 ? args[3] : "enable", "AC-Lab", "5869.6c00.0001", "WS6008", "AC_RGOS 11.1(5)B8");
        d.addAp("AP-101", "192.0.2.11", "5869.6c11.0001", "Run", "G1MQ0001", "AP_RGOS 11.1(5)B8", "AP720-I")
                .addAp("AP-102", "192.0.2.12", "5869.6c11.0002", "Quit", "G1MQ0002", "AP_RGOS 11.1(5)B8", "AP720-I")
                .addBssid("5869.6c11.0001", 1, 1, "5869.6c11.0011")
                .addBssid("5869.6c11.0002", 1, 1, "5869.6c11.0021")
                .command("show cpu", "CPU utilization in five seconds: 3%");
        d.start();
        System.out.println("telnet device on 127.0.0.1:" + d.port());
        Thread.currentThread().join();
    }

    public TelnetDevice addAp(String name, String ip, String mac, String state, String serial, String software, String product) {
        aps.add(new String[]{name, ip, mac, state, serial, software, product});
        return this;
    }

    public TelnetDevice addBssid(String apMac, int radioId, int wlanId, String bssid) {
        bssids.add(new String[]{apMac, String.valueOf(radioId), String.valueOf(wlanId), bssid});
        return this;
    }

    /** Another command the device answers, with its output lines joined by "\n". */
    public TelnetDevice command(String command, String output) {
        commands.put(command, output);
        return this;
    }

    public TelnetDevice pageLines(int lines) {
        pageLines = lines;
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The command lines received after login, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public void start() {
        running = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket s = server.accept();
                        Thread c = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "telnet-device-client");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "telnet-device");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- one session

    private void serve(Socket s) {
        try (Socket socket = s) {
            Session session = new Session(new PushbackInputStream(new BufferedInputStream(socket.getInputStream()), 4),
                    socket.getOutputStream());
            session.run();
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private class Session {
        private final PushbackInputStream in;
        private final OutputStream out;

        Session(PushbackInputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            write("\r\nUser Access Verification\r\n");
            while (true) {
                write("\r\nUsername:");
                String u = readLine(true);
                write("Password:");
                String p = readLine(false);
                if (u == null || p == null) return;
                if (u.equals(user) && p.equals(password)) break;
                write("\r\n% Login invalid\r\n");
            }
            boolean enabled = false;
            while (true) {
                write("\r\n" + acName + (enabled ? "#" : ">"));
                String line = readLine(true);
                if (line == null) return;
                line = line.trim();
                if (line.isEmpty()) continue;
                synchronized (TelnetDevice.this) {
                    received.add(line);
                }
                if (line.equals("en") || line.equals("enable")) {
                    if (!enabled) enabled = enable();
                } else if (line.equals("exit") || line.equals("quit")) {
                    return;
                } else {
                    String output = answer(line);
                    if (output == null) {
                        write("\r\n% Unknown command.\r\n");
                    } else {
                        page(output);
                    }
                }
            }
        }

        private boolean enable() throws IOException {
            for (int i = 0; i < 3; i++) {
                write("Password:");
                String p = readLine(false);
                if (p == null) return false;
                if (p.equals(enablePassword)) return true;
                write("\r\n");
            }
            write("% Bad secrets\r\n");
            return false;
        }

        /** Writes the output lines, stopping at " --More-- " after each page. */
        private void page(String output) throws IOException {
            String[] lines = output.split("\n");
            int shown = 0;
            for (String line : lines) {
                if (pageLines > 0 && shown == pageLines) {
                    write(MORE);
                    int key = readKey();
                    write(repeat('\b', MORE.length()) + repeat(' ', MORE.length()) + repeat('\b', MORE.length()));
                    if (key == -1) return;
                    if (key == 'q') break;
                    shown = 0;
                }
                write(line + "\r\n");
                shown++;
            }
        }

        /** One key; a line end that comes with it is part of the key press. */
        private int readKey() throws IOException {
            int c = readByte();
            if (c == -1 || c == '\r' || c == '\n') return c;
            pause(50);
            while (in.available() > 0) {
                int n = in.read();
                if (n != '\r' && n != '\n' && n != 0) {
                    in.unread(n);
                    break;
                }
            }
            return c;
        }

        /** A line ended by CR, LF or CR LF; typed characters are echoed when echo is on. */
        private String readLine(boolean echo) throws IOException {
            StringBuilder sb = new StringBuilder();
            while (true) {
                int c = readByte();
                if (c == -1) return null;
                if (c == '\r' || c == '\n') {
                    if (c == '\r') {
                        if (in.available() == 0) pause(30);
                        int n = in.available() > 0 ? in.read() : -2;
                        if (n != '\n' && n != 0 && n >= 0) in.unread(n);
                    }
                    write("\r\n");
                    return sb.toString();
                }
                if (c == 8 || c == 127) {
                    if (sb.length() > 0) {
                        sb.setLength(sb.length() - 1);
                        if (echo) write("\b \b");
                    }
                } else if (c >= 32) {
                    sb.append((char) c);
                    if (echo) write(String.valueOf((char) c));
                }
            }
        }

        /** The next data byte; telnet option negotiation (IAC ...) is skipped. */
        private int readByte() throws IOException {
            while (true) {
                int c = in.read();
                if (c != 255) return c;
                int cmd = in.read();
                if (cmd >= 251 && cmd <= 254) {
                    in.read();
                } else if (cmd == 250) {
                    int prev = 0, b;
                    while ((b = in.read()) != -1 && !(prev == 255 && b == 240)) prev = b;
                } else if (cmd == 255) {
                    return 255;
                } else if (cmd == -1) {
                    return -1;
                }
            }
        }

        private void write(String s) throws IOException {
            out.write(s.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    // ---------------------------------------------------------------- the CLI's answers

    private String answer(String command) {
        switch (command) {
            case "show ac-config":
                return "ac_name          : " + acName + "\n"
                        + "Mac address      : " + acMac + "\n"
                        + "Product ID       : " + productId + "\n"
                        + "SW Ver           : " + softwareVersion;
            case "show ap-config sum": {
                StringBuilder sb = new StringBuilder("Total APs: " + aps.size() + "\n");
                sb.append(String.format("%-18s %-16s %-16s %s", "AP Name", "IP Address", "MAC Address", "State")).append('\n');
                sb.append("------------------ ---------------- ---------------- -----");
                for (String[] ap : aps) {
                    sb.append('\n').append(String.format("%-18s %-16s %-16s %s", ap[0], ap[1], ap[2], ap[3]));
                }
                return sb.toString();
            }
            case "show ver all": {
                StringBuilder sb = new StringBuilder();
                for (String[] ap : aps) {
                    if (sb.length() > 0) sb.append('\n');
                    sb.append(ap[0]).append("'s version:\n")
                            .append("  MAC address      : ").append(ap[2]).append('\n')
                            .append("  Serial number    : ").append(ap[4]).append('\n')
                            .append("  Software version : ").append(ap[5]).append('\n')
                            .append("  Product ID       : ").append(ap[6]);
                }
                return sb.toString();
            }
            case "show ap-config bssid": {
                StringBuilder sb = new StringBuilder(String.format("%-16s %-6s %-5s %s", "AP MAC", "Radio", "WLAN", "BSSID") + "\n");
                sb.append("---------------- ------ ----- ----------------");
                for (String[] b : bssids) {
                    sb.append('\n').append(String.format("%-16s %-6s %-5s %s", b[0], b[1], b[2], b[3]));
                }
                return sb.toString();
            }
            default:
                return commands.get(command);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }
}
