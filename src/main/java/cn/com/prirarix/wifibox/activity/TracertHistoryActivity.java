package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterTracertResultHistoryList;
import cn.com.prirarix.wifibox.common.TracertResultHistory;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.xyczero.customswipelistview.CustomSwipeListView;
import com.xyczero.customswipelistview.CustomSwipeUndoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TracertHistoryActivity extends AppCompatActivity implements CustomSwipeListView.RemoveItemCustomSwipeListener{

    private AdapterTracertResultHistoryList adapterTracertResultHistoryList;
    private CustomSwipeUndoDialog mUndoDialog;
    private File historyDir;
    private List<TracertResultHistory> mTracertResultList;
    private CustomSwipeListView mTracertResultHistoryListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_history);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The folder path is fixed under the external storage root. mkdirs gives listFiles a
        // directory to read on first use, and its result is not checked.
        String root = Environment.getExternalStorageDirectory() +"/wifim/txt/Tracert/";
        historyDir = new File(root);
        if (!historyDir.exists()){
            historyDir.mkdirs();
        }
        mTracertResultList = getHistoryList();
        // The empty-state text is only ever made visible in this class, never hidden again.
        if (0 == mTracertResultList.size()) {
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        }
        mTracertResultHistoryListView = (CustomSwipeListView) findViewById(R.id.listview_history);
        adapterTracertResultHistoryList = new AdapterTracertResultHistoryList(getApplicationContext(), mTracertResultList);
        // Shows the empty-state text again whenever a data change leaves the adapter with no rows.
        adapterTracertResultHistoryList.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapterTracertResultHistoryList.getCount() == 0) {
                    findViewById(R.id.textView).setVisibility(View.VISIBLE);
                }
            }
        });

        mTracertResultHistoryListView.setAdapter(adapterTracertResultHistoryList);

        mTracertResultHistoryListView.setRemoveItemCustomSwipeListener(this);
        // Only left swipes are allowed, with a 100 ms animation; right swipes are off and get a
        // zero duration.
        mTracertResultHistoryListView.setSwipeItemLeftEnable(true); // 指定 List 左滑允许
        mTracertResultHistoryListView.setSwipeItemRightEnable(false); // 指定 List 右滑禁止
        mTracertResultHistoryListView.setAnimationLeftDuration(100);
        mTracertResultHistoryListView.setAnimationRightDuration(0);

        mTracertResultHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter was built from, so this relies on
                // the rows being shown in list order.
                String addr = mTracertResultList.get(i).getmAddr();
                String starttime =  mTracertResultList.get(i).getmStartTime();
                String finalname = getString(R.string.tool_tracert) +"@" + addr +"@" + starttime +".txt";
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_history", true);
                bundle.putString("filename", finalname);
                Intent intent = new Intent(TracertHistoryActivity.this, TracertDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mUndoDialog = new CustomSwipeUndoDialog(this);
        // Undo actions from the swipe dialog go straight to the adapter.
        mUndoDialog.setUndoActionListener(adapterTracertResultHistoryList);
    }

    private List<TracertResultHistory> getHistoryList() {
        Pattern p = Pattern.compile("(.*?)@(.*?)@(.*?).txt");
        List<TracertResultHistory> dirList = new ArrayList<>();
        File[] historyFiles = historyDir.listFiles();
        // listFiles returns null when the folder is missing or cannot be read, which yields an
        // empty list.
        if (historyFiles == null) {
            return dirList;
        }
        for (File f : historyFiles) {
            // Directories fall through the empty branch; only plain files are parsed.
            if (f.isDirectory());
            else {
                Matcher m = p.matcher(f.getName());
                if (m.find()) {
                    TracertResultHistory tracertResultHistory = new TracertResultHistory();
                    tracertResultHistory.setmAddr(m.group(2));
                    tracertResultHistory.setmStartTime(m.group(3));
                    dirList.add(tracertResultHistory);
                }
            }
        }
        return dirList;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    /**
     * No work is done here when a row is swiped away.
     */
    @Override
    public void onRemoveItemListener(int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }else if (item.getItemId() == R.id.action_clear) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.notify);
            alertBuilder.setMessage(getString(R.string.sure_to_delete_all));
            alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // deleteAllHistory already clears the list and notifies the adapter, so the
                    // next two calls repeat that on an empty list.
                    deleteAllHistory();
                    mTracertResultList.clear();
                    adapterTracertResultHistoryList.notifyDataSetChanged();
                    dialogInterface.dismiss();
                    findViewById(R.id.textView).setVisibility(View.VISIBLE);
                }
            });
            alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
        }
        // Both handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void deleteAllHistory(){
        // The list is emptied before the folder is checked, so the screen is cleared even when the
        // toast below reports nothing to clear.
        mTracertResultList.clear();
        adapterTracertResultHistoryList.notifyDataSetChanged();
        if (null == historyDir.listFiles()) {
            Toast.makeText(getApplicationContext(), getString(R.string.nothing_to_clear), Toast.LENGTH_LONG).show();
            return;
        }
        // Files inside each subfolder are deleted before the subfolder itself, since File.delete
        // only removes empty directories; only one level is walked and delete results are ignored.
        for (File f: historyDir.listFiles()){
            if (f.isDirectory()){
                File[] files=f.listFiles();
                for(File file : files) {
                    file.delete();
                }
                f.delete();
            } else {
                f.delete();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clear, menu);
        // Returning true makes the inflated clear menu visible.
        return true;
    }
}
