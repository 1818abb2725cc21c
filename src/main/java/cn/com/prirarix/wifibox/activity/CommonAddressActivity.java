/*
 * An Android screen where the user types or picks an address and optional port, then starts
 * another activity, named by class through the intent, with them as extras. Saved collection
 * addresses and typed-in history share one database table through the same DAO: collection rows
 * use the intent's type and history rows use type + 1. onCreate reads the intent, binds views and
 * loads both lists; go() records the address in history, rebuilds the history rows and then
 * launches the target. The collection wrap layout reports taps, long taps, deletes and assist
 * buttons back through listeners. Each handler first leaves the layout's clear state if it is
 * active.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.customview.CommonAddressWrapLayout;
import cn.com.prirarix.wifibox.datakeep.telnetData;
import cn.com.prirarix.wifibox.entity.CommonAddress;
import cn.com.prirarix.wifibox.entity.CommonAddressDao;
import cn.com.prirarix.wifibox.fragment.CommonAddressAddFragment;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonAddressActivity extends BaseActivity implements CommonAddressAddFragment.OnFragmentInteractionListener {

    /**
     * Collection type read from the intent (default 0); it filters collection queries and is
     * handed to the add fragment.
     */
    private int type;
    /**
     * Fully qualified name of the activity that go() starts, resolved with Class.forName.
     */
    private String className;

    private CommonAddressDao commonAddressDao;
    private CommonAddressWrapLayout wlCollection;
    private EditText etAddress;
    private EditText etPort;
    private LinearLayout llHistory;

    /**
     * Keeps this screen's history rows apart from its collection rows in the shared table.
     */
    private int hisType; // type + 1
    /**
     * IPs of the history rows, newest first; each history view's tag is an index into this list,
     * so it is rebuilt together with llHistory.
     */
    private List<String> historyList;
    /**
     * Collection rows as last queried; indices reported by the wrap layout listeners point into
     * this list.
     */
    private List<CommonAddress> collectionList;
    private final int HISTORY_LIMIT = 10; // 历史地址个数上限

    private String label;

    private AlertDialog warmPromptDialog;

    /**
     * Inflates one history row and appends it to parent. The index goes into the TextView tag for
     * the shared click listener, and a negative index marks the clear-history row, which also
     * shows the image.
     */
    public static void addHistory(Context context, ViewGroup parent, int index, String str, View.OnClickListener onClickListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View historyAddressView = layoutInflater.inflate(R.layout.layout_history_address, null);
        TextView historyAddressTextView = (TextView) historyAddressView.findViewById(R.id.tv);
        ImageView historyAddressImageView = (ImageView) historyAddressView.findViewById(R.id.iv);
        if (index < 0) {
            historyAddressImageView.setVisibility(View.VISIBLE);
        }
        historyAddressTextView.setText(str);
        historyAddressTextView.setTag(index); // store index
        historyAddressTextView.setOnClickListener(onClickListener);
        parent.addView(historyAddressView);
    }

    /**
     * Appends a placeholder row, used when no history remains.
     */
    public static void addEmptyHistory(Context context, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View emptyHistoryView = layoutInflater.inflate(R.layout.layout_history_empty, null);
        parent.addView(emptyHistoryView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // label is filled by initData during onCreate; only the tracert label gets the history
        // menu.
        if (label.equals(getString(R.string.tool_tracert))) {
            getMenuInflater().inflate(R.menu.menu_history, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_history) {
            startActivity(new Intent(CommonAddressActivity.this, TracertHistoryActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run before the refresh calls in onCreate, because it creates commonAddressDao and
     * historyList, which both refresh methods use.
     */
    private void initData() {
        Intent intent = getIntent();
        label = intent.getStringExtra("label");
        getSupportActionBar().setTitle(label);
        type = intent.getIntExtra("type", 0);
        hisType = type + 1;
        className = intent.getStringExtra("class");
        commonAddressDao = ((App) getApplication()).getDaoSession().getCommonAddressDao();
        historyList = new ArrayList<>();
    }

    private void initView() {
        wlCollection = (CommonAddressWrapLayout) findViewById(R.id.wl_commonly_use);
        // A tap on the layout itself only leaves clear state; refreshCollection(false) redraws
        // without a new query.
        wlCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wlCollection.inClearState()) {
                    wlCollection.dismissClearState();
                    refreshCollection(false);
                }
            }
        });
        wlCollection.setMarkClickListener(markClickListener);
        wlCollection.setAssistBtnClickListener(assistBtnClickListener);

        etPort = (EditText) findViewById(R.id.et_port);

        etAddress = (EditText) findViewById(R.id.et_address);
        etAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(etAddress.getText())) {
                    etAddress.setTextSize(12);
                } else {
                    etAddress.setTextSize(16);
                }
            }
        });
        Button btnGo = (Button) findViewById(R.id.button_goto);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go();
            }
        });

        llHistory = (LinearLayout) findViewById(R.id.ll_history);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_address);
        warmPromptDialog = new AlertDialog
                .Builder(CommonAddressActivity.this)
                .setTitle(getString(R.string.warm_prompt))
                .setMessage(getString(R.string.telnet_prompt))
                .setPositiveButton(
                        getString(R.string.i_known),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .setCancelable(false)
                .create();
        // When the stored flag is true the prompt shows and the flag is written false, so later
        // launches skip it; telnetTrouble can still show it on demand.
        if (telnetData.readServerChoice(getApplicationContext())) {
            warmPromptDialog.show();
            telnetData.writeServerChoice(getApplicationContext(), false);
        }
        initActionBar();
        initData();
        initView();

        // Both refreshes need the DAO from initData and the views from initView, so they come
        // last.
        refreshCollection(true);
        refreshHistory();
    }

    /**
     * With refresh true, re-queries this type's collection newest first; with false, redraws the
     * current list after only the layout's own state changed.
     */
    private void refreshCollection(boolean refresh) {
        if (refresh) {
            collectionList = commonAddressDao
                    .queryBuilder()
                    .where(CommonAddressDao.Properties.Type.eq(type))
                    .orderDesc(CommonAddressDao.Properties.CreateTime)
                    .list();
        }
        // Old views are removed before setData so entries are not appended twice.
        wlCollection.removeAllViews();
        wlCollection.setData(collectionList, this, 12);
        wlCollection.invalidate();
    }

    /**
     * Rebuilds history from the database, trimming it to HISTORY_LIMIT rows.
     */
    private void refreshHistory() {
        historyList.clear();

        List<CommonAddress> commonAddressList = commonAddressDao.queryBuilder()
                .where(CommonAddressDao.Properties.Type.eq(hisType))
                .orderDesc(CommonAddressDao.Properties.CreateTime)
                .list();
        // Rows beyond the limit are the oldest and are deleted from the database. For example,
        // with 13 rows the ones at indices 10, 11 and 12 are deleted and the list is cut to the
        // first 10.
        if (commonAddressList.size() > HISTORY_LIMIT) {
            for (int i = HISTORY_LIMIT; i < commonAddressList.size(); ++i) {
                commonAddressDao.delete(commonAddressList.get(i));
            }
            commonAddressList = commonAddressList.subList(0, HISTORY_LIMIT);
        }
        for (CommonAddress commonAddress : commonAddressList) {
            historyList.add(commonAddress.getIp());
        }

        llHistory.removeAllViews();
        // Tag i matches position i in historyList, which the click listener relies on.
        for (int i = 0; i < historyList.size(); ++i) {
            String str = historyList.get(i);
            addHistory(this, llHistory, i, str, onClickListener);
        }
        // With history present, the clear row comes after the entries; otherwise only the
        // placeholder is shown.
        if (historyList.size() > 0) {
            addHistory(this, llHistory, -1, getString(R.string.clear_history), onClickListener); // -1 for extra button
        } else {
            addEmptyHistory(this, llHistory);
        }
    }

    /**
     * Records the address in history and launches the target activity with it.
     */
    private void go() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
        }
        // This check runs on the trimmed text. The address and port are read and trimmed after it.
        if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_input_address), Toast.LENGTH_LONG).show();
            return;
        }
        String address = etAddress.getText().toString().trim();
        String port = etPort.getText().toString().trim();

        // An address already in history only gets a new time, so it moves to the top instead of
        // appearing twice.
        CommonAddress commonAddress = commonAddressDao
                .queryBuilder()
                .where(CommonAddressDao.Properties.Type.eq(hisType), CommonAddressDao.Properties.Ip.eq(address))
                .unique();
        if (commonAddress != null) {
            commonAddress.setCreateTime(new Date());
            commonAddressDao.update(commonAddress);
        } else {
            commonAddress = new CommonAddress();
            commonAddress.setCreateTime(new Date());
            commonAddress.setIp(address);
            commonAddress.setType(hisType);
            commonAddressDao.insert(commonAddress);
        }
        // History is rebuilt before launching, so the new entry is listed when the user returns.
        refreshHistory();

        // If the class name cannot be resolved, the trace is printed and nothing starts, but the
        // history entry is already saved.
        try {
            Intent intent = new Intent(getApplicationContext(), Class.forName(className));
            intent.putExtra("address", address);
            // The port is passed as typed and trimmed, so it can be an empty string.
            intent.putExtra("port", port);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared listener for every history row; the tag tells an entry apart from the clear row.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            if (index >= 0) {
                // The entry fills the field with the cursor at the end and runs go(), which also
                // moves it to the top of history.
                etAddress.setText(historyList.get(index));
                etAddress.setSelection(etAddress.getText().length());
                go();
            } else { // clean history
                // Removes all of this screen's history rows in one delete query; the rebuild then
                // shows the empty placeholder.
                commonAddressDao.queryBuilder()
                        .where(CommonAddressDao.Properties.Type.eq(hisType))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                refreshHistory();
            }
        }
    };

    /**
     * Handles the wrap layout's assist buttons; an active clear state is dismissed and nothing
     * else happens.
     */
    private CommonAddressWrapLayout.AssistBtnClickListener assistBtnClickListener = new CommonAddressWrapLayout.AssistBtnClickListener() {
        @Override
        public void clickAssist(int type) {
            if (wlCollection.inClearState()) {
                wlCollection.dismissClearState();
                refreshCollection(false);
                return;
            }
            switch (type) {
                case 0: // expand_shrink
                    wlCollection.convertExpandFlag();
                    refreshCollection(false);
                    break;
                case 1: // add
                    // Passes the activity's own type field, not the clickAssist parameter of the
                    // same name; success comes back through notifyAddResult.
                    CommonAddressAddFragment commonAddressAddFragment = CommonAddressAddFragment.newInstance((CommonAddressActivity.this.type));
                    commonAddressAddFragment.show(getFragmentManager(), TAG);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles collection entries; every index refers to collectionList as last drawn.
     */
    private CommonAddressWrapLayout.MarkClickListener markClickListener = new CommonAddressWrapLayout.MarkClickListener() {

        @Override
        public void clickMark(int index) {
            Log.d(TAG, "click " + collectionList.get(index).getName() + " / " + collectionList.get(index).getIp());
            if (wlCollection.inClearState()) {
                wlCollection.dismissClearState();
                refreshCollection(false);
                return;
            }
            // Like a history tap, a collection tap fills the field and goes, adding the IP to
            // history.
            etAddress.setText(collectionList.get(index).getIp());
            etAddress.setSelection(etAddress.getText().length());
            go();
        }

        @Override
        public void longClickMark(int index) {
            Log.d(TAG, "longClick " + collectionList.get(index).getName() + " / " + collectionList.get(index).getIp());
            // A long press marks that entry for clearing and redraws; the next tap elsewhere
            // dismisses it.
            wlCollection.setIndexToBeClear(index);
            refreshCollection(false);
        }

        @Override
        public void deleteMark(int index) {
            Log.d(TAG, "delete " + collectionList.get(index).getName() + " / " + collectionList.get(index).getIp());
            // Deletes the row, leaves clear state, then re-queries so collectionList indices match
            // the drawn entries again.
            CommonAddress commonAddress = collectionList.get(index);
            commonAddressDao.delete(commonAddress);
            wlCollection.dismissClearState();
            refreshCollection(true);
        }
    };

    @Override
    public void notifyAddResult(boolean success) {
        if (success) {
            refreshCollection(true);
        }
    }

    /**
     * Takes a View, the form a layout's onClick attribute calls, and shows the prompt whatever the
     * stored flag says.
     */
    public void telnetTrouble(View view) {
        warmPromptDialog.show();
    }
}
