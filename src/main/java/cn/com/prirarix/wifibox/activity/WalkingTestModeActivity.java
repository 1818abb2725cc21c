/*
 * Lets the user pick, create, edit and delete walking-test plans, which are stored as
 * WalkingTestConfig rows through the greenDAO session held by App. On creation it reads the saved
 * choice index and loads the table. On every resume, list tap, dialog dismissal or deletion,
 * refreshModeList reloads all rows, makes the row at mIndex the current plan, records it via
 * saveChoice and rebuilds the list adapter. onModeClick builds one dialog for both new and
 * existing plans; it validates the enabled test sections, rejects duplicate titles and then
 * inserts or updates the row. finish calls saveChoice before closing, so the caller receives the
 * chosen plan's title, id and intro as the activity result.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterWalkingTestModeItem;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.datakeep.TestModeData;
import cn.com.prirarix.wifibox.entity.WalkingTestConfig;
import cn.com.prirarix.wifibox.entity.WalkingTestConfigDao;

import java.util.List;

/**
 * @description: 漫游测试方案页
 */
public class WalkingTestModeActivity extends BaseActivity {
    //ListView
    private ListView mListView;
    /**
     * Replaced by a new adapter on each refreshModeList call, built from the latest rows and the
     * selected title.
     */
    private AdapterWalkingTestModeItem adapterListModeItem;
    private Context mContext;
    //标志
    public final static int MODE_CLICK = 1;
    private static final int GET_MODE = 1;
    /**
     * Title of the selected plan; saveChoice writes nothing while it is empty, so the initial
     * empty value means no choice has been taken from the table yet.
     */
    private String mMode = "";
    //数据库
    private List<WalkingTestConfig> walkingTestConfigList;
    /**
     * Obtained once in initData; every query, insert, update and delete in this activity goes
     * through it, so initData must run before any of them.
     */
    private WalkingTestConfigDao walkingTestConfigDao;
    private final String TAG = getClass().getSimpleName();
    /**
     * Intro text of the selected plan, copied from the row in refreshModeList and passed on by
     * saveChoice.
     */
    private String mModeIntro = "";
    /**
     * Position of the selected plan in walkingTestConfigList, in the order the unsorted query
     * returns rows; it links the list view, the stored choice and the row read back on each
     * refresh.
     */
    private int mIndex = 0;
    /**
     * Database id of the selected plan, returned to the caller under "modeId"; it stays null until
     * refreshModeList first runs.
     */
    private Long mId;



    /**
     * Inflates the menu that carries the add action handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_walking_test_add, menu);
        return true;
    }

    /**
     * The home button goes through finish, so the current choice is saved and returned. The add
     * action opens the editor with flag true and no title, so the form starts from the built-in
     * defaults.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_add) {
            onModeClick(true, null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * initData must run before anything calls refreshModeList, because that method needs the DAO
     * and mIndex; onResume, which follows onCreate, performs the first fill of the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walking_test_mode);
        initActionBar();
        initData();
        initView();
    }

    /**
     * Loads the stored choice index and the full plan table, then takes the title at that index.
     * The stored index is used directly as a list position, so it has to be smaller than the
     * number of rows.
     */
    private void initData() {
        mContext = this;
        //取本地缓存当前选择
        mIndex = TestModeData.getChoiceData(getApplicationContext());
        walkingTestConfigDao = ((App) getApplication()).getDaoSession().getWalkingTestConfigDao();
        walkingTestConfigList = walkingTestConfigDao.queryBuilder().list();
        //名字
        mMode = walkingTestConfigList.get(mIndex).getModeTitle();

    }

    /**
     * Only the click handler is wired here; the adapter is attached later by refreshModeList.
     */
    private void initView() {
        //自定义标准方案
        mListView = findViewById(R.id.mode_listView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onListItemClick(adapterView, view, i, l);
            }
        });
    }

    /**
     * A tap only moves mIndex. refreshModeList then reloads the rows, makes that row the current
     * plan, persists it and redraws the list.
     */
    private void onListItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mIndex = position;
        refreshModeList();
    }

    /**
     * Checks the location service each time the page comes back, then refreshes, which also writes
     * the current choice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.checkLocationService(this);
        refreshModeList();
    }

    /**
     * saveChoice runs before super.finish because setResult only reaches the caller when it is set
     * before the activity finishes. Exits that go through finish, such as the home button,
     * therefore return the selected plan.
     */
    @Override
    public void finish() {
        saveChoice();
        super.finish();
    }

    /**
     * @description: 新建或编辑方案
     */
    public void onModeClick(boolean flag, String modeTitle) {
        // With flag true the form starts from built-in defaults and saving inserts a new row. With
        // flag false the row whose title equals modeTitle is loaded and edited in place. One form
        // holds a text field per parameter and a toggle per test section.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_custom_onekeycheck_mode, null);
        final EditText etTileName = (EditText) view.findViewById(R.id.editText_mode_name);
        final EditText etTileIntro = (EditText) view.findViewById(R.id.editText_mode_intro);
        final EditText etRssiBase = (EditText) view.findViewById(R.id.et_rssi_base);
        final EditText etPingPacketNum = (EditText) view.findViewById(R.id.et_ping_packet_num);
        final EditText etPingPacketSize = (EditText) view.findViewById(R.id.et_ping_packet_size);
        final EditText etPingDelay = (EditText) view.findViewById(R.id.et_ping_delay);
        final EditText etPingLossRate = (EditText) view.findViewById(R.id.et_ping_loss_rate);
        final EditText etPingAddr = (EditText) view.findViewById(R.id.et_ping_addr);
        final EditText etThrTestTimes = (EditText) view.findViewById(R.id.et_thr_test_times);
        final EditText etBreakInterval = (EditText) view.findViewById(R.id.et_break_interval);
        final EditText etSpeedTestSecond = (EditText) view.findViewById(R.id.et_speed_test_second);
        final EditText etAssTestTimes = (EditText) view.findViewById(R.id.et_ass_test_times);
        final EditText etAssociateTime = (EditText) view.findViewById(R.id.et_associate_time);
        final EditText etSameapRssi = (EditText) view.findViewById(R.id.et_same_ap_rssi);
        final EditText etRssiTestTimes = (EditText) view.findViewById(R.id.et_rssi_test_times);
        final EditText etAvgSpeed = (EditText) view.findViewById(R.id.et_avg_speed);
        final EditText etSameapLimit = (EditText) view.findViewById(R.id.et_same_ap_limit);
        final EditText etWebOpenTime = (EditText) view.findViewById(R.id.et_web_open_time);
        final EditText etHttpUrl = (EditText) view.findViewById(R.id.et_http_url);
        final EditText etHttpUrlName = (EditText) view.findViewById(R.id.et_http_urlname);



        // Each toggle enables one test section, and the listeners below show or hide the matching
        // parameter block as it changes. tbFenbu has no block of its own and only sets the SSID
        // list flag on save.
        final ToggleButton tbRssi = view.findViewById(R.id.tb_rssi);
        final ToggleButton tbPing = view.findViewById(R.id.tb_ping);
        final ToggleButton tbThroughput = view.findViewById(R.id.tb_throughput);
        final ToggleButton tbAssociate = view.findViewById(R.id.tb_associate);
        final ToggleButton tbSamechannel = view.findViewById(R.id.tb_samechannel);
        final ToggleButton tbHttp = view.findViewById(R.id.tb_http);
        final ToggleButton tbFenbu = view.findViewById(R.id.tb_fenbu);

        final LinearLayout llRssi = view.findViewById(R.id.ll_rssi);
        final LinearLayout llPing = view.findViewById(R.id.ll_ping);
        final LinearLayout llThroughput = view.findViewById(R.id.ll_throughput);
        final LinearLayout llAssociate = view.findViewById(R.id.ll_associate);
        final LinearLayout llTbAss = view.findViewById(R.id.ll_tb_ass);
        // The association block and its toggle row are hidden when the dialog is built, and no
        // listener here shows them again, so the association fields keep their loaded values but
        // stay out of sight.
        llAssociate.setVisibility(View.GONE);
        llTbAss.setVisibility(View.GONE);
        final LinearLayout llSamechannel = view.findViewById(R.id.ll_samechannel);
        final LinearLayout llHttp = view.findViewById(R.id.ll_http);


        // The local server address is shown only while tbLocalSever is checked, but it is still
        // saved when hidden, as long as it is non-empty.
        final EditText etSeverUrl = view.findViewById(R.id.et_sever_url);
        final ToggleButton tbLocalSever = view.findViewById(R.id.tb_local_sever);
        final LinearLayout llLocalSever = (LinearLayout) view.findViewById(R.id.ll_local_sever);
        tbLocalSever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llLocalSever.setVisibility(View.VISIBLE);
                } else {
                    llLocalSever.setVisibility(View.GONE);
                }
            }
        });

        tbRssi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llRssi.setVisibility(View.VISIBLE);
                } else {
                    llRssi.setVisibility(View.GONE);
                }
            }
        });

        tbPing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llPing.setVisibility(View.VISIBLE);
                } else {
                    llPing.setVisibility(View.GONE);
                }
            }
        });
        tbThroughput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llThroughput.setVisibility(View.VISIBLE);
                } else {
                    llThroughput.setVisibility(View.GONE);
                }
            }
        });
        tbSamechannel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llSamechannel.setVisibility(View.VISIBLE);
                } else {
                    llSamechannel.setVisibility(View.GONE);
                }

            }
        });
        tbHttp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llHttp.setVisibility(View.VISIBLE);
                } else {
                    llHttp.setVisibility(View.GONE);
                }

            }
        });

        // Declared final so the save listener captures the same entity: a fresh object when
        // creating, or the loaded row when editing. That choice later decides between insert and
        // update.
        final WalkingTestConfig walkingTestConfig;
        if (flag) {

            //新建模板
            walkingTestConfig = new WalkingTestConfig();

            // Defaults for a new plan, and with these values every validation rule below passes.
            // For example, 2 throughput runs lie within 1..10 and 7 test seconds within 3..10, so
            // saving after entering only a title succeeds.
            etRssiTestTimes.setText(String.valueOf(3));
            etRssiBase.setText(String.valueOf(65));
            etPingPacketNum.setText(String.valueOf(50));
            etPingPacketSize.setText(String.valueOf(64));
            etPingDelay.setText(String.valueOf(50));
            etPingLossRate.setText(String.valueOf(3));
            etPingAddr.setText(getString(R.string.gateway));
            etThrTestTimes.setText(String.valueOf(2));
            etBreakInterval.setText(String.valueOf(5));
            etSpeedTestSecond.setText(String.valueOf(7));
            etAvgSpeed.setText(String.valueOf(2));
            etSeverUrl.setText("192.168.0.1");
            etAssTestTimes.setText(String.valueOf(1));
            etAssociateTime.setText(String.valueOf(3));
            etSameapRssi.setText(String.valueOf(65));
            etSameapLimit.setText(String.valueOf(10));
            etWebOpenTime.setText(String.valueOf(7));

            // The sample page and its display name depend on whether LanguageUtil.isZh reports a
            // Chinese device language.
            etHttpUrl.setText(LanguageUtil.isZh(getApplicationContext()) ? "www.baidu.com" : "www.google.com");
            etHttpUrlName.setText(LanguageUtil.isZh(getApplicationContext()) ? "baidu" : "google");

            // Visibility is also set directly because setChecked only fires a listener when the
            // state actually changes. A toggle that already starts checked would otherwise leave
            // its block at its layout visibility.
            tbRssi.setChecked(true);
            llRssi.setVisibility(View.VISIBLE);
            tbPing.setChecked(true);
            llPing.setVisibility(View.VISIBLE);
            tbThroughput.setChecked(true);
            llThroughput.setVisibility(View.VISIBLE);
            tbSamechannel.setChecked(true);
            llSamechannel.setVisibility(View.VISIBLE);
            tbHttp.setChecked(true);
            llHttp.setVisibility(View.VISIBLE);
            tbFenbu.setChecked(true);

            tbLocalSever.setChecked(false);
            llLocalSever.setVisibility(View.GONE);

        } else {

            // unique returns the single row with this title. The conflict check in the save
            // handler keeps titles distinct, which is what lets a title serve as a key here.
            walkingTestConfig = walkingTestConfigDao.queryBuilder().where(WalkingTestConfigDao.Properties.ModeTitle.eq(modeTitle)).unique();
            //原有模板
            etTileName.setText(walkingTestConfig.getModeTitle());
            etTileIntro.setText(walkingTestConfig.getModeIntro());
            etRssiTestTimes.setText(String.valueOf(walkingTestConfig.getRssiTestTimes()));
            etRssiBase.setText(String.valueOf(walkingTestConfig.getRssiBase()));
            etPingPacketNum.setText(String.valueOf(walkingTestConfig.getPingPacketNum()));
            etPingPacketSize.setText(String.valueOf(walkingTestConfig.getPingPacketSize()));
            etPingDelay.setText(String.valueOf(walkingTestConfig.getPingDelay()));
            etPingLossRate.setText(String.valueOf(walkingTestConfig.getPingLossRate()));
            etPingAddr.setText(walkingTestConfig.getPingAddr());
            etThrTestTimes.setText(String.valueOf(walkingTestConfig.getSpeedTestTimes()));
            etBreakInterval.setText(String.valueOf(walkingTestConfig.getSpeedBreakInterval()));
            etSpeedTestSecond.setText(String.valueOf(walkingTestConfig.getSpeedTestSecond()));
            etAvgSpeed.setText(String.valueOf(walkingTestConfig.getSpeedAvgMbps()));
            etSeverUrl.setText(walkingTestConfig.getSpeedLocalSeverUrl());
            etAssTestTimes.setText(String.valueOf(walkingTestConfig.getAssocTestTimes()));
            etAssociateTime.setText(String.valueOf(walkingTestConfig.getAssocTime()));
            etSameapRssi.setText(String.valueOf(walkingTestConfig.getCoChannelRssi()));
            etSameapLimit.setText(String.valueOf(walkingTestConfig.getCoChannelLimit()));
            etWebOpenTime.setText(String.valueOf(walkingTestConfig.getHttpLoadTime()));
            etHttpUrl.setText(walkingTestConfig.getHttpUrl());
            etHttpUrlName.setText(walkingTestConfig.getHttpUrlName());

            //开关
            if (walkingTestConfig.isTestRssi()) {
                tbRssi.setChecked(true);
                llRssi.setVisibility(View.VISIBLE);
            } else {
                tbRssi.setChecked(false);
                llRssi.setVisibility(View.GONE);
            }
            //丢包率
            if (walkingTestConfig.isTestPing()) {
                tbPing.setChecked(true);
                llPing.setVisibility(View.VISIBLE);
            } else {
                tbPing.setChecked(false);
                llPing.setVisibility(View.GONE);
            }

            if (walkingTestConfig.isTestSpeed()) {
                tbThroughput.setChecked(true);
                llThroughput.setVisibility(View.VISIBLE);
            } else {
                tbThroughput.setChecked(false);
                llThroughput.setVisibility(View.GONE);
            }
            if (walkingTestConfig.isTestCoChannel()) {
                tbSamechannel.setChecked(true);
                llSamechannel.setVisibility(View.VISIBLE);
            } else {
                tbSamechannel.setChecked(false);
                llSamechannel.setVisibility(View.GONE);
            }
            if (walkingTestConfig.isTestHttp()) {
                tbHttp.setChecked(true);
                llHttp.setVisibility(View.VISIBLE);
            } else {
                tbHttp.setChecked(false);
                llHttp.setVisibility(View.GONE);
            }
            // tbFenbu has no parameter block, so only its checked state is restored.
            if (walkingTestConfig.isTestSsidList()) {
                tbFenbu.setChecked(true);
            } else {
                tbFenbu.setChecked(false);
            }


            if (walkingTestConfig.isSpeedLocalServer()) {
                tbLocalSever.setChecked(true);
                llLocalSever.setVisibility(View.VISIBLE);
            } else {
                tbLocalSever.setChecked(false);
                llLocalSever.setVisibility(View.GONE);
            }
        }

        // The dialog is created first and configured through setView, setTitle and setButton
        // before it is shown.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        if (flag) {
            dialog.setTitle(getString(R.string.create_custom_mode));
        } else {
            dialog.setTitle(getString(R.string.edit_custom_mode));
        }

        // Validation covers only the enabled sections. Each failing rule appends its message,
        // separated by a newline from any earlier one, so a single Snackbar lists every problem.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                StringBuilder sbMsg = new StringBuilder();
                String tileName = etTileName.getText().toString();
                String tileIntro = etTileIntro.getText().toString();
                // The title and intro are written to the entity only after every check passes.
                if (!TextUtils.isEmpty(tileName)) {

                } else {
                    // A missing title stops the save at once, before any other rule runs, and
                    // CommonUtil.keepOpen is called on the dialog handle before returning.
                    Snackbar.make(etTileName, getString(R.string.title_empty), Snackbar.LENGTH_LONG).show();
                    CommonUtil.keepOpen(dialogInterface);
                    return;
                }
                // Becomes false as soon as any rule fails, but checking goes on so that all
                // messages are collected.
                boolean legalSettings = true;

                if (tbRssi.isChecked()) {
                    // A rounds field that is empty or zero fails here; this section has no upper
                    // limit.
                    if (TextUtils.isEmpty(etRssiTestTimes.getText().toString()) || Integer.valueOf(etRssiTestTimes.getText().toString()) == 0) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.signal_test_least));
                        legalSettings = false;
                    }
                }

                if (tbPing.isChecked()) {
                    if (TextUtils.isEmpty(etPingPacketNum.getText().toString()) || Integer.valueOf(etPingPacketNum.getText().toString()) == 0) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.ping_packet_least));
                        legalSettings = false;
                    }

                    // Packet size is parsed through CommonUtil.parseIntOr with 0 as the fallback
                    // argument and must be at least 8; for example, "4" fails. An empty field is
                    // already rejected by the isEmpty test.
                    if (TextUtils.isEmpty(etPingPacketSize.getText().toString()) || CommonUtil.parseIntOr(etPingPacketSize.getText().toString(), 0) < 8) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.ping_packet_least1));
                        legalSettings = false;
                    }
                }
                // Suppose throughput is on with 12 runs and 2 seconds: the more-than-ten rule on
                // runs and the less-than-three rule on seconds both fail, giving two lines. An
                // empty runs field fails both the zero rule and the more-than-ten rule, so it adds
                // two messages.
                if (tbThroughput.isChecked()) {
                    if (TextUtils.isEmpty(etThrTestTimes.getText().toString()) || Integer.valueOf(etThrTestTimes.getText().toString()) == 0) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.throughput_quota_least));
                        legalSettings = false;
                    }

                    if (TextUtils.isEmpty(etThrTestTimes.getText().toString()) || Integer.valueOf(etThrTestTimes.getText().toString()) > 10) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.throughput_quota_most));
                        legalSettings = false;
                    }

                    if (TextUtils.isEmpty(etSpeedTestSecond.getText().toString()) || Integer.valueOf(etSpeedTestSecond.getText().toString()) < 3) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.speed_test_least));
                        legalSettings = false;
                    }
                    if (TextUtils.isEmpty(etSpeedTestSecond.getText().toString()) || Integer.valueOf(etSpeedTestSecond.getText().toString()) > 10) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.speed_test_most));
                        legalSettings = false;
                    }
                }
                // Association is checked only if tbAssociate is on, even though its toggle row is
                // hidden in this dialog.
                if (tbAssociate.isChecked()) {
                    if (TextUtils.isEmpty(etAssTestTimes.getText().toString()) || Integer.valueOf(etAssTestTimes.getText().toString()) == 0) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.correlation_test_least));
                        legalSettings = false;

                    }
                }
                if (tbHttp.isChecked()) {

                    // The URL and its display name are both required when HTTP is on, and each
                    // empty one adds its own message.
                    if (TextUtils.isEmpty(etHttpUrl.getText().toString())) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.enter_http_url));
                        legalSettings = false;
                    }
                    if (TextUtils.isEmpty(etHttpUrlName.getText().toString())) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.enter_http_url1));
                        legalSettings = false;
                    }

                }

                // The server address is required only while the local server toggle is on.
                if (tbLocalSever.isChecked()) {
                    if (TextUtils.isEmpty(etSeverUrl.getText().toString())) {
                        if (!TextUtils.isEmpty(sbMsg.toString())) {
                            sbMsg.append("\n");
                        }
                        sbMsg.append(getString(R.string.local_sever_empty));
                        legalSettings = false;
                    }
                }
                // At least one of the seven toggles must be on, including tbFenbu, which has no
                // parameters.
                if (!tbRssi.isChecked() && !tbPing.isChecked()
                        && !tbThroughput.isChecked() && !tbAssociate.isChecked()
                        && !tbSamechannel.isChecked() && !tbHttp.isChecked() && !tbFenbu.isChecked()) {
                    sbMsg.append(getString(R.string.project_least));
                    legalSettings = false;
                }

                // All collected messages are shown together. The handler returns before the
                // duplicate-title query, so that query runs only for forms that passed every rule.
                if (!legalSettings) {
                    Snackbar.make(etTileName, sbMsg.toString(), Snackbar.LENGTH_LONG).show();
                    CommonUtil.keepOpen(dialogInterface);
                    return;
                }


                //标题不可与原有重复
                List<WalkingTestConfig> list = walkingTestConfigDao.queryBuilder()
                        .where(WalkingTestConfigDao.Properties.ModeTitle.eq(tileName)).list();
                // Any row with the same title but a different id is a conflict. When editing, the
                // row itself matches with the same id and is skipped, so a plan may keep its own
                // title. When creating, the new entity has not been inserted yet, so a match on
                // any stored row is meant to be reported as a conflict.
                for (WalkingTestConfig standardConfig : list) {
                    if (!standardConfig.getId().equals(walkingTestConfig.getId())) {
                        Snackbar.make(etTileName, getString(R.string.title_conflict), Snackbar.LENGTH_LONG).show();
                        CommonUtil.keepOpen(dialogInterface);
                        return;
                    }
                }

                walkingTestConfig.setModeTitle(tileName);
                walkingTestConfig.setModeIntro(tileIntro);

                // Each numeric field is copied only when non-empty. An empty field leaves the
                // previous value when editing, or the constructed value when creating, while the
                // ping address instead falls back to the gateway string.
                if (!TextUtils.isEmpty(etRssiBase.getText().toString()))
                    walkingTestConfig.setRssiBase(Integer.parseInt(etRssiBase.getText().toString()));
                if (!TextUtils.isEmpty(etPingPacketNum.getText().toString()))
                    walkingTestConfig.setPingPacketNum(Integer.parseInt(etPingPacketNum.getText().toString()));
                if(!TextUtils.isEmpty(etPingPacketSize.getText().toString()))
                    walkingTestConfig.setPingPacketSize(Integer.parseInt(etPingPacketSize.getText().toString()));
                if(!TextUtils.isEmpty(etPingDelay.getText().toString()))
                    walkingTestConfig.setPingDelay(Integer.parseInt(etPingDelay.getText().toString()));
                if(!TextUtils.isEmpty(etPingLossRate.getText().toString()))
                    walkingTestConfig.setPingLossRate(Integer.parseInt(etPingLossRate.getText().toString()));
                if(!TextUtils.isEmpty(etPingAddr.getText().toString()))
                    walkingTestConfig.setPingAddr(etPingAddr.getText().toString());
                else
                    walkingTestConfig.setPingAddr(getString(R.string.gateway));
                if(!TextUtils.isEmpty(etThrTestTimes.getText().toString()))
                    walkingTestConfig.setSpeedTestTimes(Integer.parseInt(etThrTestTimes.getText().toString()));
                if(!TextUtils.isEmpty(etBreakInterval.getText().toString()))
                    walkingTestConfig.setSpeedBreakInterval(Integer.parseInt(etBreakInterval.getText().toString()));
                if(!TextUtils.isEmpty(etSpeedTestSecond.getText().toString()))
                    walkingTestConfig.setSpeedTestSecond(Integer.parseInt(etSpeedTestSecond.getText().toString()));
                if(!TextUtils.isEmpty(etAssTestTimes.getText().toString()))
                    walkingTestConfig.setAssocTestTimes(Integer.parseInt(etAssTestTimes.getText().toString()));
                if(!TextUtils.isEmpty(etAssociateTime.getText().toString()))
                    walkingTestConfig.setAssocTime(Integer.parseInt(etAssociateTime.getText().toString()));
                if(!TextUtils.isEmpty(etSameapRssi.getText().toString()))
                    walkingTestConfig.setCoChannelRssi(Integer.parseInt(etSameapRssi.getText().toString()));
                if(!TextUtils.isEmpty(etRssiTestTimes.getText().toString()))
                    walkingTestConfig.setRssiTestTimes(Integer.parseInt(etRssiTestTimes.getText().toString()));
                // Average speed is parsed as a float, so a value such as 2.5 is kept, unlike the
                // integer fields.
                if(!TextUtils.isEmpty(etAvgSpeed.getText().toString()))
                    walkingTestConfig.setSpeedAvgMbps(Float.parseFloat(etAvgSpeed.getText().toString()));
                if(!TextUtils.isEmpty(etSameapLimit.getText().toString()))
                    walkingTestConfig.setCoChannelLimit(Integer.parseInt(etSameapLimit.getText().toString()));
                if(!TextUtils.isEmpty(etWebOpenTime.getText().toString()))
                    walkingTestConfig.setHttpLoadTime(Integer.parseInt(etWebOpenTime.getText().toString()));
                if(!TextUtils.isEmpty(etHttpUrl.getText().toString()))
                    walkingTestConfig.setHttpUrl(etHttpUrl.getText().toString());
                if(!TextUtils.isEmpty(etHttpUrlName.getText().toString()))
                    walkingTestConfig.setHttpUrlName(etHttpUrlName.getText().toString());
                if(!TextUtils.isEmpty(etSeverUrl.getText().toString()))
                    walkingTestConfig.setSpeedLocalSeverUrl(etSeverUrl.getText().toString());


                // Toggle states are stored for every section, including ones whose fields were not
                // validated because they were off.
                walkingTestConfig.setTestRssi(tbRssi.isChecked());

                walkingTestConfig.setTestPing(tbPing.isChecked());
                walkingTestConfig.setTestSpeed(tbThroughput.isChecked());
                walkingTestConfig.setTestAssoc(tbAssociate.isChecked());
                walkingTestConfig.setTestCoChannel(tbSamechannel.isChecked());
                walkingTestConfig.setTestHttp(tbHttp.isChecked());
                walkingTestConfig.setTestSsidList(tbFenbu.isChecked());

                walkingTestConfig.setSpeedLocalServer(tbLocalSever.isChecked());

                // Starts at 1 so the update branch, which produces no row id, counts as success.
                // Only greenDAO's insert, which returns the new row id, can set it.
                long result = 1;
                //添加
                if (flag) {
                    result = walkingTestConfigDao.insert(walkingTestConfig);
                }
                //修改
                else {
                    walkingTestConfigDao.update(walkingTestConfig);
                }
                // On a negative result the failure message is shown on the root view and keepOpen
                // is called; otherwise closeDialog is called on the handle.
                if (result < 0) {
                    Snackbar.make(etTileName.getRootView(), getString(R.string.sql_failed), Snackbar.LENGTH_LONG).show();
                    CommonUtil.keepOpen(dialogInterface);
                } else {
                    CommonUtil.closeDialog(dialogInterface);
                }
            }
        });
        // Cancel only calls closeDialog; nothing is written.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CommonUtil.closeDialog(dialogInterface);
            }
        });

        // Every dismissal reloads the list, whether after a save, a cancel or a tap outside, so a
        // created or edited plan appears and the selection is recomputed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                refreshModeList();
            }
        });

        dialog.show();
    }

    /**
     * @description: 更新模板列表
     */
    private void refreshModeList() {

        //刷新数组
        walkingTestConfigList = walkingTestConfigDao.queryBuilder().list();
        // The row at mIndex becomes the current plan. Because mIndex is a position in this fresh
        // list, an insert or delete can make the same index point at another row unless it is
        // adjusted, as the delete handler does.
        WalkingTestConfig walkingTestConfig = walkingTestConfigList.get(mIndex);
        //更新当前模式名称和id
        mMode = walkingTestConfig.getModeTitle();
        mId = walkingTestConfig.getId();
        mModeIntro = walkingTestConfig.getModeIntro();
        // saveChoice is called on every refresh, so the stored choice and the pending activity
        // result follow each tap, not just the final exit.
        saveChoice();
        adapterListModeItem = new AdapterWalkingTestModeItem(getApplicationContext(), walkingTestConfigList, mMode);

        // A row's more button opens a popup with edit and delete actions for that row's position.
        adapterListModeItem.setOnItemMoreClickListener(new AdapterWalkingTestModeItem.onItemMoreListener() {
            @Override
            public void onMoreClick(View anchor, final int position) {
                //编辑模板
                final String titleName = walkingTestConfigList.get(position).getModeTitle();

                final View popupView = getLayoutInflater().inflate(R.layout.mode_more_pop_window, null);


                TextView checkMode = (TextView) popupView.findViewById(R.id.tv_check_mode);
                TextView deleteMode = (TextView) popupView.findViewById(R.id.tv_delete_mode);
                //前两个模板不可删除
                if (position < 2) {
                    deleteMode.setVisibility(View.GONE);
                }
                // The last constructor argument makes the popup focusable. Measuring with the
                // WRAP_CONTENT sizes gives the content its natural size before it is shown, which
                // the offset below needs.
                final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popupWindow.getContentView().measure(makeDropDownMeasureSpec(popupWindow.getWidth()), makeDropDownMeasureSpec(popupWindow.getHeight()));

                checkMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //编辑模式：
                        onModeClick(false, titleName);
                        popupWindow.dismiss();
                    }
                });
                deleteMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Keeps mIndex on the same plan after a row leaves the list. Deleting the
                        // selected row falls back to position 0, and deleting a row above it
                        // shifts it up, e.g. selected 3 with 1 deleted gives 2. Deleting a row
                        // below leaves it unchanged, and since positions 0 and 1 cannot be
                        // deleted, position 0 remains.
                        if (mIndex == position)
                            mIndex = 0;
                        else if (mIndex > position)
                            mIndex--;
                        // Deletes every row with this title directly in the database without
                        // detaching entities from the session; refreshModeList then reloads the
                        // rows.
                        walkingTestConfigDao.queryBuilder()
                                .where(WalkingTestConfigDao.Properties.ModeTitle.eq(titleName))
                                .buildDelete().executeDeleteWithoutDetachingEntities();

                        Snackbar.make(mListView.getRootView(), getString(R.string.delete_recode_success), Snackbar.LENGTH_SHORT).show();
                        refreshModeList();
                        popupWindow.dismiss();
                    }
                });

                // setElevation exists only from API 21, hence the version guard.
                if (Build.VERSION.SDK_INT >= 21)
                    popupWindow.setElevation(2);
                popupWindow.setAnimationStyle(R.style.popup_window_anim);


                // A transparent background together with focusable and outside-touchable lets a
                // tap outside close the popup. update applies these settings to the already
                // constructed window.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.update();

                // Shifts the popup left by its measured width minus half the anchor width, so with
                // start alignment its right edge meets the anchor centre. For example, a 300 px
                // popup on a 48 px anchor gets -(300 - 24) = -276.
                PopupWindowCompat.showAsDropDown(popupWindow, anchor, -(popupWindow.getContentView().getMeasuredWidth() - anchor.getWidth() / 2), 0, 8388611);


            }
        });

        // Attaching the new adapter replaces the previous one and redraws the list.
        mListView.setAdapter(adapterListModeItem);
    }

    /**
     * @description: 保存选择
     */
    private void saveChoice() {
        // Writes only once a title is known. It stores the index, title and intro through
        // TestModeData and sets the activity result with the title, id and intro under modeName,
        // modeId and modeNameIntro, using RESULT_FIRST_USER as the code the caller receives.
        if (!TextUtils.isEmpty(mMode)) {
            TestModeData.writeChoiceData(getApplicationContext(), mIndex, mMode, mModeIntro);
            // 返回结果给调用页面，告知方案
            Intent intent = new Intent();
            intent.putExtra("modeName", mMode);
            intent.putExtra("modeId", mId);
            intent.putExtra("modeNameIntro", mModeIntro);
            setResult(RESULT_FIRST_USER, intent);
        }
    }

    /**
     * Turns a popup layout size into a MeasureSpec: WRAP_CONTENT becomes UNSPECIFIED so the
     * content takes its natural size, and any other value is treated as an exact size. The size
     * taken from the WRAP_CONTENT constant is ignored under UNSPECIFIED.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == LinearLayout.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }
}
