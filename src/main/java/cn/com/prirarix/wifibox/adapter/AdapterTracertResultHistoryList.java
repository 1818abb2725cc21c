/*
 * Lists saved traceroute results in a swipe list, each row showing the start time and target
 * address, with a delete button on the swipe layer. A delete rebuilds the result file name from
 * the tool name, address and start time, removes that file from external storage if it exists,
 * then drops the entry from the adapter's list and refreshes. Entries and text files are linked
 * only through that naming pattern.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.TracertResultHistory;

import com.xyczero.customswipelistview.CustomSwipeBaseAdapter;

import java.io.File;
import java.util.List;

public class AdapterTracertResultHistoryList extends CustomSwipeBaseAdapter<TracertResultHistory> {

    private LayoutInflater mLayout;

    public AdapterTracertResultHistoryList(Context context, List<TracertResultHistory> list) {
        super(context);
        mLayout = LayoutInflater.from(context);
        setAdapterData(list);
    }

    @Override
    public int getCount() {
        return getAdapterData().size();
    }

    @Override
    public TracertResultHistory getItem(int position) {
        return getAdapterData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift after a delete.
        return position;
    }

    @Override
    public void bindItemView(View convertView, Context mContext, int position) {
        TextView tv_week = (TextView) convertView.findViewById(R.id.tv_week);
        TextView tv_clock = (TextView) convertView.findViewById(R.id.tv_clock);
        TextView tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);

        // The start time must be at least 14 characters long. Characters 4–5 and 6–7 are joined by
        // a dash, and characters 8–13 become a colon-separated clock, so for "abcdefghijklmn" the
        // row shows "ef-gh" and "ij:kl:mn".
        String strDDHHMM = getAdapterData().get(position).getmStartTime();
        String strWeek = strDDHHMM.substring(4, 6) + "-" + strDDHHMM.substring(6, 8);
        String strClock = strDDHHMM.substring(8, 10) + ":" + strDDHHMM.substring(10, 12) + ":" + strDDHHMM.substring(12, 14);
        tv_week.setText(strWeek);
        tv_clock.setText(strClock);
        tv_addr.setText(getAdapterData().get(position).getmAddr());
    }

    @Override
    public void bindSwipeLeftView(final View convertView, Context context, final int position) {
        convertView.findViewById(R.id.button_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //delete the saved result file then refresh the listview
                String ping_name = getAdapterData().get(position).getmAddr();
                String ping_time = getAdapterData().get(position).getmStartTime();
                // The name has the form <tool_tracert string>@<address>@<start time>.txt, so a
                // file is found only if it was saved under exactly this name.
                String ping_fileName = mContext.getString(R.string.tool_tracert) + "@" + ping_name + "@" + ping_time + ".txt";

                // Result files live under wifim/txt/Tracert/ on the external storage root.
                String ping_datapath = Environment.getExternalStorageDirectory() + "/wifim/txt/Tracert/";
                String ping_filepath = ping_datapath + ping_fileName;
                File file = new File(ping_filepath);
                // If the file is missing, the delete step is skipped and the entry is still
                // removed from the list.
                if (file.exists()) {
                    file.delete();
                }
                getAdapterData().remove(position);
                notifyDataSetChanged();
                Snackbar.make(convertView.getRootView(), mContext.getResources().getString(R.string.delete_recode_success), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View newItemView(Context mContext, int postion, ViewGroup parent) {
        return mLayout.inflate(R.layout.adapter_ping_result_history_list_item, parent, false);
    }

    @Override
    public View newSwipeLeftView(Context mContext, int position, ViewGroup parent) {
        return mLayout.inflate(R.layout.adapter_ping_result_history_list_item_swipe, parent, false);
    }
}
