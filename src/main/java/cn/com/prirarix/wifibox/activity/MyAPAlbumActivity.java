/*
 * Lists saved AP placement records, each row showing a thumbnail decoded from an image file, a
 * name and a formatted time read through PutApCommit. Row taps, long presses, delete icons and the
 * clear-all dialog all post a message to mHandler. The handler shows the spinner and starts the
 * first load, attaches the list when loading ends, opens PutMyAPActivity for a tapped row, or
 * deletes one or all records and then reloads. refresh() rebuilds mList from the database and
 * keeps mAlbumList in the same order, so one row position indexes both lists. The list view gets
 * its adapter only after the first load, and onResume reloads the rows on every return.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.PutApData;
import cn.com.prirarix.wifibox.database.PutApCommit;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 放manyou历史界面，显示之前放manyou留下的案例图片
 */
public class MyAPAlbumActivity extends PermissionMgrActivity {
    private final String TAG = "QQ";

    /**
     * Message codes sent to mHandler; its switch in handleMessage is the only place that reads
     * them.
     */
    private final int PROGRESS_BEGIN = 1;
    private final int PROGRESS_OVER = 2;
    private final int TEST_AGAIN = 3;
    private final int DEL = 4;
    private final int DELALL = 5;

    private ProgressDialog mProgressDialog;
    /**
     * Database records in the same order as mList; the adapter's row positions index both lists,
     * which refresh() keeps true by dropping records whose image file is missing.
     */
    private List<PutApData> mAlbumList;

    private TextView mNohistory;
    private ListView mListview;
    /**
     * One map per visible row with the keys "putap_name", "putap_time" and "putap_view" (a decoded
     * Bitmap); getView calls toString on the first two, so neither may be null.
     */
    private List<Map<String, Object>> mList;
    private BaseAdapter mBaseAdapter;
    private Bitmap mBitmap;
    AlphaInAnimationAdapter mAdapter;

    /**
     * Set by ExecuteAlbumAsyncTask after the first refresh() has run, and cleared again when
     * PROGRESS_OVER attaches the list.
     */
    private boolean scanover = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ap_album);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNohistory = (TextView) findViewById(R.id.album_no_history);
        mList = new ArrayList<Map<String, Object>>();
        // Row adapter over mList; PROGRESS_OVER wraps it in AlphaInAnimationAdapter, and the list
        // view is given that wrapper rather than this adapter.
        mBaseAdapter = new BaseAdapter() {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public Object getItem(int position) {
                return mList.get(position);
            }

            class ViewHolder {
                ImageView album;
                TextView albumname;
                TextView albumtime;
                ImageView imageView_del;

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A recycled row keeps its holder in the view tag, so the three listeners are
                // attached only once per inflated view; each listener finds its row position
                // through the delete icon's tag.
                if (convertView == null) {
                    holder = new ViewHolder();

                    convertView = inflater.inflate(R.layout.adapter_myap_album_item, parent, false);
                    convertView.setOnLongClickListener(mLongClickListener);
                    convertView.setOnClickListener(mDismissEditDel);
                    holder.album = (ImageView) convertView.findViewById(R.id.image_ap_album);
                    holder.albumname = (TextView) convertView.findViewById(R.id.album_name);
                    holder.albumtime = (TextView) convertView.findViewById(R.id.album_time);
                    holder.imageView_del = (ImageView) convertView.findViewById(R.id.imageView_del);
                    holder.imageView_del.setOnClickListener(mListenerDel);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The position is stored again on every bind because a recycled view may still
                // hold an older position; hiding the icon keeps a delete button shown by a long
                // press from carrying over to another row.
                holder.imageView_del.setTag(position);
                holder.imageView_del.setVisibility(View.GONE);
                holder.albumname.setText(mList.get(position).get("putap_name").toString());
                holder.albumtime.setText(mList.get(position).get("putap_time").toString());
                holder.album.setImageBitmap((Bitmap) mList.get(position).get("putap_view"));
                return convertView;
            }

            private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    holder.imageView_del.setVisibility(View.VISIBLE);
                    // Returning true consumes the long press so no click follows on release.
                    return true;
                }

            };

            // A tap while the delete icon is visible only hides it; otherwise it sends TEST_AGAIN
            // with this row's position so the handler can reopen the record.
            private View.OnClickListener mDismissEditDel = new View.OnClickListener() {
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (holder.imageView_del.getVisibility() == View.VISIBLE) {
                        holder.imageView_del.setVisibility(View.GONE);
                    } else {
                        int position = (Integer) holder.imageView_del.getTag();
                        Message messageAgain = mHandler.obtainMessage();
                        messageAgain.what = TEST_AGAIN;
                        messageAgain.arg1 = position;
                        mHandler.sendMessage(messageAgain);
                    }
                }
            };
            // Delete icon click: sends DEL with the row position read from the icon's own tag.
            private View.OnClickListener mListenerDel = new View.OnClickListener() {
                public void onClick(View v) {


                    int positionDel = (Integer) v.getTag();
                    Message messageDel = mHandler.obtainMessage();
                    messageDel.what = DEL;
                    messageDel.arg1 = positionDel;
                    mHandler.sendMessage(messageDel);
                }
            };
        };
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.wait2));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Loading starts through the handler: PROGRESS_BEGIN shows the spinner and runs
        // ExecuteAlbumAsyncTask, and PROGRESS_OVER dismisses it and attaches the list.
        if (scanover)
            mHandler.sendEmptyMessage(PROGRESS_OVER);
        else
            mHandler.sendEmptyMessage(PROGRESS_BEGIN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows from the database each time the activity comes back to the foreground.
        refresh();
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manyou_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen; the clear item opens a confirmation dialog, and only
        // its positive button sends DELALL. Both cases then fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.action_clear) {
            //删除前询问
            new AlertDialog.Builder(MyAPAlbumActivity.this)
                    .setTitle(getString(R.string.notify))
                    .setMessage(getString(R.string.sure_to_delete3))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mHandler.sendEmptyMessage(DELALL);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created with the no-argument constructor while the activity is built, so its messages run on
     * the UI thread; every view update and deletion in this screen happens there.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_BEGIN:
                    mProgressDialog.show();
                    new ExecuteAlbumAsyncTask().execute();
                    break;
                case PROGRESS_OVER:
                    mProgressDialog.dismiss();
                    // The list view receives its adapter only here, after the first refresh() has
                    // filled mList, so the fade-in animation plays over rows that already exist.
                    mAdapter = new AlphaInAnimationAdapter(mBaseAdapter);
                    mListview = (ListView) findViewById(R.id.Listview_my_ap_album);
                    mAdapter.setAbsListView(mListview);
                    mListview.setAdapter(mAdapter);
                    scanover = false;
                    break;
                case TEST_AGAIN:
                    int position2 = msg.arg1;
                    Intent intent = new Intent(MyAPAlbumActivity.this, PutMyAPActivity.class);
                    Bundle bundle = new Bundle();
                    // PutMyAPActivity receives the record's original picture path, the value 2
                    // under "FromActivity" and the record's AP count.
                    bundle.putString("ImageUri", mAlbumList.get(position2).getPutapPicOri());
                    bundle.putInt("FromActivity", 2);
                    bundle.putInt("APCOUNT", mAlbumList.get(position2).getApCount());

                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case DEL:
                    int position = msg.arg1;
                    // Removes the record's file or folder on disk first, then its database rows
                    // matched by the same path, then rebuilds the list. The position is valid
                    // because mAlbumList lines up with mList.
                    delete(mAlbumList.get(position).getPutapFile());
                    PutApCommit putApCommit = new PutApCommit(getApplicationContext());
                    putApCommit.deleteByFile(mAlbumList.get(position).getPutapFile());
                    refresh();
                    break;
                case DELALL:
                    // Empties the "ap_album" directory and clears the rows, then removes every
                    // database record before reloading.
                    clearAll();
                    PutApCommit putApCommitAll = new PutApCommit(getApplicationContext());
                    putApCommitAll.deleteAll();
                    refresh();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Reads every record, drops any whose image file no longer exists from both the database and
     * the list, and builds one row map for each remaining record.
     */
    private void refresh() {
        PutApCommit putApCommit = new PutApCommit(getApplicationContext());
        mAlbumList = putApCommit.findAll();
        mList.clear();
        mBaseAdapter.notifyDataSetChanged();
        List<PutApData> kept = new ArrayList<PutApData>();
        for (PutApData putAPData : mAlbumList) {
            String view = putAPData.getPutapView();
            File viewF = new File(view);
            if (!viewF.exists()) {
                // The database row goes and the entry is left out of mAlbumList, so its indices
                // match mList.
                putApCommit.deleteByView(view);
                continue;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            // The stored time is split on single spaces; with exactly two parts, only the dashes
            // in the second part become colons, so "X 10-20-30" is shown as "X 10:20:30". Any
            // other shape is shown unchanged.
            String[] timeS = putAPData.getPutapTime().split(" ");
            if (timeS.length == 2)
                map.put("putap_time", timeS[0] + " " + timeS[1].replaceAll("-", ":"));
            else
                map.put("putap_time", putAPData.getPutapTime());
            map.put("putap_name", putAPData.getPutapName());
            // The full image file is decoded on the UI thread for each row; decodeFile returns
            // null for a file it cannot read, and that row then shows no image.
            mBitmap = BitmapFactory.decodeFile(view);
            map.put("putap_view", mBitmap);
            mList.add(map);
            kept.add(putAPData);
        }
        mAlbumList = kept;
        // The empty case needs no second notify, because the adapter was already told after
        // mList.clear() at the start.
        if (mList.size() > 0) {
            mNohistory.setVisibility(View.GONE);
            mBaseAdapter.notifyDataSetChanged();
        } else {
            mNohistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the rows and notifies through the wrapping mAdapter, then has FileOperationUtil empty
     * the "ap_album" directory.
     */
    private void clearAll() {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        FileOperationUtil.clearDirectory(getApplicationContext(), "ap_album");
    }

    /**
     * Runs the first refresh() in onPostExecute, on the UI thread, because refresh() touches
     * views; it then hands over to PROGRESS_OVER to attach the list.
     */
    private class ExecuteAlbumAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * No background work is done and null is returned, so the task only defers refresh() to a
         * later pass of the UI thread, after the spinner is already showing.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            refresh();
            scanover = true;
            mHandler.sendEmptyMessage(PROGRESS_OVER);
            super.onPostExecute(result);
        }
    }

    /**
     * Works one level deep: a directory's direct children are deleted, then the directory itself;
     * File.delete results are not checked.
     */
    private void delete(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File fliedir[] = file.listFiles();
            for (File file1 : fliedir) {
                file1.delete();
            }
            file.delete();
        } else {
            file.delete();
        }
    }

}
