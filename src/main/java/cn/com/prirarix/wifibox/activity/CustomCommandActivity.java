/*
 * Lets the user create or edit one stored custom command, a title plus content, grouped under a
 * tag taken from the launching intent. The intent's type extra picks the mode: insert starts with
 * empty fields, while update loads the row with the given id in onResume and fills both fields
 * from it. A tag equal to PingActivity's class name turns the content field into a short,
 * single-line address input. The submit menu item validates the text, rejects a title already used
 * under the same tag, and then writes through CustomCommandCommit; the screen closes only when the
 * write succeeds.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CustomCommand;
import cn.com.prirarix.wifibox.database.CustomCommandCommit;
import cn.com.prirarix.wifibox.utils.UmengUtils;

public class CustomCommandActivity extends AppCompatActivity {

    /**
     * Values for the EXTRAS_TYPE extra; when the extra is absent, onCreate falls back to
     * TYPE_INSERT.
     */
    public static final int TYPE_INSERT = 0;
    public static final int TYPE_UPDATE = 1;
    public static final String EXTRAS_TYPE = "CONFIG_TYPE";
    /**
     * The tag extra scopes titles: every duplicate lookup and every insert passes it, so the same
     * title may exist under different tags.
     */
    public static final String EXTRAS_TAG = "STORAGE_TAG";
    public static final String EXTRAS_ID = "CONFIG_ID";

    /**
     * Read once in onCreate; it decides the menu label, whether onResume loads a row, and which
     * submit branch runs.
     */
    private int mType = TYPE_INSERT;
    /**
     * Row id to edit in update mode; defaults to 0 when the extra is missing, and is also used to
     * let a row keep its own title.
     */
    private int mId;
    private String mTag;

    private EditText mETTitle;
    private EditText mETContent;

    /**
     * Row loaded in update mode; it stays null in insert mode, and in update mode when no row
     * matches mId, in which case submit does nothing.
     */
    private CustomCommand mCustomCommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_command);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mETTitle = (EditText) findViewById(R.id.editText_title);
        mETContent = (EditText) findViewById(R.id.editText_content);

        Intent intent = getIntent();

        mType = intent.getIntExtra(EXTRAS_TYPE, TYPE_INSERT);
        mTag = intent.getStringExtra(EXTRAS_TAG);
        mId = intent.getIntExtra(EXTRAS_ID, 0);

        // For the ping screen's tag, the content field only accepts digits, letters, '.', ':' and
        // '/', stays on one line and is capped at 24 characters; setFilters replaces any filters
        // set by the layout.
        if (mTag.equals(PingActivity.class.getName())) {
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.custom_address));
            }
            mETContent.setHint(getString(R.string.input_address));
            mETContent.setKeyListener(DigitsKeyListener.getInstance("0123456789.:/abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
            mETContent.setMaxLines(1);
            InputFilter filter = new InputFilter.LengthFilter(24);
            mETContent.setFilters(new InputFilter[]{filter});
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);

        // In update mode the fields are filled from the stored row until it has been loaded. The menu is
        // rebuilt so the submit item shows the modify label.
        if (mType == TYPE_UPDATE && mCustomCommand == null) {
            CustomCommandCommit commit = new CustomCommandCommit(getApplicationContext());
            mCustomCommand = commit.getInfoById(mId);
            if (mCustomCommand != null) {
                mETTitle.setText(mCustomCommand.getCmdTitle());
                mETContent.setText(mCustomCommand.getCmdContent());
            }
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_submit, menu);

        // Only the submit item's label differs between modes; both branches look up the same item.
        if (mType == TYPE_UPDATE) {
            MenuItem mItem = menu.findItem(R.id.action_submit);
            mItem.setTitle(getString(R.string.modify));

        } else {
            MenuItem mItem = menu.findItem(R.id.action_submit);
            mItem.setTitle(getString(R.string.creat));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen without saving anything typed.
        if (item.getItemId() == android.R.id.home) {
            CustomCommandActivity.this.finish();
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() == R.id.action_submit) {
            if (mType == TYPE_INSERT) {
                // Input is rejected if the title is empty, if it is exactly "+", or if the content
                // is empty; nothing is trimmed, so a title of one space passes.
                if (TextUtils.isEmpty(mETTitle.getText().toString())
                        || mETTitle.getText().toString().equals("+")
                        || TextUtils.isEmpty(mETContent.getText().toString())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.illegal_input), Toast.LENGTH_LONG).show();
                } else {
                    CustomCommandCommit commit = new CustomCommandCommit(getApplicationContext());
                    // Looks up an existing command with this title under the same tag; any match
                    // blocks the insert.
                    CustomCommand customInfo = commit.getInfoByTitle(mTag, mETTitle.getText().toString());

                    long result;
                    if (customInfo != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.quick_name_exist), Toast.LENGTH_LONG).show();
                    } else {
                        result = commit.insert(mTag, mETTitle.getText().toString(),
                                mETContent.getText().toString());
                        // A negative insert result shows the database-failure toast and leaves the
                        // screen open, so the user can retry with the same text.
                        if (result < 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.sql_failed), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.sub_successful), Toast.LENGTH_LONG).show();
                            CustomCommandActivity.this.finish();
                        }
                    }
                }
            } else if (mType == TYPE_UPDATE) {
                // If the row failed to load in onResume, the submit button silently does nothing.
                if (mCustomCommand != null) {

                    // Update applies the same title rules as insert.
                    if (TextUtils.isEmpty(mETTitle.getText().toString())
                            || mETTitle.getText().toString().equals("+")
                            || TextUtils.isEmpty(mETContent.getText().toString())) {
                        Toast.makeText(getApplicationContext(), getString(R.string.illegal_input), Toast.LENGTH_LONG).show();
                    } else {
                        CustomCommandCommit commit = new CustomCommandCommit(getApplicationContext());
                        CustomCommand customInfo = commit.getInfoByTitle(mTag, mETTitle.getText().toString());
                        long result;
                        // A title match with the row's own id is allowed, so saving an unchanged
                        // title works: editing row 5 titled "ping" finds id 5, which equals mId,
                        // and the update goes ahead.
                        if (customInfo != null && customInfo.getId() != mId) {
                            Toast.makeText(getApplicationContext(), getString(R.string.quick_name_exist), Toast.LENGTH_LONG).show();
                        } else {
                            // The loaded object is changed in place before updateById, so after a
                            // failed write it already holds the new text, and a second submit
                            // sends the same values.
                            mCustomCommand.setCmdTitle(mETTitle.getText().toString());
                            mCustomCommand.setCmdContent(mETContent.getText().toString());
                            result = commit.updateById(mCustomCommand);

                            if (result < 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.sql_failed), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.modify_successful), Toast.LENGTH_LONG).show();
                                CustomCommandActivity.this.finish();
                            }
                        }
                    }
                }

            }
        }

        // Every item, including a handled submit, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the analytics call in onResume.
        UmengUtils.onPause(this);
    }
}
