package cn.com.prirarix.wifibox.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Common base of the app's secondary screens: a log tag and the action bar set-up they call from
 * onCreate. The title is the screen's own label; the home arrow closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();

    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
