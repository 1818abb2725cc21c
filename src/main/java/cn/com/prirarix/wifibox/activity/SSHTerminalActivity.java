/*
 * Hosts an SSH terminal screen. On first creation it builds a shell connection from the launching
 * intent's address, username, port and password. It wraps that connection in a TerminalSession
 * drawn by the TerminalView and starts an SshConnectTask, whose outcome comes back through
 * connectionResult to set the title. The session and view are kept in a retained fragment tagged
 * "terminal", so a recreated activity reattaches to them instead of connecting again. The static
 * terminalSession is what the on-screen key buttons write escape sequences into; volume keys
 * resize the text, and back or Up ask before disconnecting.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.asyncNetworkTasks.IConnectionNotifier;
import cn.com.prirarix.wifibox.asyncNetworkTasks.SshConnectTask;
import cn.com.prirarix.wifibox.databaseutils.Preference;
import cn.com.prirarix.wifibox.datakeep.SharedPreferencesManager;
import cn.com.prirarix.wifibox.fragment.RetainedTerminalFragment;
import cn.com.prirarix.wifibox.sshutils.SessionUserInfo;
import cn.com.prirarix.wifibox.sshutils.ShellConnection;
import cn.com.prirarix.wifibox.sshutils.SshConnection;
import cn.com.prirarix.wifibox.terminal.TerminalSession;
import cn.com.prirarix.wifibox.terminal.TerminalView;

/**
 *
 *  该类表示SSH的终端页面，该登陆SSH服务器后的登入主界面
 */

public class SSHTerminalActivity extends AppCompatActivity implements IConnectionNotifier {
    static final String log = "SSHTerminalActivity";
    /**
     * Static, so it is shared beyond one activity instance; every button handler below writes
     * through it, so it must be set in onCreate before any click can arrive.
     */
    public static TerminalSession terminalSession;  //创建TerminalSession对象用来处理单个终端
    private SshConnection conn; //创建SSHConnection对象conn，SSH连接
    private TerminalView tmview; //创建该TerminalView的实例terminalView
    /**
     * Built in onCreate for the Up button; onBackPressed replaces it with an equivalent builder
     * before showing it.
     */
    private AlertDialog.Builder dialog; //AlertDialog 弹出一个对话框，
    private boolean keyboardShown; //判断键盘的状态
    private RetainedTerminalFragment retainedTerminal; //继承Fragment
    private SharedPreferencesManager prefInstance; //偏好相关

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reopens the database held statically by SSHHomepageActivity if it was never opened or
        // has since been closed, so the table statements below always get an open handle.
        if (SSHHomepageActivity.sqLiteDatabase == null || !SSHHomepageActivity.sqLiteDatabase.isOpen())
            SSHHomepageActivity.sqLiteDatabase = openOrCreateDatabase(SSHHomepageActivity.DATABASE_NAME, Context.MODE_PRIVATE, null);
        // IF NOT EXISTS makes both statements no-ops when the tables already exist, so running
        // them on every creation leaves existing rows untouched.
        String sql = "CREATE TABLE IF NOT EXISTS " + SSHHomepageActivity.tablepref + "(connectionName VARCHAR,hostName VARCHAR,username VARCHAR,password VARCHAR,portNumber VARCHAR)";
        SSHHomepageActivity.sqLiteDatabase.execSQL(sql);
        String sql2 = "CREATE TABLE IF NOT EXISTS " + SSHHomepageActivity.tablehost + "(fingerprint VARCHAR,key VARCHAR,type VARCHAR,hostName VARCHAR)";
        SSHHomepageActivity.sqLiteDatabase.execSQL(sql2);

        new Preference("prirarix_test", "999", "172.18.165.10", "root", 22);
        // init must come before getInstance; the instance is later used to store the connection,
        // view and session.
        SharedPreferencesManager.init(this);
        prefInstance = SharedPreferencesManager.getInstance();

        keyboardShown = false;
        // Confirming disconnects and then finishes the activity; declining only dismisses the
        // dialog.
        dialog = new AlertDialog.Builder(SSHTerminalActivity.this);
        dialog.setMessage("Are you sure you would like to disconnect?");
        dialog.setTitle("Disconnect");
        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                conn.disconnect();
                finish();
            }
        });

        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // 保留的碎片存在时复用已有的终端会话
        FragmentManager fm = getFragmentManager();
        // A non-null result means an earlier instance already registered the fragment, so its
        // session and view are reused and no new connection is opened.
        retainedTerminal = (RetainedTerminalFragment) fm.findFragmentByTag("terminal");
        if (retainedTerminal != null) {
            terminalSession = retainedTerminal.getTerminalSession();
            tmview = (TerminalView) findViewById(R.id.emulatorView);
            // Carries state over from the view held by the fragment into the newly inflated view.
            tmview.copyOld(retainedTerminal.getTerminalView());
            conn = terminalSession.getConnection();

            // Density is taken from the current display each time a view is set up, in both
            // branches.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            tmview.setDensity(metrics);
            tmview.attachSession(terminalSession);

            // No connect task is started here. The title and screen are refreshed from the
            // connection's current state.
            connectionResult(conn.isConnected());
        } else {
            tmview = (TerminalView) findViewById(R.id.emulatorView);

            retainedTerminal = new RetainedTerminalFragment();
            // Registered under the same tag that is looked up above, so the next recreation takes
            // the reuse branch.
            fm.beginTransaction().add(retainedTerminal,"terminal").commit();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            tmview.setDensity(metrics);

            Intent data = getIntent();
            String hostName = data.getStringExtra("address");
            String userName = data.getStringExtra("username");
            // Falls back to 22, the standard SSH port, when the intent carries no port.
            int port = data.getIntExtra("port", 22);
            String password = data.getStringExtra("password");
            SessionUserInfo userInfo = new SessionUserInfo(hostName, userName, port, this);
            userInfo.setPassword(password);
            ShellConnection shellConnection = new ShellConnection(userInfo);
            terminalSession = new TerminalSession(shellConnection);

            tmview.attachSession(terminalSession);

            // The fragment keeps these references so a later recreation can recover them.
            retainedTerminal.setTerminalSession(terminalSession);
            retainedTerminal.setTerminalView(tmview);

            conn = shellConnection;
            tmview.addConnection(shellConnection);
            Log.d("数据",String.valueOf(this.retainedTerminal));
            Log.d("数据",String.valueOf(shellConnection));
            //登入完成后，保存连接星系，方便下次连接
            prefInstance.setPreferencesonShellConnection(this.conn);
            prefInstance.setPreferencesTerminal(this.tmview);
            prefInstance.setPreferenceSession(this.terminalSession);


            // The activity is passed as the task's IConnectionNotifier, so the connect result
            // arrives through connectionResult.
            SshConnectTask connectTask = new SshConnectTask(this);
            connectTask.execute(new SshConnection[]{conn});
        }
    }

    @Override
    public void onBackPressed() {

        // When not connected, the back press goes straight through; when connected, a confirmation
        // dialog is built and shown instead.
        if(!conn.isConnected()) {
            try {

                if (conn != null)
                    conn.disconnect();

                super.onBackPressed();
            } catch (Exception ex) {
                // Because the exception skips super.onBackPressed, the activity stays open in this
                // case.
                Log.d(log, "exception while disconnecting");
            }
        } else {
            dialog = new AlertDialog.Builder(SSHTerminalActivity.this);
            dialog.setMessage("Are you sure you would like to disconnect?");
            dialog.setTitle("Disconnect");
            dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    conn.disconnect();
                    finish();
                }
            });
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id==android.R.id.home){
            // Up goes through the disconnect confirmation built in onCreate instead of finishing
            // directly, then still falls through to the superclass.
            dialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void connectionResult(boolean isReachable) {
        // A false result sets a failure title; a true one titles the screen with the connection's
        // name and redraws the terminal.
        if(!isReachable)
            setTitle("连接失败...");
        else {
            setTitle(conn.getName());
            tmview.refreshScreen();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the terminal text size, and returning true consumes the event so the
        // system volume is not changed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            tmview.increaseSize();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            tmview.reduceSize();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-up events are consumed as well, so neither volume key reaches the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void handleKeyboard() {
        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the soft keyboard when hidden and hides it when shown; nothing
        // happens unless the input method is active.
        if(imm.isActive())
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void onESC(View view) {
        // A lone ESC byte.
        terminalSession.write("\u001b");
    }

    public void onHome(View view) {
        // VT220-style key sequences: ESC [1~ is Home, ESC [5~ is Page Up and ESC [6~ is Page Down.
        terminalSession.write("\u001b[1~");
    }

    public void onPgUp(View view) {
        terminalSession.write("\u001b[5~");
    }

    public void onPgDn(View view) {
        terminalSession.write("\u001b[6~");
    }

    public void onEndClick(View view) {
        // Sends a carriage return, which terminals treat as Enter.
        terminalSession.write('\r');
    }

    public void onUp(View view) {
        // ANSI cursor keys: ESC [A up, ESC [B down, ESC [C right, ESC [D left.
        terminalSession.write("\u001b[A");
    }

    public void onKeyBoard(View view) {
        handleKeyboard();
    }

    public void onCtrlClick(View view) {
        // Control is delegated to the view rather than written to the session directly.
        tmview.sendControlKey();
    }

    public void onTabClick(View view) {
        terminalSession.write('\t');
    }

    public void onSpaceClick(View view) {
        terminalSession.write(' ');
    }

    public void onALT(View view) {
        // Alt is sent as a lone ESC, the usual meta prefix that the terminal combines with the
        // next character.
        terminalSession.write('\u001b');
    }

    public void onLeft(View view) {
        terminalSession.write("\u001b[D");
    }

    public void onDown(View view) {
        terminalSession.write("\u001b[B");
    }

    public void onRight(View view) {
        terminalSession.write("\u001b[C");
    }
}
