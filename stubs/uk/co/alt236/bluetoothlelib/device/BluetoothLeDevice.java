// Stand-in for Bluetooth-LE-Library (uk.co.alt236.bluetoothlelib), written from the app's calls only.
package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth LE device as seen in one scan: the device, its signal strength, the advertised scan
 * record and when it was seen.
 */
public class BluetoothLeDevice {

    private final BluetoothDevice mDevice;
    private final int mRssi;
    private final byte[] mScanRecord;
    private final long mTimestamp;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        mDevice = device;
        mRssi = rssi;
        mScanRecord = scanRecord;
        mTimestamp = timestamp;
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public String getName() {
        return mDevice.getName();
    }

    public int getRssi() {
        return mRssi;
    }
}
