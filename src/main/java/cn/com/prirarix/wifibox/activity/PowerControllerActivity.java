/*
 * Two buttons each read one field, convert its value, and write the result into the other field,
 * clearing the error mark on the field they write. A bad value instead marks the field that was
 * read.
 */
package cn.com.prirarix.wifibox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.prirarix.wifibox.R;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Transmit power converter (the Toolbox "power" tile): a power in dBm becomes milliwatts
 * (mW = 10^(dBm / 10), so 20 dBm is 100 mW) and milliwatts become dBm (dBm = 10 * log10(mW)).
 * Text that is not a number, or a power of 0 mW or less, is refused.
 */
public class PowerControllerActivity extends BaseActivity {

    private EditText mEtDbm;
    private EditText mEtMw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_controller);
        initActionBar();
        mEtDbm = (EditText) findViewById(R.id.et_dbm);
        mEtMw = (EditText) findViewById(R.id.et_mw);
        findViewById(R.id.btn_dbm_to_mw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Parse failures and results that BigDecimal cannot hold both end in the
                    // catch. For example, 3090 dBm makes Math.pow return Infinity, and new
                    // BigDecimal then throws NumberFormatException.
                    double dbm = Double.parseDouble(mEtDbm.getText().toString().trim());
                    double mw = Math.pow(10, dbm / 10);
                    mEtMw.setError(null);
                    // Keeps four significant digits. 23 dBm gives 199.526… and shows as 199.5,
                    // while 20 dBm gives exactly 100 and shows as 100 rather than 1E+2.
                    mEtMw.setText(new BigDecimal(mw).round(new MathContext(4)).stripTrailingZeros().toPlainString());
                } catch (NumberFormatException e) {
                    mEtDbm.setError(getString(R.string.invalid_power));
                }
            }
        });
        findViewById(R.id.btn_mw_to_dbm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double mw;
                try {
                    mw = Double.parseDouble(mEtMw.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // Unparseable text becomes 0, so it gets the same refusal as zero and negative
                    // powers, which have no real logarithm.
                    mw = 0;
                }
                if (mw <= 0) {
                    mEtMw.setError(getString(R.string.invalid_power));
                    return;
                }
                mEtDbm.setError(null);
                // Rounds half up to two decimals. 200 mW gives 23.0103, shown as 23.01, and 100 mW
                // gives 20.00, shown as 20.
                mEtDbm.setText(new BigDecimal(10 * Math.log10(mw)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
            }
        });
    }
}
