/*
 * Shows saved sign-in log records grouped by location in an expandable list, where each group is a
 * List<SsidSignInData>. A group row shows its first record's location. A child row shows the
 * record's date, its SSID shortened and joined to the RSSI, and a level coloured by its value. In
 * delete mode, a child's button deletes its record by id through SsidSignInLogCommit and sends
 * REFRESH to the owner's Handler. The adapter never edits its own list, so the rows change only
 * when that owner supplies new data.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.SsidSignInData;
import cn.com.prirarix.wifibox.database.SsidSignInLogCommit;

import java.util.ArrayList;
import java.util.List;

public class AdapterExpSsidSignInLogList extends BaseExpandableListAdapter {

    private Context mContext;
    private List<Object> mList = new ArrayList<Object>();
    /**
     * Read only when a child row is first inflated, so a recycled row keeps the button visibility
     * it was inflated with.
     */
    private boolean deleteMode = false;
    /**
     * The message code sent to mHandler after a delete.
     */
    private final static int REFRESH = 1;
    private Handler mHandler;

    static class ViewHolder
    {
        TextView tvLocation;
        TextView tvDate;
        TextView tvSsidInfo;
        TextView tvLevel;
        Button btnDelete;
    }

    public AdapterExpSsidSignInLogList(Context mContext, List list, boolean deleteMode, Handler mHandler) {
        this.mList = list;
        this.mContext = mContext;
        this.deleteMode = deleteMode;
        this.mHandler = mHandler;
    }

    /**
     * Only updates the flag; existing rows are not changed until new child rows are inflated.
     */
    public void setDeleteMode(boolean deleteMode){
        this.deleteMode = deleteMode;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    /**
     * Every record is a child, including in a one-record group; unlike the SSID list adapter,
     * there is no single-entry case.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        List<SsidSignInData> data = (List<SsidSignInData>) getGroup(groupPosition);

        return ((List<SsidSignInData>) mList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<SsidSignInData> data = (List<SsidSignInData>) getGroup(groupPosition);

        return ((List<SsidSignInData>) mList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View v;
        ViewHolder holder;
        if(null != convertView) {//判断是否缓存
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }else{
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.adapter_ssid_signinlog_item_group, parent, false);
            holder.tvLocation = (TextView) v.findViewById(R.id.tv_location);
            v.setTag(holder);
        }

        // The location text is set only when the group has records, and an empty location shows
        // "?".
        List<SsidSignInData> data = (List<SsidSignInData>) getGroup(groupPosition);
        if(data.size()>0){
            if(data.get(0).getLocation().equals("")){
                holder.tvLocation.setText("?");
            }else{
                holder.tvLocation.setText(data.get(0).getLocation());
            }
        }

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;

        final  List<SsidSignInData> data = (List<SsidSignInData>) getGroup(groupPosition);

        if(null != convertView) {//判断是否缓存
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }else{
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.adapter_ssid_signinlog_item_child, parent, false);
            holder.tvDate = (TextView) v.findViewById(R.id.tv_ssid_date);
            holder.tvSsidInfo = (TextView) v.findViewById(R.id.tv_ssid_info);
            holder.tvLevel = (TextView) v.findViewById(R.id.tv_level);
            holder.btnDelete = (Button) v.findViewById(R.id.btn_delete_log);

            // Button visibility follows deleteMode as it stands at inflation time.
            if(deleteMode){
                holder.btnDelete.setVisibility(View.VISIBLE);
            }else{
                holder.btnDelete.setVisibility(View.GONE);
            }

            v.setTag(holder);
        }

        // bound on every call so a recycled row deletes its current item
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            // Deletes the record whose id the row held when bound, then asks the handler's owner
            // to refresh, because the local list still holds the deleted record.
            @Override
            public void onClick(View view) {
                //删除数据库中对应数据
                new SsidSignInLogCommit(mContext).deleteById(data.get(childPosition).getId());
                mHandler.sendEmptyMessage(REFRESH);//刷新
            }
        });
        
        holder.tvDate.setText(data.get(childPosition).getDate());

        String ssid = data.get(childPosition).getSsid();
        // The SSID is cut to 20 characters in a Chinese locale and to 30 otherwise, then "..." is
        // added. For example, a 25-character SSID under zh becomes its first 20 characters plus
        // "...", followed by " (-60dBm)" for an RSSI of -60.
        if(LanguageUtil.isZh(mContext)){
            if(ssid.length()>20){
                ssid = ssid.substring(0,20) + "...";
            }
        }else{
            if(ssid.length()>30){
                ssid = ssid.substring(0,30) + "...";
            }
        }
        
        ssid = ssid +" (" + data.get(childPosition).getRssi() + "dBm)" ;
        holder.tvSsidInfo.setText(ssid);

        String level = data.get(childPosition).getLevel();
        holder.tvLevel.setText(level);
        // The colour is chosen by an exact match on the Chinese or English level string; any other
        // string leaves the text colour unchanged.
        if(level.equals("优") || level.equals("Excellent")){
            holder.tvLevel.setTextColor(mContext.getResources().getColor(R.color.ssid_level_1));
        }else if(level.equals("良") || level.equals("Good")){
            holder.tvLevel.setTextColor(mContext.getResources().getColor(R.color.ssid_level_4));
        }else if(level.equals("差") || level.equals("Poor")){
            holder.tvLevel.setTextColor(mContext.getResources().getColor(R.color.ssid_level_5));
        }

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
