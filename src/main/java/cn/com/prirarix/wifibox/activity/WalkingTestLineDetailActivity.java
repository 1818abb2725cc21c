package cn.com.prirarix.wifibox.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.entity.WalkingTestLine;
import cn.com.prirarix.wifibox.entity.WalkingTestLineDao;

/**
 * One segment of a walking test: the ping log and roam summary recorded while walking from one
 * point to the next. WalkingTestPointDetailActivity is its counterpart for a point.
 */
public class WalkingTestLineDetailActivity extends BaseActivity {

    private String mComment;
    private String mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walking_test_line_detail);
        initActionBar();
        initData();
        if (isFinishing()) {
            return;
        }
        initView();
    }

    private void initData() {
        // The extra key is the text of the Id property, as WalkingTestResultActivity sends it.
        long walkingTestLineId = getIntent().getLongExtra(
                String.valueOf(WalkingTestLineDao.Properties.Id), -1);
        WalkingTestLine walkingTestLine = ((App) getApplication()).getDaoSession()
                .getWalkingTestLineDao().queryBuilder()
                .where(WalkingTestLineDao.Properties.Id.eq(walkingTestLineId))
                .unique();
        if (walkingTestLine == null) {
            finish();
            return;
        }
        // A line is stored by its end sequence only; it starts at the point before.
        mComment = getString(R.string.walking_test_roam_start) + " " + (walkingTestLine.getEndSeq() - 1)
                + " - " + getString(R.string.walking_test_roam_end) + " " + walkingTestLine.getEndSeq();
        mResult = walkingTestLine.getTestDetail();
    }

    private void initView() {
        ((TextView) findViewById(R.id.textView_comment)).setText(mComment);
        ((TextView) findViewById(R.id.tv_testres)).setText(mResult);
    }
}
