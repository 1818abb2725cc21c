/*
 * Tests two Toolbox calculators by typing into their fields, clicking a button and reading result
 * texts or field errors. The subnet test feeds one activity several address and mask pairs in
 * turn, so each call replaces the previous results. The power test converts both ways on a single
 * screen.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Toolbox calculator tiles: the subnet calculator and the dBm / mW power converter. */
@RunWith(RobolectricTestRunner.class)
public class SubnetMaskCalculatorTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fills both fields and clicks calculate. The same activity is reused, so later assertions see
     * only the latest click's results.
     */
    private static void calculate(Activity a, String ip, String mask) {
        ((EditText) a.findViewById(R.id.et_ip)).setText(ip);
        ((EditText) a.findViewById(R.id.et_mask)).setText(mask);
        a.findViewById(R.id.btn_calculate).performClick();
    }

    @Test
    public void subnetFromAnAddressAndAMaskRefusingBadInput() {
        SubnetMaskCalculator a = Robolectric.buildActivity(SubnetMaskCalculator.class,
                new Intent(RuntimeEnvironment.getApplication(), SubnetMaskCalculator.class)).setup().get();
        calculate(a, "192.168.1.77", "255.255.255.0");
        assertEquals("Network: 192.168.1.0/24", text(a, R.id.tv_network));
        assertEquals("Broadcast: 192.168.1.255", text(a, R.id.tv_broadcast));
        assertEquals("Hosts: 192.168.1.1 - 192.168.1.254", text(a, R.id.tv_host_range));
        assertEquals("Number of hosts: 254", text(a, R.id.tv_host_count));

        // a /32 is one host, with no network or broadcast address to spare
        calculate(a, "10.0.0.9", "255.255.255.255");
        assertEquals("Hosts: 10.0.0.9 - 10.0.0.9", text(a, R.id.tv_host_range));
        assertEquals("Number of hosts: 1", text(a, R.id.tv_host_count));

        // an octet of 255 is a valid host address
        calculate(a, "10.1.255.7", "255.255.0.0");
        assertEquals("Network: 10.1.0.0/16", text(a, R.id.tv_network));

        // a mask whose ones are not contiguous, or an octet above 255, is refused and clears the results
        calculate(a, "10.0.0.9", "255.0.255.0");
        assertNotNull(((EditText) a.findViewById(R.id.et_mask)).getError());
        assertEquals("", text(a, R.id.tv_host_count));
        // 300 is above 255, so the error lands on the address field this time and the network text
        // is emptied.
        calculate(a, "10.0.300.9", "255.255.255.0");
        assertNotNull(((EditText) a.findViewById(R.id.et_ip)).getError());
        assertEquals("", text(a, R.id.tv_network));
    }

    @Test
    public void powerConvertsBetweenDbmAndMilliwatts() {
        PowerControllerActivity a = Robolectric.buildActivity(PowerControllerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PowerControllerActivity.class)).setup().get();
        EditText dbm = (EditText) a.findViewById(R.id.et_dbm);
        EditText mw = (EditText) a.findViewById(R.id.et_mw);
        dbm.setText("20");
        a.findViewById(R.id.btn_dbm_to_mw).performClick();
        // 20 dBm = 10^(20 / 10) mW = 100 mW.
        assertEquals("100", mw.getText().toString());
        mw.setText("0.5");
        a.findViewById(R.id.btn_mw_to_dbm).performClick();
        // 10 × log10(0.5) ≈ −3.0103, shown to two decimals as −3.01.
        assertEquals("-3.01", dbm.getText().toString());
        assertNull(mw.getError());
        mw.setText("0");
        a.findViewById(R.id.btn_mw_to_dbm).performClick();
        // 0 mW has no logarithm, so the value is refused with an error on the mW field.
        assertNotNull(mw.getError());
    }
}
