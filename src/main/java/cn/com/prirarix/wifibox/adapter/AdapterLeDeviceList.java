/*
 * Lists scanned Bluetooth LE devices, one row per device, showing its name with the tail of its
 * address and its RSSI. The device list starts empty and clear() empties it; getView reads
 * whatever it holds at draw time. Rows whose name equals one of three known names are drawn dark
 * with the icon visible. Other devices and unnamed devices are greyed out with the icon hidden.
 * The Listener passed in is stored with the adapter.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import java.util.ArrayList;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class AdapterLeDeviceList extends BaseAdapter {
    private ArrayList<BluetoothLeDevice> mLeDevices = null;
    private Context mContext = null;
    private Listener mListener = null;
    /**
     * These names are compared with equals, so a row matches only the exact full name, not a
     * prefix.
     */
    public static final String AP680_PREFIX = "AP680(CD)-UART";
    public static final String AP630_PREFIX = "SimpleBLEPeripheral";
    public static final String RG_IWT911 = "RG-IWT911";
    public AdapterLeDeviceList(Context context, Listener listener) {
        mLeDevices  = new ArrayList<BluetoothLeDevice>();
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * This does not call notifyDataSetChanged, so the caller must refresh the list view after
     * clearing.
     */
    public void clear() {
        mLeDevices.clear();
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mLeDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    static class ViewHolder {
        TextView deviceName;
        TextView deviceRssi;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_bluetooth_device, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceRssi = (TextView) view.findViewById(R.id.device_rssi);
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The label below appends the address's last five characters. A 17-character address keeps
        // indices 12 to 16: its last two octets with the colon between them. An address of five
        // characters or fewer is kept whole.
        final BluetoothLeDevice device = mLeDevices.get(position);
        final String deviceName = device.getName();
        final String deviceMacAddr=device.getAddress();
        // A null or empty name falls through to the greyed-out branch, and the label shows
        // "unknown".
        if (!TextUtils.isEmpty(deviceName)) {
            // A name equal to AP630_PREFIX is also swapped for a fixed display name in the label.
            if (deviceName.equals(AP630_PREFIX) || deviceName.equals(AP680_PREFIX)) {
                viewHolder.deviceName.setTextColor(mContext.getResources().getColor(
                        R.color.Dark5c));
                viewHolder.deviceRssi.setTextColor(mContext.getResources().getColor(
                        R.color.Dark5c));
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else if (deviceName.equals(RG_IWT911)) {
                viewHolder.deviceName.setTextColor(mContext.getResources().getColor(
                    R.color.Dark5c));
                viewHolder.deviceRssi.setTextColor(mContext.getResources().getColor(
                        R.color.Dark5c));
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deviceName.setTextColor(mContext.getResources().getColor(
                        R.color.Grayb8));
                viewHolder.deviceRssi.setTextColor(mContext.getResources().getColor(
                        R.color.Grayb8));
                viewHolder.imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.deviceName.setTextColor(mContext.getResources().getColor(
                    R.color.Grayb8));
            viewHolder.deviceRssi.setTextColor(mContext.getResources().getColor(
                    R.color.Grayb8));
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }

        // Show the name with the last five characters of the MAC address
        viewHolder.deviceName.setText((TextUtils.isEmpty(deviceName) ? "unknown"
            : (deviceName.equals(AP630_PREFIX) ? "PrirarixAp" : deviceName))
            + "(" +deviceMacAddr.substring(deviceMacAddr.length()>5?deviceMacAddr.length()-5:0,deviceMacAddr.length())+")");
        // An RSSI of -60 is shown as "-60dBm".
        viewHolder.deviceRssi.setText(device.getRssi() + "dBm");
        return view;
    }


    /**
     * The adapter stores this listener in the constructor.
     */
    public interface Listener {
        void playSound();
    }


}
