/*
 * Shows stored speed-test results in a swipe list whose rows reveal a delete button. Each row has
 * two layers: newItemView and newSwipeLeftView inflate them, and bindItemView and
 * bindSwipeLeftView fill them. The TestSpeed list is handed to setAdapterData at construction and
 * read back through getAdapterData. bindItemView picks the icon and title from the result's type
 * and prints its speeds; a delete removes the record from the database and then from the adapter's
 * list before refreshing.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.database.TestSpeedCommit;
import cn.com.prirarix.wifibox.database.entity.TestSpeed;
import cn.com.prirarix.wifibox.utils.StringTransUtils;

import com.xyczero.customswipelistview.CustomSwipeBaseAdapter;

import java.util.List;

public class AdapterTestSpeed extends CustomSwipeBaseAdapter {

    private Context mContext;
    /**
     * Inflater created once from the constructor's context and reused for both row layers.
     */
    private LayoutInflater mLayout;

    public AdapterTestSpeed(Context context, List<TestSpeed> list) {
        super(context);
        this.mContext = context;
        mLayout = LayoutInflater.from(context);
        setAdapterData(list);
    }

    @Override
    protected void bindItemView(View convertView, Context mContext, int position) {

        ImageView mImageView_signal = (ImageView) convertView.findViewById(R.id.iv_test_item_signal);
        TextView mTextView_ssidname = (TextView) convertView.findViewById(R.id.tv_test_item_ssidname);
        TextView mTextView_bssid = (TextView) convertView.findViewById(R.id.tv_test_item_bssid);
        TextView mTextView_time = (TextView) convertView.findViewById(R.id.tv_test_item_time);
        TextView mTextView_upload = (TextView) convertView.findViewById(R.id.tv_test_item_upload);
        TextView mTextView_download = (TextView) convertView.findViewById(R.id.tv_test_item_download);

        TestSpeed history = (TestSpeed) getItem(position);
        // The type selects the row style: 0 and 3 show the SSID and BSSID, while 2 and every other
        // value use the cellular label with the BSSID hidden; the icon separates external tests
        // (0, 2) from internal ones (3 and the rest).
        if (history.getType() == 2) {
            //移动网络外部网络显示
            mTextView_bssid.setVisibility(View.GONE);
            mTextView_ssidname.setText(this.mContext.getResources().getString(R.string.cell_net));
            mImageView_signal.setImageResource(R.drawable.icon_cellular_external);
        } else if (history.getType() == 0) {
            //连接上WiFi之后的外部网络显示
            mTextView_bssid.setVisibility(View.VISIBLE);
            mTextView_ssidname.setText(StringTransUtils.MaxLengthShow(history.getSsid()));
            mImageView_signal.setImageResource(R.drawable.icon_wifi_external);
        } else if (history.getType() == 3) {
            //连接上WiFi之后的内部网络显示
            mTextView_bssid.setVisibility(View.VISIBLE);
            mTextView_ssidname.setText(StringTransUtils.MaxLengthShow(history.getSsid()));
            mImageView_signal.setImageResource(R.drawable.icon_wifi_internal);
        } else {
            //移动网络内部网络测试
            mTextView_bssid.setVisibility(View.GONE);
            mTextView_ssidname.setText(this.mContext.getResources().getString(R.string.cell_net));
            mImageView_signal.setImageResource(R.drawable.icon_cellular_internal);
        }
        // The BSSID text is set for every type, even when its view is hidden.
        mTextView_bssid.setText(history.getBssid());
        String time = history.getTime();
        // A time containing a space is split on it and the first two parts go on separate lines,
        // so "A B" shows as "A" above "B"; parts after a second space are dropped, and a time
        // without a space is shown unchanged.
        if (time.split(" ").length > 1) {
            mTextView_time.setText(time.split(" ")[0] + "\n" + time.split(" ")[1]);
        } else {
            mTextView_time.setText(time);
        }
        mTextView_upload.setText(history.getUploadSpeed());
        // Both colour helpers return the Dark5c colour whatever the speed text is, so upload and
        // download share one colour.
        mTextView_upload.setTextColor(getUploadTextViewColor(history.getUploadSpeed()));
        mTextView_download.setText(history.getDownloadSpeed());
        mTextView_download.setTextColor(getDownloadTextViewColor(history.getDownloadSpeed()));
    }

    @Override
    protected void bindSwipeLeftView(final View convertView, Context context, final int position) {
        convertView.findViewById(R.id.button_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //get database and del this then refresh the listview
                TestSpeedCommit testSpeedCommit = new TestSpeedCommit(mContext);
                // The record id is read before the list entry is removed; the database delete and
                // the list removal both use the position captured when this row was bound.
                testSpeedCommit.delete(((TestSpeed) getAdapterData().get(position)).getId());
                getAdapterData().remove(position);
                notifyDataSetChanged();
                // The confirmation is shown on the root view of the row.
                Snackbar.make(convertView.getRootView(), mContext.getResources().getString(R.string.delete_recode_success), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected View newItemView(Context mContext, int postion, ViewGroup parent) {
        return mLayout.inflate(R.layout.adapter_testspeed_item, parent, false);
    }

    @Override
    protected View newSwipeLeftView(Context mContext, int position, ViewGroup parent) {
        return mLayout.inflate(R.layout.adapter_ping_result_history_list_item_swipe, parent, false);
    }

    private int getUploadTextViewColor(String str) {
        return mContext.getResources().getColor(R.color.Dark5c);
    }

    private int getDownloadTextViewColor(String str) {
        return mContext.getResources().getColor(R.color.Dark5c);
    }

    @Override
    public int getCount() {
        return getAdapterData().size();
    }

    @Override
    public Object getItem(int i) {
        return getAdapterData().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are list positions, so they change when an earlier row is deleted.
        return i;
    }
}
