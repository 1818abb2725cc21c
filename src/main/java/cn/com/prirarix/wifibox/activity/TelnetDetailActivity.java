/*
 * Runs an interactive telnet session to the host and port given in the launching intent, and shows
 * it as a growing transcript with a row of terminal keys and a grid of stored custom commands.
 * LooperThread makes the first connection. A reader thread pulls bytes from the TelnetClient into
 * two StringBuilders guarded by the mSbResult lock, and an output thread checks a dirty flag five
 * times a second and asks mHandler to redraw. Every key or command becomes an MSG_SEND message
 * whose handler writes the bytes on a short-lived thread, then reports MSG_SEND_DONE or
 * MSG_CONNECT_BROKEN to mHandler. The volatile flags mConnected and mThreadAlive gate every loop
 * and handler.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CustomCommand;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.customview.MohooEditText;
import cn.com.prirarix.wifibox.customview.MyGridView;
import cn.com.prirarix.wifibox.database.CustomCommandCommit;
import cn.com.prirarix.wifibox.datakeep.FirstOpen;
import cn.com.prirarix.wifibox.fragment.TelnetActionFragment;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * 执行远程登录业务
 */
public class TelnetDetailActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    /**
     * Codes 2, 3, 5, 6 and 7 are handled by mHandler on the UI thread; code 4 (MSG_SEND) is the
     * only one LooperThread's handler acts on.
     */
    private final int MSG_OUTPUT = 2;
    private final int MSG_CONNECT_FAILED = 3;

    /**
     * Key shared by every item map in getCmdData and by the from-array of each SimpleAdapter, so
     * each map's title is bound into the R.id.tv_command view of its grid cell.
     */
    private final String tv_command = "tv_command";
    private final int MSG_SEND = 4;
    private final int MSG_CONNECT_OK = 5;
    private final int MSG_CONNECT_BROKEN = 6;
    private final int MSG_SEND_DONE=7;

    /**
     * mNotifyOutput is set by the reader thread after each byte and cleared by the output thread
     * when it posts MSG_OUTPUT, so a burst of bytes yields at most one redraw per 200 ms tick.
     */
    private Thread mThreadRead;
    private Thread mThreadOutput;
    private volatile boolean mNotifyOutput;

    private MyGridView mGridView;
    /**
     * 自定义命令的存储标记
     */
    private final String mTag = "TelnetDetailActivity";
    /**
     * Owns the handler that every outgoing key and command is posted to; its run method also makes
     * the first connection.
     */
    private LooperThread mThread;
    private MohooEditText MoHooEt;
    private EditText mET;
    private ImageView mIVClear, mIVBg, mBTNPlus;
    private TextView mTVSend;
    private ProgressDialog mProgDialogConnection, mProgDialogSend;
    private ScrollView mScrollView;
    private AlertDialog mAlertDialog;
    private AlertDialog passWordDialog;
    private String getPort, mIpAddr;
    /**
     * Created in onCreate before mThread starts, because LooperThread.run connects with it
     * straight away.
     */
    private TelnetClient mTelnet;
    /**
     * Cleared by the scroll view's touch listener when the user drags away from the bottom, so new
     * output stops pulling the view down; set again once the view is dragged back to the very
     * bottom.
     */
    public boolean mIsAutoScroll = true;
    /**
     * mSbResult is the display buffer, capped at MAX_BUFFER_LENGTH and shown in MoHooEt;
     * mSbResultEntire keeps the full log for the share file and is never trimmed. The reader
     * changes both only while holding the mSbResult lock.
     */
    private StringBuilder mSbResult = new StringBuilder(), mSbResultEntire = new StringBuilder();
    /**
     * isLeft and isRight are one-shot flags set by onLeft and onRight on the UI thread and
     * consumed by the reader thread, which drops the next echoed byte of the matching kind.
     * leftTime starts at 1 and grows by one per left press; it is the offset from the end of
     * mSbResult at which an echoed backspace deletes.
     */
    private volatile boolean isLeft = false;
    private volatile int leftTime = 1;
    private volatile boolean isRight = false;
    /**
     * These two counters place the local caret at editTextLength - theLeftCursor + theRightCuror,
     * and both return to zero when a "\r\n" is sent.
     */
    private int theLeftCursor = 0; //标记左移光标的次数
    /**
     * Set when a backspace is sent; the next output() call consumes it and skips one redraw.
     */
    private boolean isDelete = false;
    private int theRightCuror = 0;//标记右移光标次数
    private RelativeLayout mRootView;
    /**
     * Length and text of the last redraw, kept so onLeft and onRight can move the caret without
     * rereading the buffer.
     */
    private int editTextLength;
    private String tmp;

    /**
     * Tracks whether the custom-command panel is open; plus() toggles it and onBackPressed closes
     * it.
     */
    private boolean mIsCostumShow = false;

    private LinearLayout mLLBottom,mLLCustom;

    /**
     * 30 * 1024 = 30720 characters; once an append pushes mSbResult past this, the oldest
     * characters are cut so exactly this many remain.
     */
    private int MAX_BUFFER_LENGTH = 30 * 1024;

    private CustomCommandCommit mCustomCommandCommit;
    private Map<String, CustomCommand> mCmdMap;
    private SimpleAdapter mSimpleAdapter;

    /**
     * Supplies the tail of share file names; it uses the default locale, so the day name after '@'
     * follows the device language.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("MM-dd@E,HH-mm-ss");

    /**
     * Toggles the custom-command panel by editing the bottom bar's RelativeLayout rules in place.
     * When open, the bar sits ABOVE linearLayout_custom and ALIGN_PARENT_BOTTOM is cleared with 0;
     * when closed, ABOVE is cleared and the bar returns to the parent's bottom. setLayoutParams
     * makes the changed rules take effect.
     */
    public void plus(View view) {
        if (!mIsCostumShow) {
            mIsCostumShow = true;
            mLLCustom.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
                    mLLBottom.getLayoutParams();
            rlp.addRule(RelativeLayout.ABOVE, R.id.linearLayout_custom);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            mLLBottom.setLayoutParams(rlp);
        } else {
            mIsCostumShow = false;
            mLLCustom.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
                    mLLBottom.getLayoutParams();
            rlp.addRule(RelativeLayout.ABOVE, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            mLLBottom.setLayoutParams(rlp);
        }
    }

    /**
     * Written by connect and the UI handler, read by the reader thread, the send handler and the
     * text watcher; volatile so each thread sees the latest value.
     */
    private volatile boolean mConnected = false;
    private volatile boolean mThreadAlive = true;

    /**
     * Created while the activity is constructed on the UI thread, so every message runs there and
     * may touch views. After onDestroy clears mThreadAlive, late messages from worker threads are
     * ignored and no dialog is shown on a finished screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mThreadAlive) {
                return;
            }
            switch (msg.what) {
                case MSG_OUTPUT:
                    output();
                    break;
                // Failure and a broken link end in the same state: mConnected false, the
                // disconnect dialog showing (its only button finishes the activity), and the send
                // button relabelled as reconnect on a pink background.
                case MSG_CONNECT_FAILED:
                    mConnected = false;
                    mAlertDialog.show();
                    mProgDialogConnection.dismiss();
                    mTVSend.setText(getString(R.string.recon));
                    mTVSend.setVisibility(View.VISIBLE);
                    mBTNPlus.setVisibility(View.INVISIBLE);
                    mIVBg.setImageResource(R.color.pink);
                    break;
                // The button state follows the afterTextChanged watcher: with empty input the plus
                // button shows, otherwise the green send button.
                case MSG_CONNECT_OK:
                    mProgDialogConnection.dismiss();
                    mTVSend.setText(getString(R.string.send));
                    if (TextUtils.isEmpty(mET.getText()) || mET.getText().toString().length() <= 0) {
                        mTVSend.setVisibility(View.INVISIBLE);
                        mBTNPlus.setVisibility(View.VISIBLE);
                        mIVBg.setImageResource(R.color.transparent);
                    } else {
                        mTVSend.setVisibility(View.VISIBLE);
                        mBTNPlus.setVisibility(View.INVISIBLE);
                        mIVBg.setImageResource(R.color.appGreen);
                    }
                    mAlertDialog.dismiss();
                    break;
                case MSG_CONNECT_BROKEN:
                    mConnected = false;
                    mAlertDialog.show();
                    mProgDialogConnection.dismiss();
                    mTVSend.setText(getString(R.string.recon));
                    mTVSend.setVisibility(View.VISIBLE);
                    mBTNPlus.setVisibility(View.INVISIBLE);
                    mIVBg.setImageResource(R.color.pink);
                    break;
                // Only whole commands from the send button end in "\r\n", so only they clear the
                // input box; single keys leave it alone.
                case MSG_SEND_DONE:
                    mProgDialogSend.dismiss();
                    if (msg.obj instanceof String && ((String) msg.obj).endsWith("\r\n")) {
                        mET.setText("");
                    }
                default:
                    break;
            }
        }


    };

    /**
     * Runs on the UI thread through MSG_OUTPUT. It copies the buffer under the lock, redraws
     * MoHooEt and restores the caret from the cursor counters: for 40 characters after three left
     * presses and one right, the caret lands at 40 - 3 + 1 = 38, and Math.max keeps it at 0 or
     * above. Text containing either login error string opens the dialog whose button finishes the
     * activity.
     */
    private synchronized void output() {
        // A pending backspace skips exactly this one redraw and clears the flag; the next
        // MSG_OUTPUT draws normally.
        if (isDelete) {
            isDelete = false;
            return;
        }
        synchronized (mSbResult) {
            tmp = mSbResult.toString();
        }
        editTextLength = tmp.length();
        MoHooEt.setText(tmp);
        MoHooEt.setSelection(Math.max(0, editTextLength - theLeftCursor + theRightCuror));
        if(mIsAutoScroll) {
            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }

        if (tmp.contains("% Login invalid") || tmp.contains("% Access denied")) {
            passWordDialog.show();
        }
    }

    /**
     *   telnet 接收处理方法
     */
    public void telnetRead() {
        // Reads one byte at a time until the stream ends or fails. Any return goes back to the
        // read thread's loop, which calls this again while mConnected stays true, so returning in
        // the cursor cases drops just one echoed byte and reading resumes.
        InputStream instr = mTelnet.getInputStream();
        if (instr == null) {
            return;
        }
        try {
            int ret_read;
            while (true) {
                // read() blocks until the next byte and returns 0 to 255 for data.
                ret_read = instr.read();
                // A -1 is the end of the stream: it raises MSG_CONNECT_BROKEN once and reading
                // stops.
                if (ret_read == -1) {
                    mConnected = false;
                    mHandler.sendEmptyMessage(MSG_CONNECT_BROKEN);
                    Log.d(TAG, "MSG_CONNECT_BROKEN");
                    return;
                } else if (ret_read > 0) {
                    // Byte 8 is a backspace echoed by the server. After a left press the echo is
                    // dropped. Otherwise the character leftTime places from the end of the display
                    // buffer is removed: with "abcdef" and leftTime 3, index 6 - 3 = 3, the 'd',
                    // goes. The full log always loses its last character instead.
                    if (ret_read == 8) {
                        if (isLeft) {
                            isLeft = false;
                            return;
                        }

                        int offset = leftTime;
                        synchronized (mSbResult) {
                            // The length check keeps the index at 0 or above when the buffer is
                            // shorter than the offset.
                            if (mSbResult.length() >= offset) {
                                mSbResult.deleteCharAt(mSbResult.length() - offset);
                            }
                            if (mSbResultEntire.length() > 0) {
                                mSbResultEntire.deleteCharAt(mSbResultEntire.length() - 1);
                            }
                        }
                    } else {
                        // After a right press the next non-backspace byte is dropped as the
                        // server's echo of the cursor move.
                        if (isRight) {
                            isRight = false;
                            return;
                        }
                        synchronized (mSbResult) {
                            mSbResult.append((char) ret_read);
                            mSbResultEntire.append((char) ret_read);
                            // Example: at 30720 characters one more append gives 30721, so
                            // delete(0, 1) removes the single oldest character.
                            if (mSbResult.length() > MAX_BUFFER_LENGTH) {
                                mSbResult.delete(0, mSbResult.length() - MAX_BUFFER_LENGTH);
                            }
                        }

                        // Checks the 8 characters before the newest one: a buffer ending in
                        // "--More--" plus one more character matches. A space is then queued as
                        // MSG_SEND after 200 ms; removeMessages first drops any earlier pending
                        // one, so repeated matches send a single space.
                        if (mSbResult.length() > 9) {
                            String moreStr = mSbResult
                                    .substring((mSbResult.length() - 9), mSbResult.length() - 1);
                            if (moreStr.equals("--More--")) {
                                Message msg = Message.obtain();
                                Bundle b = new Bundle();
                                b.putString("msg", " ");
                                msg.setData(b);
                                msg.what = MSG_SEND;
                                mThread.handler.removeMessages(MSG_SEND);
                                mThread.handler.sendMessageDelayed(msg, 200);
                            }
                        }
                    }
                    // Any non-zero byte, kept or dropped, marks the output dirty for the next 200
                    // ms tick.
                    mNotifyOutput = true;
                } else if (ret_read == 0) {
                    // A read of 0 is a NUL byte; it is logged, not stored, and the thread pauses
                    // 500 ms.
                    Log.d(TAG, "read 0!");
                    SystemClock.sleep(500);
                }
            }
        } catch (Exception e) {
            // An I/O error is reported like the end of the stream, but here mConnected is left for
            // the UI handler to clear.
            mHandler.sendEmptyMessage(MSG_CONNECT_BROKEN);
            System.err.println("Exception while reading socket:" + e.getMessage());
        }
    }

    /**
     * Reads the target from the "port" and "address" extras, builds the dialogs and views, then
     * starts three threads in order: LooperThread, which connects, the read thread and the output
     * thread. The connection dialog shown below is dismissed by MSG_CONNECT_OK or
     * MSG_CONNECT_FAILED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telnet_detail);
        ActionBar ab = this.getSupportActionBar();
        Intent intent = this.getIntent();
        getPort = intent.getStringExtra("port");
        mIpAddr = intent.getStringExtra("address");
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(mIpAddr);
        }
        mCustomCommandCommit = new CustomCommandCommit(getApplicationContext());
        mCmdMap = new HashMap<>();
        //连接等待
        mProgDialogConnection = new ProgressDialog(this);
        mProgDialogConnection.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDialogConnection.setMessage(getString(R.string.con_wait));
        mProgDialogConnection.setIndeterminate(false);
        mProgDialogConnection.setCancelable(true);


        //发送等待
        mProgDialogSend = new ProgressDialog(this);
        mProgDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDialogSend.setMessage(getString(R.string.send_wait));
        mProgDialogSend.setIndeterminate(false);
        mProgDialogSend.setCancelable(true);
        //链接断开
        mAlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.atten))
                .setMessage(getString(R.string.con_interrupt))
                .setPositiveButton(getString(R.string.i_known)
                        , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .create();

        // Shown by output() when a login error appears; like the disconnect dialog it cannot be
        // cancelled and its button finishes the activity.
        passWordDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.atten))
                .setMessage(getString(R.string.pass_word_error))
                .setPositiveButton(getString(R.string.i_known)
                        , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .create();
        //输出显示的区域
        mRootView = (RelativeLayout) findViewById(R.id.relativeLayout_root);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        // A long press on the transcript opens TelnetActionFragment with a snapshot of the display
        // buffer; returning false leaves the event unconsumed.
        mScrollView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showPopupWindow();
                return false;
            }
        });
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Auto-scroll stays on only when the visible bottom equals the content height:
                // scrollY 600 plus height 400 against content 1000 keeps it on, and any other sum
                // turns it off. Returning false leaves the scrolling itself to the ScrollView.
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    int scrollY = v.getScrollY();
                    int height = v.getHeight();
                    int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                    mIsAutoScroll = (scrollY + height) == scrollViewMeasuredHeight;
                }
                return false;
            }
        });
        MoHooEt = (MohooEditText) findViewById(R.id.mh_et);
        mET = (EditText) findViewById(R.id.editText);
        // Focusing the transcript toggles the soft keyboard.
        MoHooEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        MoHooEt.requestFocus();
        MoHooEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // onCreateActionMode returns false, so the selection action bar never starts and
        // transcript text cannot be cut or copied from it.
        MoHooEt.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        //删除按钮
        mIVClear = (ImageView) findViewById(R.id.imageView_clear);
        // Clears only the input box; the transcript is untouched.
        mIVClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mET.setText("");

            }
        });
        //小图标
        mIVBg = (ImageView) findViewById(R.id.imageView);
        //发送按钮
        mTVSend = (TextView) findViewById(R.id.textView_send);

        //Plus按钮
        mBTNPlus = (ImageView) findViewById(R.id.button);
        mTVSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connected: the typed command is sent with a line end, in one write so the two
                // stay in order. Otherwise the button reads "reconnect" and connects again.
                if (mConnected) {
                    mProgDialogSend.show();
                    sendString(mET.getText().toString() + "\r\n");
                } else {
                    mProgDialogConnection.show();
                    // connect() does network I/O, so a reconnect runs on a new thread; the result
                    // comes back as MSG_CONNECT_OK or MSG_CONNECT_FAILED.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    }).start();
                }
            }
        });
        mET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While connected, the send button shows only when there is a command to send, as
                // MSG_CONNECT_OK sets it.
                if (!mConnected) {
                    return;
                }
                if (s.length() <= 0) {
                    mTVSend.setVisibility(View.INVISIBLE);
                    mBTNPlus.setVisibility(View.VISIBLE);
                    mIVBg.setImageResource(R.color.transparent);
                } else {
                    mTVSend.setVisibility(View.VISIBLE);
                    mBTNPlus.setVisibility(View.INVISIBLE);
                    mIVBg.setImageResource(R.color.appGreen);
                }
            }
        });
        //底部
        mLLBottom = (LinearLayout) findViewById(R.id.linearLayout_bottom);
        //Custom Command PopupWindow
        mLLCustom = (LinearLayout) findViewById(R.id.linearLayout_custom);
        mLLCustom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick!!!!!!!");
            }
        });
        //Custom Button
        mGridView = (MyGridView) findViewById(R.id.gridView_button);

        // Cells are matched by their visible title. "+" opens CustomCommandActivity in add mode
        // (CONFIG_TYPE 0) under this screen's storage tag; any other title loads that command's
        // content into the input box through mCmdMap without sending it.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tvTitle = (TextView) view.findViewById(R.id.tv_command);
                String title = tvTitle.getText().toString();
                if (title.equals("+")) {
                    //新增命令
                    Bundle b = new Bundle();
                    b.putInt("CONFIG_TYPE", 0);
                    b.putString("STORAGE_TAG", mTag);
                    Intent it = new Intent(TelnetDetailActivity.this, CustomCommandActivity.class);
                    it.putExtras(b);
                    startActivity(it);
                } else {
                    CustomCommand cmd = mCmdMap.get(title);
                    mET.setText(cmd.getCmdContent());
                }
            }
        });
        // A long press on a stored command vibrates for 500 ms, hides its title and shows delete
        // and edit icons in that cell; returning true keeps a click from following. The cell goes
        // back to normal when the adapter is rebuilt.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_command);
                String title = tvTitle.getText().toString();
                if (!title.equals("+")) {
                    //震动提示
                    Vibrator vi = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vi.vibrate(500);
                    view.findViewById(R.id.tv_command).setVisibility(View.INVISIBLE);

                    view.findViewById(R.id.imageView_del).setVisibility(View.VISIBLE);

                    // The title is captured before the listeners are set; both icons use it as the
                    // key into mCmdMap.
                    final String commandContent = ((TextView) view.findViewById(R.id.tv_command)).
                            getText().toString();
                    view.findViewById(R.id.imageView_del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            new AlertDialog.Builder(TelnetDetailActivity.this).setTitle(getString(R.string.hint))
                                    .setMessage(getString(R.string.del_confirm))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After deleting by id, the adapter is rebuilt from
                                            // the database, which also refreshes mCmdMap and
                                            // restores every cell.
                                            mCustomCommandCommit.deleteById(mCmdMap.get(commandContent).getId());
                                            mSimpleAdapter = new SimpleAdapter(TelnetDetailActivity.this,
                                                    getCmdData(),       //List<Map<String, Object>>类型
                                                    R.layout.custom_command_view,         //描述每个Item的xml文件
                                                    new String[] {tv_command},
                                                    new int[] {R.id.tv_command});

                                            mGridView.setAdapter(mSimpleAdapter);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancel),null)
                                    .show();
                        }
                    });

                    view.findViewById(R.id.imageView_edit).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imageView_edit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            // Edit mode (CONFIG_TYPE 1) passes the command's id; onResume rebuilds
                            // the grid when the edit screen returns.
                            b.putInt("CONFIG_TYPE", 1);
                            b.putString("STORAGE_TAG", mTag);
                            b.putInt("CONFIG_ID", mCmdMap.get(commandContent).getId());
                            Intent it = new Intent(TelnetDetailActivity.this, CustomCommandActivity.class);
                            it.putExtras(b);
                            startActivity(it);
                        }
                    });
                }
                return true;
            }
        });
        // Touching empty grid space rebuilds the adapter, which hides any delete and edit icons
        // left by a long press.
        mGridView.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
            @Override
            public boolean onTouchBlankPosition() {
                Log.e(TAG, "onTouchBlank");
                mSimpleAdapter = new SimpleAdapter(TelnetDetailActivity.this,
                        getCmdData(),       //List<Map<String, Object>>类型
                        R.layout.custom_command_view,         //描述每个Item的xml文件
                        new String[] {tv_command},
                        new int[] {R.id.tv_command});

                mGridView.setAdapter(mSimpleAdapter);
                return true;
            }
        });

        //默认设置为reconnect
        mTVSend.setText(getString(R.string.recon));
        // The screen starts with the disconnected look until MSG_CONNECT_OK arrives.
        mTVSend.setVisibility(View.VISIBLE);
        mBTNPlus.setVisibility(View.INVISIBLE);
        mIVBg.setImageResource(R.color.pink);

        mProgDialogConnection.show();

        // Order matters: mTelnet must exist before mThread.start(), since LooperThread.run
        // connects first. MoHooEt gets the handler, which exists as soon as LooperThread is
        // constructed.
        mTelnet = new TelnetClient();
        mThread = new LooperThread();
        mThread.start();
        MoHooEt.initHandler(mThread.handler);


        //telnet读取
        mThreadRead = new Thread(new Runnable() {
            @Override
            public void run() {
                // Calls telnetRead whenever mConnected is true and loops until onDestroy clears
                // mThreadAlive; as a daemon thread it does not keep the process alive.
                while (mThreadAlive) {
                    if (mConnected) {
                        telnetRead();
                    }
                }
            }
        });
        mThreadRead.setDaemon(true);
        mThreadRead.start();

        //telnet显示
        mThreadOutput = new Thread(new Runnable() {
            @Override
            public void run() {
                long lastOutputTick = System.currentTimeMillis();
                while (mThreadAlive) {
                    if ((System.currentTimeMillis() - lastOutputTick) > 1000) {
                        lastOutputTick = System.currentTimeMillis();
                    }

                    //以5Hz的频率刷新输出
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Testing and clearing the flag here means any number of bytes read during one
                    // 200 ms sleep produce a single MSG_OUTPUT.
                    if (mNotifyOutput) {
                        mNotifyOutput = false;
                        mHandler.sendEmptyMessage(MSG_OUTPUT);
                    }
                }
            }
        });
        mThreadOutput.setDaemon(true);
        mThreadOutput.start();


        // Keeps the soft keyboard hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        FirstOpen firstOpen = new FirstOpen();
        //首次打开
        if (firstOpen.readFirstOpen(getApplicationContext(), "telPreConfig")) {
            // On the first open recorded under the "telPreConfig" key, one sample command "show
            // cpu" is stored under this screen's tag; the flag is then written false so it is not
            // inserted again.
            mCustomCommandCommit.insert(mTag, getString(R.string.custom_command), "show cpu");
            firstOpen.writeFirstOpen(getApplicationContext(), "telPreConfig", false);
        }

    }



    /**
     * Rebuilds the grid from the database each time the screen returns, so commands added or
     * edited in CustomCommandActivity show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        mSimpleAdapter = new SimpleAdapter(TelnetDetailActivity.this,
                getCmdData(),       //List<Map<String, Object>>类型
                R.layout.custom_command_view,         //描述每个Item的xml文件
                new String[] {tv_command},
                new int[] {R.id.tv_command});

        mGridView.setAdapter(mSimpleAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    /**
     * Disconnect runs on its own thread because it is network I/O. Clearing mThreadAlive stops the
     * read and output loops and makes both handlers ignore later messages; quitLooper ends
     * LooperThread's loop even if that loop has not started yet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTelnet.isConnected()) {
            Log.d(TAG, "is connected when onDestroy");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTelnet.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        mThreadAlive = false;
        mThread.quitLooper();
        mAlertDialog.dismiss();
        mProgDialogConnection.dismiss();
        mProgDialogSend.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        MenuItem item = menu.findItem(R.id.action_share);
        item.setTitle(getString(R.string.share));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_share);
        item.setIcon(drawable);
        return true;
    }

    /**
     * Up navigation asks before finishing. Share writes the whole session log, mSbResultEntire
     * rather than the trimmed display buffer, to a new text file and hands its path to ShareUtil;
     * a write failure shows the error text in a Snackbar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
        } else if (item.getItemId() == R.id.action_share) {

            //share content to others
            String strDir = FileOperationUtil.getTxtDirectoryTelnet();
            // The file name holds at most 14 characters of the address. Names of 15 or fewer
            // characters are kept whole. For example, a 20-character name keeps 14 and an
            // 8-character name keeps 8. Then comes a timestamp such as "03-07@Tue,14-05-09".
            String filePath = strDir + "tel_" + mIpAddr.substring(0, mIpAddr.length() > 15 ? 14 : mIpAddr.length())
                    + mSdf.format(new Date()) + ".txt";
            // mkdirs creates any missing parent folders, and the finally block closes the writer
            // even when the write fails.
            try {
                File fDir = new File(strDir);
                if (!fDir.exists()) {
                    fDir.mkdirs();
                }
                FileWriter fw = new FileWriter(filePath);
                try {
                    fw.write(mSbResultEntire.toString());
                    fw.flush();
                } finally {
                    fw.close();
                }

                ShareUtil.shareSingleFile(this, filePath);
            } catch (IOException e) {
                e.printStackTrace();
                Snackbar.make(mRootView, getString(R.string.log_file_error) + e.getMessage(),
                        Snackbar.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the custom-command panel first, with the same layout changes as the closing
     * branch of plus(); only when the panel is hidden does it ask to leave.
     */
    @Override
    public void onBackPressed() {
        if (mLLCustom.getVisibility() == View.VISIBLE) {
            mIsCostumShow = false;
            mLLCustom.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
                    mLLBottom.getLayoutParams();
            rlp.addRule(RelativeLayout.ABOVE, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            mLLBottom.setLayoutParams(rlp);
        } else {
            showExitDialog();
        }
    }

    /**
     * Cancel only dismisses; OK finishes the activity, and the resulting onDestroy closes the
     * connection.
     */
    private void showExitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.notify);
        alert.setMessage(getString(R.string.disconnect_quit));
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }
        );
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Loads every command stored under mTag and rebuilds mCmdMap from scratch, keyed by title. If
     * two commands share a title, the later one wins in mCmdMap while both still appear in the
     * grid. The "+" entry is always appended last, so an empty database gives a one-cell grid.
     */
    private List<Map<String, Object>> getCmdData(){
        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
        List<CustomCommand> cmdList = mCustomCommandCommit.getInfoByType(mTag);
        mCmdMap.clear();
        for (CustomCommand cmd : cmdList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(tv_command, cmd.getCmdTitle());
            mCmdMap.put(cmd.getCmdTitle(), cmd);
            listItem.add(map);
        }
        Map<String, Object> item = new HashMap<String, Object>();
        item.put(tv_command, "+");
        listItem.add(item);
        return listItem;
    }

    /**
     * Copies the display buffer under its lock so the dialog gets a consistent snapshot.
     */
    private void showPopupWindow() {
        String text;
        synchronized (mSbResult) {
            text = mSbResult.toString();
        }
        TelnetActionFragment
                .newInstance(text).show(getFragmentManager(), TAG);
    }

    /**
     * An empty "port" extra means 23. An address containing a colon overrides the port with the
     * text after the last colon: "box:2323" connects to host "box" on port 2323. Called from
     * LooperThread.run and from the reconnect button, both off the UI thread.
     */
    private void connect() {
        int port = getPort.equals("") ? 23 : Integer.parseInt(getPort);
        try {
            String url = mIpAddr;
            if(mIpAddr.contains(":")){
                port=Integer.valueOf(
                        mIpAddr.substring(mIpAddr.lastIndexOf(":")+1));
                url = mIpAddr.substring(0, mIpAddr.lastIndexOf(":"));
            }
            mTelnet.connect(url, port);
            // Setting mConnected lets the read thread start reading and lets MSG_SEND writes go
            // through.
            mHandler.sendEmptyMessage(MSG_CONNECT_OK);
            mConnected = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "failed to connect to " + mIpAddr + "@" + port);
            mHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
        }
    }

    /**
     * Makes the first connection, then runs a Looper of its own that quitLooper can stop. The
     * handler field, however, is built while the activity constructs this object on the UI thread,
     * so it is bound to the UI thread's looper and its messages run there; this is why each write
     * is moved to a fresh thread.
     */
    public class LooperThread extends Thread {

        private Looper mLooper;
        private boolean mQuit;

        /**
         * Only MSG_SEND is acted on, and only while connected; otherwise the message is dropped. A
         * "\r\n" resets all cursor tracking, with leftTime back to 1, and a "\b" asks output() to
         * skip its next redraw.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!mThreadAlive) {
                    return;
                }
                if (msg.what == MSG_SEND) {
                    if (mConnected) {
                        final String str = msg.getData().getString("msg");
                        if (str.equals("\r\n")) {
                            theLeftCursor = 0;
                            leftTime = 1;
                            theRightCuror = 0;
                        } else if (str.equals("\b")) {
                            isDelete = true;
                        }
                        // The string's bytes, encoded with the default charset, are written and
                        // flushed together; success posts MSG_SEND_DONE carrying the string, and
                        // failure posts MSG_CONNECT_BROKEN.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mTelnet.getOutputStream().write(str.getBytes());
                                    mTelnet.getOutputStream().flush();

                                    mHandler.obtainMessage(MSG_SEND_DONE, str).sendToTarget();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "write error：" + e.getMessage());
                                    mHandler.sendEmptyMessage(MSG_CONNECT_BROKEN);
                                }

                            }
                        }).start();
                    }
                }
            }

        };

        /**
         * connect() blocks first; if quitLooper runs meanwhile, mQuit makes the loop quit as soon
         * as it is prepared. The synchronized block pairs with quitLooper so that one of them
         * always sees the other's write.
         */
        @Override
        public void run() {
            super.run();
            connect();

            Looper.prepare();
            synchronized (this) {
                mLooper = Looper.myLooper();
                if (mQuit) {
                    mLooper.quit();
                }
            }
            Looper.loop();
        }

        /**
         * Works whether or not run has prepared the looper yet: before that it only sets mQuit for
         * run to check.
         */
        private synchronized void quitLooper() {
            mQuit = true;
            if (mLooper != null) {
                mLooper.quit();
            }
        }
    }

    /**
     * Posts at once from the calling thread; the send button uses it with the command plus "\r\n".
     */
    private void sendString(String str) {
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putString("msg", str);
        msg.setData(b);
        msg.what = MSG_SEND;
        mThread.handler.sendMessage(msg);
    }

    /**
     * Posts a one-character MSG_SEND from a new thread. onCtrlClick sends 0x11, onTabClick a tab,
     * onEndClick a carriage return, onSpaceClick a space and onALT the escape character.
     */
    private void sendChar(final char c) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = String.valueOf(c);
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("msg", str);
                    msg.setData(b);
                    msg.what = MSG_SEND;
                    mThread.handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the lone escape byte 0x1b, as onALT does, but built from a byte array.
     */
    public void onESC(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("msg", new String(new byte[]{0x1b}));
                    msg.setData(b);
                    msg.what = MSG_SEND;
                    mThread.handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void onCtrlClick(View view) {
        sendChar('\u0011');
    }

    public void onTabClick(View view) {
        sendChar('\t');
    }

    public void onEndClick(View view) {
        sendChar('\r');
    }

    /**
     * ESC [ A here and ESC [ B in onDown are the standard ANSI cursor-up and cursor-down
     * sequences; what they do is up to the server.
     */
    public void onUp(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("msg", new String(new byte[]{0x1b, '['
                            , 'A'}));
                    msg.setData(b);
                    msg.what = MSG_SEND;
                    mThread.handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void onDown(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("msg", new String(new byte[]{0x1b, '['
                            , 'B'}));
                    msg.setData(b);
                    msg.what = MSG_SEND;
                    mThread.handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends ESC [ D and moves the local caret one place left at once instead of waiting for a
     * redraw. After two left presses on 40 characters, theLeftCursor is 2, leftTime is 3 and the
     * caret sits at 38. isLeft makes the reader drop the server's next echoed backspace.
     */
    public void onLeft(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("msg", new String(new byte[]{0x1b, '['
                            , 'D'}));
                    msg.setData(b);
                    msg.what = MSG_SEND;
                    mThread.handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        isLeft = true;
        theLeftCursor++;
        leftTime++;
        MoHooEt.setSelection(Math.max(0, editTextLength - theLeftCursor + theRightCuror));
    }

    /**
     * Sends ESC [ C. theRightCuror never passes theLeftCursor, so the caret never moves past the
     * end of the text: after two left and three right presses it stays at editTextLength. isRight
     * makes the reader drop the next echoed byte.
     */
    public void onRight(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("msg", new String(new byte[]{0x1b, '['
                            , 'C'}));
                    msg.setData(b);
                    msg.what = MSG_SEND;
                    mThread.handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        isRight = true;
        if (theRightCuror < theLeftCursor) {
            theRightCuror++;
        }
        MoHooEt.setSelection(Math.max(0, editTextLength - theLeftCursor + theRightCuror));
    }

    public void onSpaceClick(View view) {
        sendChar(' ');
    }

    public void onALT(View view) {
        sendChar('\u001b');
    }

    /**
     * ESC [ 1 ~ here, and ESC [ 5 ~ and ESC [ 6 ~ in onPgUp and onPgDn, are VT-style editing-key
     * sequences sent as they are.
     */
    public void onHome(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("msg", new String(new byte[]{0x1b, '['
                            , '1', '~'}));
                    msg.setData(b);
                    msg.what = MSG_SEND;
                    mThread.handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void onPgUp(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("msg", new String(new byte[]{0x1b, '['
                            , '5', '~'}));
                    msg.setData(b);
                    msg.what = MSG_SEND;
                    mThread.handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void onPgDn(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("msg", new String(new byte[]{0x1b, '['
                            , '6', '~'}));
                    msg.setData(b);
                    msg.what = MSG_SEND;
                    mThread.handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void onKeyBoard(View view) {
        hintKbOne();
    }

    /**
     * Toggles the soft keyboard, but only while the input method manager reports an active view.
     */
    private void hintKbOne() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }


    /**
     * Splits a UTF-16 char into two bytes, high byte first: 'A' (0x0041) gives {0x00, 0x41}, and
     * 0x4E2D gives {0x4E, 0x2D}.
     */
    private byte[] charToByte(char c) {
        byte[] b = new byte[2];
        b[0] = (byte) ((c & 0xFF00) >> 8);
        b[1] = (byte) (c & 0xFF);
        return b;
    }

}
