/*
 * Keeps a list of scanned Bluetooth LE devices for a list view, one entry per address, ordered so
 * that devices whose name equals one of six known names come first and each group is sorted
 * strongest signal first. addDevice removes any earlier entry with the same address, then walks
 * the list to find where the new one goes. getView draws each entry and highlights the known
 * names. The listener is asked to play a sound the first time a known-name device appears after
 * construction or clear.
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
import java.util.Iterator;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class AdapterLeDeviceListOld extends BaseAdapter {
	/**
	 * Kept in display order by addDevice; the ordering only holds if every entry is added through
	 * it.
	 */
	private ArrayList<BluetoothLeDevice> mLeDevices;
	private Context mContext;
	private Listener mListener;
	
	public static interface Listener {
		void playSound();
	}
	
	public AdapterLeDeviceListOld(Context context, Listener listener) {
		super();
		mLeDevices = new ArrayList<BluetoothLeDevice>();
		mContext= context;
		mListener= listener;
	}

	/**
	 * A device already in the list is removed and reinserted, so its fresh RSSI can move it.
	 * Example with the list [known -50, other -40, other -70] and a new other device at -60: it
	 * steps past the known device and past -40, which is stronger, then stops at -70, so it lands
	 * at index 2.
	 */
	public void addDevice(BluetoothLeDevice device) {
		BluetoothLeDevice prevDev= null;
		for (BluetoothLeDevice d:mLeDevices) {
			if (d.getAddress().equals(device.getAddress())) {
				prevDev= d;
				break;
			}
		}
		boolean priority= false;
		if (!TextUtils.isEmpty(device.getName())
			&&(device.getName().equals(AP630_PREFIX)
				||device.getName().equals(RG_IWT911)
				||device.getName().equals(AP680_PREFIX)	
				||device.getName().equals(AP680_AR)
				||device.getName().equals(AP680_PIS)
				||device.getName().equals(MAGIC_UART)
			)
		) {
			priority= true;
		}
		
		// Only a brand-new known device triggers the sound; updates to one already listed stay
		// silent.
		if (prevDev != null) {
			mLeDevices.remove(prevDev);
		} else if (priority){
			mListener.playSound();
		}
		 
		
		int pos= 0;
		boolean prevPriority;
		for (BluetoothLeDevice d:mLeDevices) {
			prevPriority= false;
			if (!TextUtils.isEmpty(d.getName())
				&&(d.getName().equals(AP630_PREFIX)
					||d.getName().equals(RG_IWT911)
					||d.getName().equals(AP680_PREFIX)	
					||d.getName().equals(AP680_AR)
					||d.getName().equals(AP680_PIS)
					||d.getName().equals(MAGIC_UART)
				)
			) {
				prevPriority= true;
			}
			// A known new device stops at the first other device or at the first known one that is
			// not stronger. An other new device skips every known one and stops at the first other
			// one that is not stronger, so on a tie the newer device goes in front.
			if (d.getRssi() > device.getRssi()) {
				if (priority && !prevPriority) {
					break;
				}
			} else if (priority || !prevPriority) {
				break;
			}
			++ pos;
		}
		// pos equals the list size when nothing stopped the walk, which appends the device.
		mLeDevices.add(pos, device);
	}

	public BluetoothLeDevice getDevice(int position) {
		return mLeDevices.get(position);
	}

	public void clear() {
		mLeDevices.clear();
	}
	
	@Override
	public int getCount() {
		return mLeDevices.size();
	}

	@Override
	public Object getItem(int i) {
		return mLeDevices.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Item ids are positions, so they change whenever addDevice reorders the list.
		return i;
	}

	/**
	 * Names that mark a device as known; addDevice and getView compare the whole name with equals,
	 * not as a prefix.
	 */
	public static final String AP630_PREFIX= "SimpleBLEPeripheral";
	public static final String RG_IWT911= "RG-IWT911";
	public static final String AP680_PREFIX= "AP680(CD)-UART";
	public static final String AP680_AR= "AP680-AR-UART";
	public static final String AP680_PIS= "AP680-PIS-UART";
	public static final String MAGIC_UART= "MAGIC-UART";
	
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// General ListView optimization code.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth_device, null);
			viewHolder = new ViewHolder();
			viewHolder.deviceRssi = (TextView) view.findViewById(R.id.device_rssi);
			viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		BluetoothLeDevice device = mLeDevices.get(position);
		String name= device.getName();
		String addr= device.getAddress();
		
		// Every branch sets both colours and the icon visibility because a recycled row still
		// carries the previous entry's styling.
		if (!TextUtils.isEmpty(name)) {
			if(name.equals(AP630_PREFIX)) {
				name= "PrirarixAp";
				viewHolder.deviceName.setTextColor(mContext.getResources().getColor(R.color.Dark5c));
				viewHolder.deviceRssi.setTextColor(mContext.getResources().getColor(R.color.Dark5c));
				viewHolder.imageView.setVisibility(View.VISIBLE);
			} else if (name.equals(RG_IWT911)
				||name.equals(AP680_PREFIX)	
				||name.equals(AP680_AR)
				||name.equals(AP680_PIS)
				||name.equals(MAGIC_UART)
			) {
				viewHolder.deviceName.setTextColor(mContext.getResources().getColor(R.color.Dark5c));
				viewHolder.deviceRssi.setTextColor(mContext.getResources().getColor(R.color.Dark5c));
				viewHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deviceName.setTextColor(mContext.getResources().getColor(R.color.Grayb8));
				viewHolder.deviceRssi.setTextColor(mContext.getResources().getColor(R.color.Grayb8));
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			}
		} else {
			name= "unknown";
			viewHolder.deviceName.setTextColor(mContext.getResources().getColor(R.color.Grayb8));
			viewHolder.deviceRssi.setTextColor(mContext.getResources().getColor(R.color.Grayb8));
			viewHolder.imageView.setVisibility(View.INVISIBLE);
		}
		
		// Shows only the last five characters of the address, for example starting at index 12 for
		// a 17-character address; an address of five or fewer characters is shown whole.
		int addrS= addr.length() > 5 ? addr.length()-5 : 0;
		viewHolder.deviceName.setText(name + "(" + device.getAddress().substring(addrS, addr.length())+ ")");
		viewHolder.deviceRssi.setText(device.getRssi() + "dBm");
		return view;
	}


	static class ViewHolder {
		TextView deviceName;
		TextView deviceRssi;
		ImageView imageView;
	}
}
