package cn.com.prirarix.wifibox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.IpUtils;
import cn.com.prirarix.wifibox.utils.Log;

/**
 * Subnet calculator (the Toolbox "calculator" tile): from an IPv4 address and a dotted mask it
 * shows the network and broadcast addresses, the host range and the host count. For
 * 192.168.1.77 / 255.255.255.0 that is 192.168.1.0, 192.168.1.255, 192.168.1.1 - 192.168.1.254
 * and 254. A /31 or /32 has no network or broadcast address to spare, so all of it counts as
 * hosts. An address or a mask that is not valid is refused and nothing is shown.
 */
public class SubnetMaskCalculator extends BaseActivity {

    private EditText mEtIp;
    private EditText mEtMask;
    private TextView mTvNetwork;
    private TextView mTvBroadcast;
    private TextView mTvHostRange;
    private TextView mTvHostCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subnet_mask_calculator);
        initActionBar();
        mEtIp = (EditText) findViewById(R.id.et_ip);
        mEtMask = (EditText) findViewById(R.id.et_mask);
        mTvNetwork = (TextView) findViewById(R.id.tv_network);
        mTvBroadcast = (TextView) findViewById(R.id.tv_broadcast);
        mTvHostRange = (TextView) findViewById(R.id.tv_host_range);
        mTvHostCount = (TextView) findViewById(R.id.tv_host_count);
        findViewById(R.id.btn_calculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });
    }

    private void calculate() {
        String ip = mEtIp.getText().toString().trim();
        String mask = mEtMask.getText().toString().trim();
        mTvNetwork.setText("");
        mTvBroadcast.setText("");
        mTvHostRange.setText("");
        mTvHostCount.setText("");
        if (!isDottedQuad(ip)) {
            mEtIp.setError(getString(R.string.invalid_ip));
            return;
        }
        if (!isDottedQuad(mask) || toLong(mask) != prefixToMask(IpUtils.getNetMask(mask))) {
            mEtMask.setError(getString(R.string.invalid_mask));
            return;
        }
        int prefix = IpUtils.getNetMask(mask);
        long maskValue = toLong(mask);
        long network = toLong(ip) & maskValue;
        long broadcast = network | (~maskValue & 0xFFFFFFFFL);
        long first = network;
        long last = broadcast;
        if (prefix < 31) {
            first = network + 1;
            last = broadcast - 1;
        }
        Log.d(TAG, ip + "/" + prefix + " network " + toIp(network));
        mTvNetwork.setText(getString(R.string.subnet_network, toIp(network) + "/" + prefix));
        mTvBroadcast.setText(getString(R.string.subnet_broadcast, toIp(broadcast)));
        mTvHostRange.setText(getString(R.string.subnet_host_range, toIp(first) + " - " + toIp(last)));
        mTvHostCount.setText(getString(R.string.subnet_host_count, String.valueOf(last - first + 1)));
    }

    /**
     * Four dotted numbers, each 0 to 255.
     */
    private static boolean isDottedQuad(String dotted) {
        return dotted.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}") && toLong(dotted) <= 0xFFFFFFFFL;
    }

    /**
     * Dotted address to its 32-bit value; an octet above 255 gives a value above 0xFFFFFFFF.
     */
    private static long toLong(String dotted) {
        long value = 0;
        for (String part : dotted.split("\\.")) {
            long octet = Long.parseLong(part);
            if (octet > 255) {
                return 0x100000000L;
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    private static long prefixToMask(int prefix) {
        return prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
    }

    private static String toIp(long value) {
        return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + (value & 0xFF);
    }
}
