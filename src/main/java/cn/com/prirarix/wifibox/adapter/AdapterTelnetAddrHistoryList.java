/*
 * Shows the Telnet remote addresses saved for the current user and lets each row be deleted in
 * place. A tap on a row's discard icon goes through MyListener, which removes that address from
 * the database via TelnetCommit. It then reloads the user's addresses from the database into the
 * adapter's list and calls notifyDataSetChanged. Both steps read the user name from
 * OldUserNameData, so the delete and the reload act on the same user's history.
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
import cn.com.prirarix.wifibox.database.TelnetCommit;
import cn.com.prirarix.wifibox.database.entity.TelnetAddress;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Telnet remote address history
 */
public class AdapterTelnetAddrHistoryList extends BaseAdapter {
    /**
     * Starts as the caller's list but is replaced by a freshly loaded list after each delete, so
     * deletions are not written back to the caller's list.
     */
    private List<String> mList;
    private Context mContext;
    private String TAG;
    private final String mTag;
    private final String mKey;

    public AdapterTelnetAddrHistoryList(Context mContext, List<String> list, String mTag, String mKey) {
        this.TAG = "QQ";
        this.mContext = mContext;
        this.mList = list;
        this.mTag = mTag;
        this.mKey = mKey;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem likewise returns 0 instead of an address.
        return (this.mList == null) ? 0 : this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        return (this.mList == null) ? 0 : this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_ping_addr_history_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.textView_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            viewHolder.imageView_discard = (ImageView) convertView.findViewById(R.id.imageView_discard);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdapterTelnetAddrHistoryList.ViewHolder) convertView.getTag();
        }
        // bind the listener on every call so recycled rows delete their current item
        MyListener myListener = new MyListener(position);
        viewHolder.imageView_discard.setOnClickListener(myListener);
        // Unlike getCount, this line does not check for null; getView is reached only for
        // positions below getCount.
        viewHolder.textView_addr.setText(this.mList.get(position));
        return convertView;
    }

    /**
     * delete the clicked remote address from database
     *
     * @param position The clicked item position(From 0)
     */
    private void delHistory(int position) {
        // Reads the address text at the clicked position, so it must run before the list is
        // reloaded; the user name and that address are passed to deleteAddress.
        String cmd = getListItemByPosition(position);
        OldUserNameData userNameData = new OldUserNameData();
        String username = userNameData.readUserName(mContext).getUsername();
        TelnetCommit commit = new TelnetCommit(mContext);
        commit.deleteAddress(username, cmd);
    }

    /**
     * Rebuilds the address list from the database for the given user, keeping only each entry's
     * IP, in the order selectAllAddress returns the entries.
     */
    private List<String> getAddrHistory(final String username) {
        List<String> list = new ArrayList<>();
        TelnetCommit telnetCommit = new TelnetCommit(mContext);
        List<TelnetAddress> addressList = telnetCommit.selectAllAddress(username);
        for (int i = 0; i < addressList.size(); i++) {
            list.add(addressList.get(i).getIp());

        }
        return list;
    }

    /**
     * get the remote address in the Clicked item
     * @param position The click item
     * @return remote address(IP/Url)
     *
     * @see String
     */
    public String getListItemByPosition(final int position) {
        return this.mList.get(position);
    }

    /**
     * Click handler for one discard icon; it keeps the row position it was created with.
     */
    private class MyListener implements View.OnClickListener {
        int mPosition;

        public MyListener(int position) {
            this.mPosition = position;
        }

        public void onClick(View v) {
            Log.d(AdapterTelnetAddrHistoryList.this.TAG, "del " + this.mPosition);
            AdapterTelnetAddrHistoryList.this.delHistory(this.mPosition);
            OldUserNameData userNameData = new OldUserNameData();
            String username = userNameData.readUserName(mContext).getUsername();
            // Swapping in the reloaded list makes the shown rows match the database after the
            // delete.
            mList = getAddrHistory(username);
            AdapterTelnetAddrHistoryList.this.notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView textView_addr;
        ImageView imageView_discard;
    }
}
