/*
 * Lists the user's cooperation projects and lets the user open, delete, create or join one.
 * onCreate builds the views, a spinner and a ProjectUtil given mHandler, and fetches server
 * notifications once. onResume calls syncProjects, which shows the syncing label and asks
 * ProjectUtil for the project list. Later work arrives as messages on mHandler. Code 9 carries the
 * raw project JSON for procProjectInfo, codes 101 and 102 carry a row index, and the other handled
 * codes close the spinner, some also reloading the list. mProjectList is the single list read and
 * written by the parser, the adapter and the handler.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterCooperationProjectList;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.customview.CoorperationCustomDialog;
import cn.com.prirarix.wifibox.database.ProjectCommit;
import cn.com.prirarix.wifibox.datakeep.FirstOpen;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CooperationActivity extends AppCompatActivity {
    /**
     * Relative endpoint handed to CommonAsyTask in checkNotify to fetch the notification list.
     */
    private static final String GET_NOTE_URL = "wmg/user2/getCooperationNotification";

    /**
     * Stays null when the stored user type is empty or "3", and is then passed as null to every
     * ProjectUtil call here and into the room-list bundle.
     */
    private String mUserName;

    private AdapterCooperationProjectList mAdapterCooperationProjectList;
    /**
     * Handed to the adapter in onCreate; procProjectInfo clears and refills this same instance
     * rather than replacing it, notifying the adapter after each change, and handler cases 101 and
     * 102 read rows from it by msg.arg1.
     */
    private List<Map<String, Object>> mProjectList;


    private ProjectUtil mProjectUtil;
    private ProgressDialog mProgressDialog;

    private TextView mTVSync;
    private RelativeLayout mRlProjects;
    private RelativeLayout mNo_project_rtlayout;
    private ListView mListView;
    private Button mBtnAdd;
    private FrameLayout dialog_fllayout;

    //流程控制
    private boolean mActivityAlive = true;

    /**
     * Log tag used by syncProjects.
     */
    private String TAG = "QQ";
    private ProjectCommit mProjectCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //左上角返回图标

        //拿出此次登录的用户名/用户类型
        OldUserNameData old = new OldUserNameData().readUserName(getApplicationContext());
        if (!old.getUserType().equals("") && !old.getUserType().equals("3"))//用户类型为空或3时不取用户名
            mUserName = old.getUsername();      //用户名

        // mHandler is a field initializer, so it already exists when onCreate passes it to
        // ProjectUtil and the adapter.
        mProjectUtil = new ProjectUtil(getApplicationContext(), mHandler);  //项目管理

        // 初始化转圈条
        mProgressDialog = new ProgressDialog(CooperationActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(false);
        // The user cannot cancel the spinner, so it stays until a handler code dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mProjectList = new ArrayList<>();
        mAdapterCooperationProjectList = new AdapterCooperationProjectList(
                getApplicationContext(), mProjectList, mHandler);

        mRlProjects = findViewById(R.id.relativeLayout);    //list存放布局
        mTVSync = findViewById(R.id.textView_sync);
        mNo_project_rtlayout = findViewById(R.id.no_project_rtlayout);

        mListView = findViewById(R.id.listView);
        mListView.setAdapter(mAdapterCooperationProjectList);
        mBtnAdd = findViewById(R.id.add_project_button_2);

        // Runs only from onCreate, not from onResume, so notifications are checked once per screen
        // instance.
        checkNotify();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //载入关于帮助菜单接口
        getMenuInflater().inflate(R.menu.menu_cooperation_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_help:
                Intent intent = new Intent(CooperationActivity.this, ExplorerDetailActivity.class);
                intent.putExtra("url", "https://www.jianshu.com/p/f3746205dd2d");
                intent.putExtra("title", getString(R.string.explorer_cooperation));
                startActivity(intent);
                break;

            case android.R.id.home:
                finish();
                break;
        }
        // Returns false even after handling an item; the help item opens the same page as
        // onTipsClick.
        return false;
    }


    /**
     * The no-argument Handler binds to the looper of the thread creating it, here the UI thread,
     * so views can be touched directly; messages arriving after finish() are dropped by the
     * mActivityAlive check.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!mActivityAlive) {
                return;
            }

            switch (msg.what) {
                // Codes 3, 7, 43 and 10 reload the list from the server; 3, 7 and 43 also close
                // the spinner, while 4, 8 and 44 only close it.
                case 3:
                    mProgressDialog.dismiss();
                    syncProjects();
                    break;

                case 4:
                    mProgressDialog.dismiss();
                    break;

                case 7:
                    mProgressDialog.dismiss();
                    syncProjects();
                    break;

                case 8:
                    mProgressDialog.dismiss();
                    break;

                case 9:         //解析项目列表
                    // msg.obj must be the raw JSON String, since it is cast before parsing.
                    procProjectInfo((String) msg.obj);
                    break;

                case 10:
                    syncProjects();
                    break;

                case 43:
                    mProgressDialog.dismiss();
                    syncProjects();
                    break;

                case 44:
                    mProgressDialog.dismiss();
                    break;

                case 101:       //删除项目

                    // msg.arg1 is a row index into mProjectList; the row map is captured as final,
                    // so the confirm callback deletes the row chosen now even if the list is
                    // reloaded before the user taps OK.
                    final int id1 = msg.arg1;
                    final Map project1 = mProjectList.get(id1);

                    //确认删除按钮
                    new AlertDialog.Builder(CooperationActivity.this).setTitle(getString(R.string.notify))
                            .setMessage(getString(R.string.sure_to_delete_pre) + "【" + project1.get("projectName") + "】？")
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            // Deletion is sent with the project's id, name and
                                            // current user; the spinner shown next cannot be
                                            // cancelled, so it stays until a handler code
                                            // dismisses it.
                                            mProjectUtil.deleteProject((String) project1.get("projectId"),
                                                    (String) project1.get("projectName"), mUserName);

                                            mProgressDialog.setMessage(getString(R.string.del_ing));
                                            mProgressDialog.show();
                                        }
                                    })

                            .setNegativeButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                    break;

                case 102:   //进入协作项目

                    // Unlike case 101, each field is read straight from mProjectList at the moment
                    // the message is handled.
                    int id = msg.arg1;

                    Intent intent1 = new Intent(CooperationActivity.this, CooperationRoomListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("username", mUserName);
                    bundle.putString("projectId", (String) mProjectList.get(id).get("projectId"));
                    bundle.putString("projectName", (String) mProjectList.get(id).get("projectName"));
                    bundle.putString("industry", (String) mProjectList.get(id).get("industry"));
                    bundle.putString("startTime", (String) mProjectList.get(id).get("startTime"));

                    intent1.putExtras(bundle);          //携带用户名,id,名字,行业,创建时间,跳转到区域activity
                    startActivity(intent1);
                    break;

                default:
                    break;
            }
        }
    };

    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        // Reloads on every return to the screen, including the first one right after onCreate.
        syncProjects();
    }

    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    public void finish() {
        super.finish();
        // Cleared after super.finish(), so mHandler ignores any reply that arrives while the
        // activity is closing.
        mActivityAlive = false;
    }

    /**
     * Compares the startTime strings in descending order, so ordering is lexicographic: "9" is
     * placed above "10" unless values share a fixed width.
     */
    private class SortByCreate implements Comparator        //创建时间
    {
        public int compare(Object arg0, Object arg1)
        {
            Map i0 = (Map) arg0;//input0
            Map i1 = (Map) arg1;//input1

            String c0 = (String) i0.get("startTime");

            String c1 = (String) i1.get("startTime");
            int result = c1.compareTo(c0);      //按创建时间降序
            return result;
        }
    }

    /**
     * The list is hidden and the syncing label shown first; they stay that way until
     * procProjectInfo swaps them back.
     */
    private void syncProjects() {
        Log.d(TAG, "syncProjects...");

        mTVSync.setVisibility(View.VISIBLE);    //同步中...
        mRlProjects.setVisibility(View.GONE);   //隐藏列表
        mProjectUtil.getMyProjects(mUserName);  //获取所有的项目
    }

    /**
     * 解析协作项目列表
     */
    private void procProjectInfo(String info) {
        // The "projects" field is passed through CommonUtil.decrpAndUncomMsg, and the result is
        // parsed as a JSON array of project objects.
        JSONObject jobj = JSONObject.parseObject(info); // String -> Object
        String projects = CommonUtil.decrpAndUncomMsg(
                getApplicationContext(), jobj.getString("projects"));

        JSONArray projectArray = JSONArray.parseArray(projects); // String -> Array

        // Clearing and notifying before the loop keeps the adapter from showing stale rows while
        // the list is rebuilt.
        mProjectList.clear();
        mAdapterCooperationProjectList.notifyDataSetChanged();

        for (int i = 0; i < projectArray.size(); i++) {
            JSONObject project = projectArray.getJSONObject(i);

            String projectId = project.getString("projectId");
            String projectName = project.getString("projectName");
            String industry = project.getString("industry");
            String startTime = project.getString("startTime");

            int testedLocationNum = project.getInteger("testedLocationNum");
            int okLocationNum = project.getInteger("okLocationNum");
            int locationTotal = project.getInteger("locationTotal");

            int completedRate = 0;
            int passRate = 0;

            // Both rates are integer percentages truncated toward zero: 3 tested of 8 locations
            // gives 300/8 = 37, and 2 ok of 3 tested gives 200/3 = 66. The guard keeps both at 0
            // when either divisor is 0.
            if (locationTotal != 0 && testedLocationNum != 0) {
                completedRate = testedLocationNum * 100 / locationTotal;
                passRate = okLocationNum * 100 / testedLocationNum;
            }

            // Handler cases 101 and 102 and SortByCreate read these keys by their exact names.
            Map<String, Object> map = new HashMap<>();

            map.put("projectId", projectId);
            map.put("projectName", projectName);
            map.put("industry", industry);
            map.put("startTime", startTime);

            map.put("completedRate", completedRate);
            map.put("passRate", passRate);

            mProjectList.add(map); 				//放进加载项目里面
        }

        // Sorted once all rows are added; the adapter is then notified again so it shows the final
        // order.
        Collections.sort(mProjectList, new SortByCreate());
        mAdapterCooperationProjectList.notifyDataSetChanged();

        mTVSync.setVisibility(View.GONE);           //同步中消失
        mRlProjects.setVisibility(View.VISIBLE);    //显示列表布局
        // An empty result shows the no-project layout and hides both the list and the add button.
        if (mProjectList.size() > 0) {
            mNo_project_rtlayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mBtnAdd.setVisibility(View.VISIBLE);
        } else {
            mNo_project_rtlayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mBtnAdd.setVisibility(View.GONE);
        }
    }

    /**
     * 新手说明链接
     *
     * @param v
     */
    public void onTipsClick(View v) {
        // Opens the same help page as the menu's action_help item.
        Intent intent = new Intent(CooperationActivity.this, ExplorerDetailActivity.class);
        intent.putExtra("url", "https://www.jianshu.com/p/f3746205dd2d");
        intent.putExtra("title", getString(R.string.explorer_cooperation));
        startActivity(intent);
    }


    /**
     * 创建/加入项目
     *
     * @param v
     */
    //弹框
    public void onAddProjectClick(View v) {
        // The edit fields are looked up inside the dialog's own layout, and the dialog is shown
        // before its listeners are attached.
        final CoorperationCustomDialog mDialog = new CoorperationCustomDialog(this);
        final EditText et_forCreate = mDialog.findViewById(R.id.editText_project_name);
        final EditText et_forJoin = mDialog.findViewById(R.id.editText_join_code);

        mDialog.setCanceledOnTouchOutside(false);       //点击外部不消失
        mDialog.show();

        //新建按钮的回调
        mDialog.setOnCreateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newProjectName = et_forCreate.getText().toString();

                //判断为空
                if (TextUtils.isEmpty(newProjectName)) {
                    Snackbar.make(et_forCreate, getString(R.string.project_name_empty), Snackbar.LENGTH_SHORT).show();
                } else {
                    //上传数据
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);        //输入方式服务
                    // The keyboard is hidden before the dialog is dismissed, while et_forCreate
                    // still has a window token.
                    imm.hideSoftInputFromWindow(et_forCreate.getWindowToken(), 0);

                    // The emptiness check runs on the raw text; trimming happens only afterwards.
                    String projectName = newProjectName.trim();
                    mProjectUtil.newCreateProject(projectName, mUserName);

                    //创建中...
                    mProgressDialog.setMessage(getString(R.string.wait_for_create));
                    mProgressDialog.show();
                    // The spinner stays up after this dialog closes, until a handler code
                    // dismisses it.
                    mDialog.dismiss();
                }
            }
        });

        //点击加入项目的回调
        mDialog.setOnJoinListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newJoinCode = et_forJoin.getText().toString();
                //判断为空
                if (TextUtils.isEmpty(newJoinCode)) {
                    Snackbar.make(et_forJoin, getString(R.string.project_code_empty), Snackbar.LENGTH_SHORT).show();
                } else {
                    //上传数据
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_forJoin.getWindowToken(), 0);

                    String joinCode = newJoinCode.trim();
                    // Joining sends the trimmed code through checkProjectKey, the same call that
                    // onJoinClick makes.
                    mProjectUtil.checkProjectKey(joinCode, mUserName);

                    //验证中...
                    mProgressDialog.setMessage(getString(R.string.wait_for_verify_code));
                    mProgressDialog.show();
                    mDialog.dismiss();
                }
            }
        });

        //点击取消 对话框消失
        mDialog.setOnCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    //    点击底部加入项目触发事件
    public void onJoinClick(View v) {
        // Builds a plain AlertDialog around the join layout, separate from the combined
        // create/join dialog of onAddProjectClick.
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View mView = inflater.inflate(R.layout.dialog_coorperation_join_project, null);
        final EditText et = mView.findViewById(R.id.editText_join_code);

        //验证码
        new AlertDialog.Builder(CooperationActivity.this)
                .setTitle(getString(R.string.join_project))     //标题
                .setView(mView)                                 //输入框
                .setPositiveButton("验证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String joinCode = et.getText().toString();
                        if (TextUtils.isEmpty(joinCode)) {
                            Snackbar.make(et, getString(R.string.project_code_empty), Snackbar.LENGTH_SHORT).show();
                            // On empty input this calls CommonUtil.keepOpen instead of
                            // closeDialog, and the snackbar is anchored on the field inside the
                            // dialog.
                            CommonUtil.keepOpen(dialog);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                            String code = joinCode.trim();
                            mProjectUtil.checkProjectKey(code, mUserName);

                            mProgressDialog.setMessage("正在验证邀请码，请稍等");
                            mProgressDialog.show();
                            // Closed through CommonUtil.closeDialog, the counterpart of the
                            // keepOpen call used for empty input.
                            CommonUtil.closeDialog(dialog);
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtil.closeDialog(dialog);
            }
        }).show();

    }

    /**
     * 查询通知信息
     */
    private void checkNotify() {
        // dealSuccess parses the result as JSON and expects a notificationList field holding an
        // array of objects with version, name and message.
        new CommonAsyTask(GET_NOTE_URL, this, false) {
            @Override
            protected void dealSuccess(String result) {
                JSONObject obj = JSONObject.parseObject(result);
                JSONArray donateList = JSONObject.parseArray(obj.getString("notificationList"));//通知列表
                final FirstOpen firstDo = new FirstOpen();

                for (int i = 0; i < donateList.size(); i++) {
                    JSONObject ret = donateList.getJSONObject(i);
                    final String version = ret.getString("version");
                    String name = ret.getString("name");
                    String message = ret.getString("message");
                    // Each notification's flag key is "NotiVer" plus its version. The first
                    // notification whose flag reads true is shown and the loop then stops, so at
                    // most one dialog appears per call.
                    if (firstDo.readFirstOpen(getApplicationContext(), "NotiVer" + version)) {
                        new AlertDialog.Builder(CooperationActivity.this)
                                .setTitle(getString(R.string.new_class)).setTitle(name)
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Only tapping OK writes the flag as false, so a
                                                // notification closed any other way reads true again
                                                // next time.
                                                firstDo.writeFirstOpen(getApplicationContext(), "NotiVer" + version, false);
                                            }
                                        }).show();
                        break;
                    }
                }
            }
        }.execute("");
    }
}
