/*
 * Lists speed-test servers, each given as a string map, and marks the one saved as the current
 * choice. getView reuses rows through a ViewHolder tag. On every call it reads the saved choice
 * from SpeedTestSettingData and compares it with the row's "id" entry, so the mark follows the
 * stored setting whenever the list is redrawn. An id of "-1" is the automatic-selection entry and
 * gets a fixed label instead of server details.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterSpeedTestServer extends BaseAdapter{

    /**
     * The empty initial list is replaced by the constructor's argument, which is kept by
     * reference.
     */
    private List<Map<String, String>> mList = new ArrayList<>();
    private Context mContext;

    public AdapterSpeedTestServer(Context context, List<Map<String, String>> list) {
        this.mList = list;
        this.mContext = context;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_speedtest_server, parent, false);
            viewHolder.imageView_choice = (ImageView) view.findViewById(R.id.imageView_choice);
            viewHolder.textView_server = (TextView) view.findViewById(R.id.textView_server);
            viewHolder.textView_distance = (TextView) view.findViewById(R.id.textView_distance);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        //get the server now used
        String mServerChoice = SpeedTestSettingData.readServerChoice(mContext);
        // Every map needs an "id" entry, because both checks below call equals on it.
        Map<String, String> m = (Map<String, String>) getItem(i);
        if(m.get("id").equals(mServerChoice))
            viewHolder.imageView_choice.setVisibility(View.VISIBLE);
        else
            viewHolder.imageView_choice.setVisibility(View.INVISIBLE);

        if(m.get("id").equals("-1")) {
            viewHolder.textView_server.setText(mContext.getString(R.string.auto_choose));
            viewHolder.textView_distance.setText("");
        }else {
            // A map with name "A", sponsor "B" and dis "12" shows "A,B" on the first line and "12
            // km" as the distance.
            viewHolder.textView_server.setText(m.get("name")+","+m.get("sponsor"));
            viewHolder.textView_distance.setText(m.get("dis")+" km");
        }

        return view;
    }

    /**
     * Holds the check icon and the two text views of a row so they are looked up once per inflated
     * view.
     */
    static class ViewHolder {
        ImageView imageView_choice;
        TextView textView_server;
        TextView textView_distance;
    }
}
