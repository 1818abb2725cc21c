/*
 * Binds groups of scanned access points to an expandable list, where each group is a
 * List<SsidData> and its first entry's SSID name titles the group row. A group with exactly one
 * entry shows all of that entry's details in the group row and has no children. A group with
 * several entries shows a summary taken from its strongest-signal entry, and each entry becomes a
 * child row. Group and child rows both cache their views in a ViewHolder stored as the view's tag,
 * but each layout fills only the holder fields it uses.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.SsidData;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AdapterExpSsidListManu extends BaseExpandableListAdapter {

    private final static String TAG = "QQ";
    private Context mContext;
    /**
     * Every element must be a List<SsidData>, because every accessor casts it. The constructor
     * replaces this empty default with the caller's list reference, so the caller's later changes
     * to that list are what the adapter reads.
     */
    private List<Object> mList = new ArrayList<Object>();

    /**
     * Shared by both row kinds: the group layout fills every field, while the child layout never
     * sets tvSsidName or iv_expand_flag, which stay null in child holders.
     */
    static class ViewHolder {
        TextView tvManu;
        ImageView iv_logo;
        ImageView iv_expand_flag;
        ImageView iv_connected;
        TextView tvSsidName;
        TextView tvBssid;
        TextView tvApIp;
        TextView tvSignal;
        TextView tvChannel;
        TextView l5g;
        TextView channelwidth;
        TextView wifi6;
    }

    /**
     * The raw List is stored as given, so its element type is only checked later, when a group is
     * cast.
     */
    public AdapterExpSsidListManu(Context mContext, List list) {
        this.mList = list;
        this.mContext = mContext;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    /**
     * A single-entry group reports 0 children so it cannot expand, since its group row already
     * shows that entry; for example, a group of 3 reports 3. An empty group falls to the else
     * branch and also reports 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        List<SsidData> data = (List<SsidData>) getGroup(groupPosition);
        if(data.size()==1){//只有一个ssid，下方不用显示子item
            return 0;
        }else{
            return ((List<SsidData>) mList.get(groupPosition)).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    /**
     * Returns null for single-entry groups, which matches the zero count above.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<SsidData> data = (List<SsidData>) getGroup(groupPosition);
        if(data.size()==1){//只有一个ssid，下方不用显示子item
            return null;
        }else{
            return ((List<SsidData>) mList.get(groupPosition)).get(childPosition);
        }
    }

    /**
     * Every group and child id is 0 and hasStableIds is false, so rows cannot be matched across
     * data changes by id.
     */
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
        View v = null;
        ViewHolder holder = null;
        if(null != convertView) {//判断是否缓存
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }else{
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.adapter_ssid_item_group_manu, parent, false);
            holder.iv_expand_flag = (ImageView)v.findViewById(R.id.iv_expand_flag);
            holder.iv_logo = (ImageView)v.findViewById(R.id.iv_logo);
            holder.iv_connected = (ImageView)v.findViewById(R.id.iv_connected);
            holder.tvManu = (TextView) v.findViewById(R.id.tv_manu_name);
            holder.tvSsidName = (TextView) v.findViewById(R.id.tv_ssid_name);
            holder.tvBssid = (TextView) v.findViewById(R.id.tv_bssid);
            holder.tvApIp = (TextView) v.findViewById(R.id.tv_ap_ip);
            holder.tvSignal = (TextView) v.findViewById(R.id.tv_signal);
            holder.tvChannel = (TextView) v.findViewById(R.id.tv_channel);
            holder.l5g = (TextView) v.findViewById(R.id.l5g);
            holder.channelwidth = (TextView) v.findViewById(R.id.channelwidth);
            holder.wifi6 = v.findViewById(R.id.wifi6);
            v.setTag(holder);
        }

         // Each group must hold at least one entry, because get(0) on an empty list throws. An
         // empty SSID name shows the hidden_ssid string instead.
         List<SsidData> data = (List<SsidData>) getGroup(groupPosition);
         if(data.get(0).getSsidName().equals("")){
            holder.tvSsidName.setText(mContext.getResources().getString(R.string.hidden_ssid));
         }else{
            holder.tvSsidName.setText(data.get(0).getSsidName());
         }

        String manu = "";
        // The view may be recycled from another group, so wifi6 is reset first; the branches below
        // only make it visible in some cases.
        holder.wifi6.setVisibility(View.INVISIBLE);
        if(data.size()==1){//只有一个ssid，下方不用显示子item
            if(data.get(0).isSelect()){//被选中
                holder.iv_connected.setVisibility(View.VISIBLE);
            }else{//未选中
                holder.iv_connected.setVisibility(View.INVISIBLE);
            }

            manu = data.get(0).getManufacturer();
            // The BSSID line shows the text CommonUtil.getApName gives for the BSSID, and the IP
            // line is hidden (GONE) when getApIp gives nothing, so it takes no space.
            holder.tvBssid.setText(CommonUtil.getApName(mContext, data.get(0).getBSSID()));
            String ipSet = CommonUtil.getApIp(mContext, data.get(0).getBSSID());
            if(TextUtils.isEmpty(ipSet)){
                holder.tvApIp.setVisibility(View.GONE);
            }else{
                holder.tvApIp.setVisibility(View.VISIBLE);
                holder.tvApIp.setText(mContext.getString(R.string.apIp, ipSet));
            }
            // Hidden because this group has no children to expand.
            holder.iv_expand_flag.setVisibility(View.INVISIBLE);
            holder.tvSignal.setText("" + data.get(0).getSignal());
            holder.tvChannel.setText("" + data.get(0).getChannel());
            // A channel of 36 or above shows the l5g label; for example, channel 6 hides it and
            // channel 149 shows it.
            if(data.get(0).getChannel()>=36){
                holder.l5g.setVisibility(View.VISIBLE);
            }else{
                holder.l5g.setVisibility(View.INVISIBLE);
            }
            
            // Below SDK 30 the wifi6 label keeps the INVISIBLE value it was reset to above.
            if (Build.VERSION.SDK_INT >= 30){
                if(data.get(0).getWifiStandard() == 6){
                    holder.wifi6.setVisibility(View.VISIBLE);
                }else{
                    holder.wifi6.setVisibility(View.GONE);
                }
            }

            // Width code 1 picks the 40 MHz drawable and text, 2 picks 80, 3 picks 160 and 4 picks
            // 80+80. Code 4 also shows wifi6 whatever the SDK level. A code of 0 or less hides the
            // badge.
            if (Build.VERSION.SDK_INT >= 23){
                if(data.get(0).getChannelwidth()>0){
                    holder.channelwidth.setVisibility(View.VISIBLE);
                    if(data.get(0).getChannelwidth()==1){
                        holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_40mhz);
                        holder.channelwidth.setText(R.string.channel_width_40Mhz);
                    }else if(data.get(0).getChannelwidth()==2){
                        holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_80mhz);
                        holder.channelwidth.setText(R.string.channel_width_80Mhz);
                    }else if(data.get(0).getChannelwidth()==3){
                        holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_160mhz);
                        holder.channelwidth.setText(R.string.channel_width_160Mhz);
                    }else if(data.get(0).getChannelwidth()==4){
                        holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_8080mhz);
                        holder.channelwidth.setText(R.string.channel_width_8080Mhz);
                        holder.wifi6.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.channelwidth.setVisibility(View.INVISIBLE);
                }
            }else{
                holder.channelwidth.setVisibility(View.INVISIBLE);
            }
            
        }else{//多个ssid下方有子item

            // Picks the entry with the strongest signal, with a strict > starting from -100, so
            // ties keep the earlier entry. For signals -70, -55, -55 the second entry wins. If no
            // entry is above -100, the BSSID stays "", the channel stays 0 and the manufacturer
            // stays "".
            String ssidBssid = "";
            int ssidSignal = -100;
            int ssidChannel = 0;
            // Stays -1 below SDK 23, or when no entry beat -100; either way the width badge is
            // hidden further down.
            int ssidWidth = -1;
            boolean mSelect = false;
            for(SsidData data2 : data){
                // The group counts as selected if any entry is selected, not only the strongest
                // one.
                if(data2.isSelect()){
                    mSelect = true;
                }

                if(data2.getSignal()>ssidSignal){
                    ssidSignal = data2.getSignal();
                    ssidBssid = data2.getBSSID();
                    ssidChannel = data2.getChannel();
                    manu = data2.getManufacturer();
                    if (Build.VERSION.SDK_INT >= 23){
                        ssidWidth = data2.getChannelwidth();
                    }
                }

                // wifi6 shows if any entry in the group reports standard 6, even when that entry
                // is not the strongest.
                if (Build.VERSION.SDK_INT >= 30){
                    if(data2.getWifiStandard() == 6){
                        holder.wifi6.setVisibility(View.VISIBLE);
                    }
                }

            }
           
            holder.tvBssid.setText(CommonUtil.getApName(mContext, ssidBssid));
            String ipSet = CommonUtil.getApIp(mContext, ssidBssid);
            if(TextUtils.isEmpty(ipSet)){
                holder.tvApIp.setVisibility(View.GONE);
            }else{
                holder.tvApIp.setVisibility(View.VISIBLE);
                holder.tvApIp.setText(mContext.getString(R.string.apIp, ipSet));
            }
            holder.iv_expand_flag.setVisibility(View.VISIBLE);

            if(isExpanded){
                holder.iv_expand_flag.setImageResource(R.drawable.icon_con_n);
            }else{
                holder.iv_expand_flag.setImageResource(R.drawable.icon_exp_n);
            }

            // The group row shows the connected icon only when it is collapsed. Once it is
            // expanded, the selected child row shows its own icon instead.
            if(!isExpanded && mSelect){
                holder.iv_connected.setVisibility(View.VISIBLE);
            }else{
                holder.iv_connected.setVisibility(View.INVISIBLE);
            }

            holder.tvSignal.setText(String.valueOf(ssidSignal));
            holder.tvChannel.setText(String.valueOf(ssidChannel));
            if(ssidChannel>=36){
                holder.l5g.setVisibility(View.VISIBLE);
            }else{
                holder.l5g.setVisibility(View.INVISIBLE);
            }
  
            // Uses the same width-code mapping as the single-entry branch, applied to the
            // strongest entry's width.
            if (Build.VERSION.SDK_INT >= 23 && ssidWidth!=-1){
                if(ssidWidth>0){
                    holder.channelwidth.setVisibility(View.VISIBLE);
                    if(ssidWidth==1){
                        holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_40mhz);
                        holder.channelwidth.setText(R.string.channel_width_40Mhz);
                    }else if(ssidWidth==2){
                        holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_80mhz);
                        holder.channelwidth.setText(R.string.channel_width_80Mhz);
                    }else if(ssidWidth==3){
                        holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_160mhz);
                        holder.channelwidth.setText(R.string.channel_width_160Mhz);
                    }else if(ssidWidth==4){
                        holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_8080mhz);
                        holder.channelwidth.setText(R.string.channel_width_8080Mhz);
                        holder.wifi6.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.channelwidth.setVisibility(View.INVISIBLE);
                }
            }else{
                holder.channelwidth.setVisibility(View.INVISIBLE);
            }

        }

        // The manufacturer comes from the single entry or from the strongest entry, and is "" when
        // none was chosen.
        holder.tvManu.setText(manu);
        CommonUtil.setManuImage(manu, holder.iv_logo);
        
        return v;
    }

    /**
     * For a single-entry group this returns null, which matches the zero count from
     * getChildrenCount. A recycled convertView must come from the child layout, because its tag is
     * cast to ViewHolder and its fields are reused.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        final List<SsidData> data = (List<SsidData>) getGroup(groupPosition);
		
        Log.e(TAG,"List<SsidData> data = " + data);
        if(data.size()==1){
            //只有一个ssid，下方不用显示子item
            return null;
        }else{
            if(null != convertView) {//判断是否缓存
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }else{
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                v = inflater.inflate(R.layout.adapter_ssid_item_child_manu, parent, false);
                holder.iv_logo = (ImageView)v.findViewById(R.id.iv_logo);
                holder.tvManu = (TextView) v.findViewById(R.id.tv_manu_name);
                holder.iv_connected = (ImageView)v.findViewById(R.id.iv_connected);
                holder.tvBssid = (TextView) v.findViewById(R.id.tv_bssid);
                holder.tvApIp = (TextView) v.findViewById(R.id.tv_ap_ip);
                holder.tvSignal = (TextView) v.findViewById(R.id.tv_signal);
                holder.tvChannel = (TextView) v.findViewById(R.id.tv_channel);
                holder.l5g = (TextView) v.findViewById(R.id.l5g);
                holder.channelwidth = (TextView) v.findViewById(R.id.channelwidth);
                holder.wifi6 = v.findViewById(R.id.wifi6);
                v.setTag(holder);
            }
        }

        // The wifi6 label is reset for the same recycling reason as in the group row, then set
        // from this child's standard and width.
        holder.wifi6.setVisibility(View.INVISIBLE);

        // Each child shows the connected icon only for its own selection state, independent of the
        // group row's icon.
        if(data.get(childPosition).isSelect()){//被选中
            holder.iv_connected.setVisibility(View.VISIBLE);
        }else{//未选中
            holder.iv_connected.setVisibility(View.INVISIBLE);
        }

        // Unlike the group row, each child shows its own manufacturer, logo, AP name and IP, not
        // the strongest entry's.
        String manu = data.get(childPosition).getManufacturer();
        holder.tvManu.setText(manu);
        CommonUtil.setManuImage(manu, holder.iv_logo);
        holder.tvBssid.setText(CommonUtil.getApName(mContext, data.get(childPosition).getBSSID()));

        String ipSet = CommonUtil.getApIp(mContext, data.get(childPosition).getBSSID());
        if(TextUtils.isEmpty(ipSet)){
            holder.tvApIp.setVisibility(View.GONE);
        }else{
            holder.tvApIp.setVisibility(View.VISIBLE);
            holder.tvApIp.setText(mContext.getString(R.string.apIp, ipSet));
        }
			   
        holder.tvSignal.setText(""+ data.get(childPosition).getSignal());
        holder.tvChannel.setText(""+ data.get(childPosition).getChannel());
        if(data.get(childPosition).getChannel()>=36){
            holder.l5g.setVisibility(View.VISIBLE);
        }else{
            holder.l5g.setVisibility(View.INVISIBLE);
        }
        
        if (Build.VERSION.SDK_INT >= 30){
            if(data.get(childPosition).getWifiStandard() == 6){
                holder.wifi6.setVisibility(View.VISIBLE);
            }else{
                holder.wifi6.setVisibility(View.GONE);
            }
        }

        // Uses the same width-code mapping as the group row: 1 is 40 MHz, 2 is 80, 3 is 160 and 4
        // is 80+80 plus the wifi6 label.
        if (Build.VERSION.SDK_INT >= 23){
            if(data.get(childPosition).getChannelwidth()>0){
                holder.channelwidth.setVisibility(View.VISIBLE);
                if(data.get(childPosition).getChannelwidth()==1){
                    holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_40mhz);
                    holder.channelwidth.setText(R.string.channel_width_40Mhz);
                }else if(data.get(childPosition).getChannelwidth()==2){
                    holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_80mhz);
                    holder.channelwidth.setText(R.string.channel_width_80Mhz);
                }else if(data.get(childPosition).getChannelwidth()==3){
                    holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_160mhz);
                    holder.channelwidth.setText(R.string.channel_width_160Mhz);
                }else if(data.get(childPosition).getChannelwidth()==4){
                    holder.channelwidth.setBackgroundResource(R.drawable.channelwidth_8080mhz);
                    holder.channelwidth.setText(R.string.channel_width_8080Mhz);
                    holder.wifi6.setVisibility(View.VISIBLE);
                }
            }else{
                holder.channelwidth.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.channelwidth.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * Returning true lets clicks on child rows reach the list's child-click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
