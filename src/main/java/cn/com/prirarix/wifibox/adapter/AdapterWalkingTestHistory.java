/*
 * Lists walking-test sessions in a swipe list, showing each session's time, SSID and point counts,
 * with a delete icon on the swipe layer. The adapter does not delete anything itself. The icon
 * hands the session id to the DelListener set through setDelListener and leaves the adapter's list
 * unchanged, so the code handling the id must update the data and refresh the view.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.entity.WalkingTestSet;

import com.xyczero.customswipelistview.CustomSwipeBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class AdapterWalkingTestHistory extends CustomSwipeBaseAdapter<WalkingTestSet> {

    private LayoutInflater mLayout;
    private String TAG = getClass().getSimpleName();
    /**
     * Formats only hour and minute, so sessions on different days can show the same time.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Must be set before any delete icon is tapped, because the click calls it directly.
     */
    private DelListener delListener;

    public AdapterWalkingTestHistory(Context context, List<WalkingTestSet> list) {
        super(context);
        mLayout = LayoutInflater.from(context);
        simpleDateFormat = new SimpleDateFormat("HH:mm");
        setAdapterData(list);
    }

    @Override
    public int getCount() {
        return getAdapterData().size();
    }

    @Override
    public WalkingTestSet getItem(int position) {
        return getAdapterData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void bindItemView(View convertView, Context mContext, int position) {
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        TextView tv_ssid = (TextView) convertView.findViewById(R.id.tv_ssid);
        TextView tv_points = (TextView) convertView.findViewById(R.id.tv_points);
        TextView tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);

        WalkingTestSet walkingTestSet = getAdapterData().get(position);

        tv_date.setText(simpleDateFormat.format(walkingTestSet.getTestDate()));
        tv_ssid.setText(walkingTestSet.getSsid());
        // The counts go through String.valueOf because setText with an int would treat the number
        // as a resource id.
        tv_points.setText(String.valueOf(walkingTestSet.getTotalPoints()));
        tv_ok.setText(String.valueOf(walkingTestSet.getOkPoints()));
        // Stores the session id as the row view's tag, replacing any earlier tag on that view.
        convertView.setTag(walkingTestSet.getId());
    }

    @Override
    protected void bindSwipeLeftView(View convertView, Context mContext, final int position) {
        convertView.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //hand the record id to the listener for deletion

                Long id = getAdapterData().get(position).getId();

                // Passes the id of the entry at the position captured when this swipe view was
                // bound.
                delListener.delete(id);
            }
        });
    }

    @Override
    protected View newItemView(Context mContext, int postion, ViewGroup parent) {
        return mLayout.inflate(R.layout.layout_walking_test_history_set_bar, parent, false);
    }

    @Override
    protected View newSwipeLeftView(Context mContext, int position, ViewGroup parent) {
        return mLayout.inflate(R.layout.adapter_walking_test_history_item_swipe, parent, false);
    }

    public void setDelListener(DelListener delListener) {
        this.delListener = delListener;
    }

    /**
     * Receives the id of the session whose delete icon was tapped.
     */
    public interface DelListener{
        void delete(Long id);
    }
}
