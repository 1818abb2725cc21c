/*
 * Hosts a web page for scanning and picking a project inside the app, and links it to native
 * features through a JavaScript object named appscan. The page's calls arrive off the UI thread
 * and are posted to mHandler, which starts the QR capture screen, closes the activity or begins an
 * export. A scan result comes back through onActivityResult and is handed to the page's
 * appCaptureCallback function. Config exports ask the server for AC addresses or buildings, let
 * the user choose in dialogs, then build a download URL and a local .txt path and stream the file
 * on a worker thread; plan exports do the same for a timestamped .xls. The shared fields
 * projectName and resultFilePath carry the chosen project and target file across these steps, and
 * mHandler's success dialog offers to share resultFilePath.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;
import cn.com.prirarix.wifibox.version.asytask.NetRateAsyTask;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 扫一扫Web页，加载web页面，嵌套入app
 *
 */
public class SaoYiSaoWebActivity extends Activity {

    /**
     * Host name used both to build the start URL and, in shouldOverrideUrlLoading, to decide which
     * links stay inside the WebView.
     */
    private static final String WIS_URL = "wis.vendor.example";//扫一扫web主机名
    /**
     * What values passed to mHandler.sendEmptyMessage: 0 is sent when a config download finishes,
     * 1 when a plan download finishes.
     */
    protected static final int DOWNCONFIG_SUCCESS = 0;
    protected static final int DOWNPLAN_SUCCESS = 1;

    /**
     * Start URL for the page; init appends the stored username to the end, so this field holds the
     * full URL only after init has run.
     */
    private String saoYiSaoWebUrl = "https://" + WIS_URL + "/wischat-web/app/saoyisao/boxSelectProject?username=";
    private WebView mWebView;
    /**
     * Set once in init from OldUserNameData and sent as "username" in every server request this
     * class builds.
     */
    private String username;
    /**
     * Set by the page through downloadConfig or downloadPlan before any export, and read later by
     * the dialog callbacks. The part after the first "@" names the local folder and file.
     */
    private String projectName;
    private RoundCornerProgressBar bar;
    /**
     * Path of the file most recently chosen for download; the success dialogs in mHandler share
     * this path, so it must be set before a download starts.
     */
    private String resultFilePath;

    /**
     * Base folders for config text files and plan spreadsheets; each export adds a subfolder named
     * after the project, and isInsideFolder checks the result against these bases.
     */
    private String FILEPATH_TXT = Environment.getExternalStorageDirectory()+"/wifim/txt/AP配置/";
    private String FILEPATH_EXL =  Environment.getExternalStorageDirectory()+"/wifim/excel/AP规划/";

	/**
	 * Spinner shown while a download thread runs; set up at the end of init and reused by both
	 * download methods.
	 */
	protected ProgressDialog m_pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window title is turned off before setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_saoyisao);
        init();
    }

    private void init() {
        // 获取用户名
        OldUserNameData wifimUser = new OldUserNameData();
        // The username is read before the WebView is looked up, so the start URL is complete even
        // if the layout has no WebView.
        username = wifimUser.readUserName(this).getUsername();
        saoYiSaoWebUrl += username;

        mWebView = (WebView) findViewById(R.id.wv_webtest);

        // Without the WebView the rest of setup is skipped, including the progress bar, the
        // clients and m_pDialog.
        if (mWebView == null) {
            return;
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDisplayZoomControls(false);
        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);//启用DOM存储
        mWebView.requestFocus();
        mWebView.getSettings().setUseWideViewPort(true);//设置此属性，网页首次加载自动适配
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl(saoYiSaoWebUrl);
        // Exposes AppscanJavaScriptInterface to page scripts as window.appscan; only its
        // @JavascriptInterface methods can be called from JavaScript.
        mWebView.addJavascriptInterface(new AppscanJavaScriptInterface(), "appscan");

        bar = (RoundCornerProgressBar) findViewById(R.id.myProgressBar);
        bar.setProgressColor(getResources().getColor(R.color.green));
        bar.setProgressBackgroundColor(getResources().getColor(R.color.transparent));
        bar.setRadius(1);

        mWebView.setWebChromeClient(new WebChromeClient() {
            // 进度发生变化时的回调
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page is loaded and the bar is hidden. Any lower value shows the bar
                // again if needed, so a later navigation shows progress once more.
                if (newProgress == 100) {
                    // 网页加载完成
                    bar.setVisibility(View.GONE);
                } else {
                    // 加载中
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // 设置WebViewClient 回调函数
        mWebView.setWebViewClient(new WebViewClient() {
            // 网页开始加载时调用
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the scan pages load here, beside the appscan bridge; other links open in the browser.
                if (!WIS_URL.equals(Uri.parse(url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Loading the URL here and returning true keeps same-host navigation in this
                // WebView, so it stays in the back history used by onKeyDown.
                view.loadUrl(url);
                return true;
            }

            // 网页完成加载时调用
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

        });

        m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
    }



    @Override
    public void finish() {
        // Replacing the page with a blank one before finishing stops whatever the page is still
        // running or loading.
        mWebView.loadUrl("about:blank");
        super.finish();
    }

    public void onDestroy() {
        super.onDestroy();
        // removeAllViews only drops child views; the WebView itself is not destroyed here.
        mWebView.removeAllViews();
		// The spinner is dismissed so that no dialog stays attached to a destroyed window.
		m_pDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当webView不是处于第一页面时，返回上一个页面
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
	public void onResume() {
		super.onResume();
		// UmengUtils is given the resume and pause events so that its session hooks match the
		// activity's visible time.
		UmengUtils.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true with no items added gives an options menu with nothing in it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home/up button finishes the activity the same way scanfinish does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is taken as a scan, whatever the requestCode; capture always starts the
        // scanner with request code 0.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("qrcodeStr");
            if (result != null) {
                // 转义扫描内容，避免破坏js语句
                result = result.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
            }
            // A null result is joined in as the text null, so the page receives the string 'null'.
            mWebView.loadUrl("javascript:appCaptureCallback('"+ result +"')");
        }
    }

    // web页面js触发的原生方法，都需要在AppscanJavaScriptInterface里声明
    final class AppscanJavaScriptInterface {
        // 启动扫一扫
        @JavascriptInterface
        public void capture() {
            // WebView calls bridge methods on its own background thread, so every method posts its
            // work to mHandler, which was created on the main thread, before touching dialogs or
            // activities.
            mHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(),getString(R.string.begin_scan), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), SaoYiSaoCaptureActivity.class);
                    // The result of this capture returns through onActivityResult, which passes it
                    // to the page.
                    startActivityForResult(intent, 0);

                }
            });
        }
        // 扫一扫完成
        @JavascriptInterface
        public void scanfinish() {
            mHandler.post(new Runnable() {
                public void run() {
                    // 扫一扫完成
                    finish();
                }
            });
        }

        // 下载配置
        @JavascriptInterface
        public void downloadConfig(final String projectname1) {
            mHandler.post(new Runnable() {
                public void run() {
                    // projectName is set before the dialog flow starts because every later request
                    // and file name reads it from the field.
                    projectName = projectname1;
                    // 选择配置类型
                    selectDownloadType();
                }
            });
        }
        // 下载规划
        @JavascriptInterface
        public void downloadPlan(final String projectname2) {
            mHandler.post(new Runnable() {
                public void run() {
                    projectName = projectname2;
                    // 下载规划
                    preDownloadPlan();
                    }
                });
        }
    }

    /**
     * Asks the server for the AC addresses known for the current project and builds the choice
     * list for selectFile. Example with two addresses: the array has 5 slots; index 0 is all APs,
     * 1 and 2 are the addresses, 3 is unknown AC and 4 is export by building. selectFile relies on
     * export by building always being last.
     */
    private void selectDownloadType() {
        JSONObject params = new JSONObject();
        params.put("username", username);
        params.put("projectName", projectName);

        NetRateAsyTask task = new NetRateAsyTask("wmg/qrcode/existingAcIPs",getApplicationContext()) {
            @Override
            protected void dealSuccess(JSONObject object) {
                // The server reply must carry an "acIPs" field holding a JSON array of strings;
                // any other element type fails the String cast.
                JSONArray jsonArray = JSONArray.parseArray(object.getString("acIPs"));
                int acNum = jsonArray.size();
                String[] choices = new String[acNum+3];
                choices[0] = getString(R.string.all_ap)+ "\r\n" +getString(R.string.cautious_select);
                if(acNum > 0) {
                    for (int i = 0; i < acNum; i++) {
                        choices[i + 1] = (String) jsonArray.get(i);
                    }
                }
                choices[acNum+1] = getString(R.string.unknown_ac)+ "\r\n" +getString(R.string.cautious_select);
                choices[acNum+2] = getString(R.string.export_dif_building);

                selectFile(choices);
            }
        };
        task.execute(params.toString());

    }
    /**
     * Index of the choice currently highlighted in the single-choice dialog; it starts at 0 to
     * match the item checked by default.
     */
    private int selectIndex = 0;  //设置默认选中的选项
    /**
     * Shows the export type dialog. The last choice opens the building list, and any other choice
     * is passed as text to preDownloadConfig with type 1.
     */
    protected void selectFile(final String[] acIPs) {
        // Reset on every show so that a choice from an earlier dialog does not carry over;
        // pressing OK without tapping picks item 0, all APs.
        selectIndex = 0;
        // 选择导出类型
        Builder singleChoiceDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.export_type))
                .setSingleChoiceItems(acIPs, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectIndex = which;
                    }
                });
        singleChoiceDialog
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The last slot is always export by building (see
                                // selectDownloadType), so this compares with length - 1 and not
                                // with a fixed number.
                                if (selectIndex == acIPs.length -1) {
                                    JSONObject params = new JSONObject();
                                    params.put("username", username);
                                    params.put("projectName", projectName);

                                    CommonAsyTask task = new CommonAsyTask("wmg/qrcode/existingBuildings", SaoYiSaoWebActivity.this, true) {
                                        @Override
                                        protected void dealSuccess(String response) {
                                            JSONObject result = JSONObject.parseObject(response);
                                            // The reply must hold a "buildings" JSON array of
                                            // strings. With none, a notice is shown and nothing is
                                            // downloaded.
                                            JSONArray jsonArray = JSONArray.parseArray(result.getString("buildings"));
                                            int bNum = jsonArray.size();
                                            if(bNum > 0) {
                                                String[] choices = new String[bNum];
                                                for (int i = 0; i < bNum; i++) {
                                                    choices[i] = (String) jsonArray.get(i);
                                                }
                                                selectBuilding(choices);
                                            } else {
                                                new AlertDialog.Builder(SaoYiSaoWebActivity.this)
                                                        .setTitle(getString(R.string.sorry))
                                                        .setMessage(getString(R.string.no_building_choose)).setPositiveButton(getString(R.string.ok), null).show();
                                            }

                                        }
                                    };
                                    task.execute(params.toString());

                                }else {
                                    preDownloadConfig(acIPs[selectIndex], 1);
                                }

                            }
                        });
        singleChoiceDialog.show();

    }

    // 选择楼栋
    protected void selectBuilding(final String[] choices) {
        if(choices.length > 0) {
            boolean[] checkedItems = new boolean[choices.length];
            for (int i = 0; i < choices.length; i++) {
                checkedItems[i] = false;
            }
            // 选择楼栋,默认全部不选
            AlertDialog.Builder builder = new Builder(this).setTitle(getString(R.string.choose_building))
                    .setMultiChoiceItems(choices, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // The listener keeps checkedItems in sync with the ticks, so the OK
                            // handler reads the final state from this array.
                            checkedItems[which] = isChecked;
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<String> selectChoices = new ArrayList<String>();
                            for (int i = 0; i < checkedItems.length; i++) {
                                if (checkedItems[i]) {
                                    selectChoices.add(choices[i]);
                                }
                            }
                            preDownloadConfig(selectChoices, 0);
                        }
                    });
            builder.show();
        }
    }

    // 按多个楼栋导出配置
    protected void preDownloadConfig(List<String> buildings, int i) {
        // 未选择任何楼栋时不导出
        if (buildings.isEmpty()) {
            return;
        }
        // 下载配置
        JSONObject params = new JSONObject();
        params.put("username", username);
        params.put("projectName", projectName);
        // The list is put in as a JSON array, so the server receives every ticked building in a
        // single request.
        params.put("building", buildings);
        try {
            // The whole JSON text is URL-encoded into one param query value, so characters such as
            // braces, quotes and non-ASCII names survive the query string.
            String param = URLEncoder.encode(params.toString(),"utf-8");
            String urlapconfig = Property.getWifimUrl() + "wmg/qrcode/download/config" + "?param=" + param;

            // indexOf returns -1 when there is no "@", so substring(0) keeps the full name.
            // Example: alice@Campus gives Campus, and Campus alone stays Campus.
            String dir = FILEPATH_TXT +projectName.substring(projectName.indexOf("@") + 1)+"/";
            String filePath = dir + "config-"+ projectName.substring(projectName.indexOf("@") + 1)
                    +"-B-"+buildings.get(0)+"等共"+buildings.size()+"栋.txt";
            // Both the folder and the file must resolve strictly below FILEPATH_TXT. A project or
            // building name with parts like .. that climbs out of it makes the export stop
            // quietly.
            if (!isInsideFolder(FILEPATH_TXT, dir) || !isInsideFolder(FILEPATH_TXT, filePath)) {
                return;
            }
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                // mkdirs also creates any missing parent folders under the external storage root;
                // its result is not checked.
                fileDir.mkdirs();
            }
            resultFilePath = filePath;

            final File file = new File(resultFilePath);
            // An existing file is deleted and downloaded again only after the user agrees; on
            // cancel nothing is written.
            if (file.exists()) {
                new AlertDialog.Builder(SaoYiSaoWebActivity.this)
                        .setTitle(getString(R.string.atten))
                        .setMessage(getString(R.string.local_exist)+ resultFilePath +getString(R.string.cover))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                file.delete();
                                downloadConfig(resultFilePath, urlapconfig);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            } else {
                // 下载配置
                downloadConfig(resultFilePath, urlapconfig);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one config file for a single choice. Type 1 carries the export-type dialog text,
     * where unknown AC sends acip "none" and all APs sends no acip. Any other type sends the text
     * as one building.
     */
    protected void preDownloadConfig(String selectFile, int type) {
        // 下载配置
        JSONObject params = new JSONObject();
        params.put("username", username);
        params.put("projectName", projectName);
        if(type == 1) {
            // The choice text is matched with contains because the all-APs and unknown-AC entries
            // have a warning line added after a line break.
            if (selectFile.contains(getString(R.string.unknown_ac))) {
                params.put("acip", "none");
            } else if(!selectFile.contains(getString(R.string.all_ap))){
                params.put("acip", selectFile);
            }
        } else {
            params.put("building", selectFile);
        }
        try {
            String param = URLEncoder.encode(params.toString(), "utf-8");
            String urlapconfig = Property.getWifimUrl() + "wmg/qrcode/download/config" + "?param=" + param;
            String dir = FILEPATH_TXT + projectName.substring(projectName.indexOf("@") + 1) + "/";
            String filePath;
            if(type == 1) {
                // When acip was left out (the all-APs case) getString returns null, so the file
                // name has no AC part. Otherwise the address, or none, is added after -AC-.
                if (params.getString("acip") == null) {
                    filePath = dir + "config-" + projectName.substring(projectName.indexOf("@") + 1) + ".txt";
                } else {
                    filePath = dir + "config-" + projectName.substring(projectName.indexOf("@") + 1) + "-AC-" + params.getString("acip") + ".txt";
                }
            } else {
                filePath = dir + "config-" + projectName.substring(projectName.indexOf("@") + 1) + "-B-" + params.getString("building") + ".txt";
            }
            // Same containment check as the list form; a path that leaves FILEPATH_TXT stops the
            // export with no message.
            if (!isInsideFolder(FILEPATH_TXT, dir) || !isInsideFolder(FILEPATH_TXT, filePath)) {
                return;
            }
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            resultFilePath = filePath;
            final File file = new File(resultFilePath);
            if (file.exists()) {
                new AlertDialog.Builder(SaoYiSaoWebActivity.this)
                        .setTitle(getString(R.string.atten))
                        .setMessage(getString(R.string.local_exist) + resultFilePath + getString(R.string.cover))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                file.delete();
                                downloadConfig(resultFilePath, urlapconfig);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            } else {
                // 下载配置
                downloadConfig(resultFilePath, urlapconfig);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the main thread, where it was created. It runs the Runnables posted by the
     * JavaScript bridge and turns the download threads' success messages into dialogs.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A download that ends after the screen has closed shows no dialog.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case DOWNCONFIG_SUCCESS:
                    new AlertDialog.Builder(SaoYiSaoWebActivity.this)
                            .setTitle(getString(R.string.export_success))
                            .setMessage(getString(R.string.save_in)+"\""+ getString(R.string.sd) + "/wifim/txt/AP配置/\""+ getString(R.string.file))
                            .setPositiveButton(getString(R.string.share_now),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                           // Shares the path stored when the download began, read
                                           // at the moment the button is pressed.
                                           ShareUtil.shareSingleFile(SaoYiSaoWebActivity.this, resultFilePath);

                                        }
                                    }).setNegativeButton(getString(R.string.not_share), null).show();
                    break;
                case DOWNPLAN_SUCCESS:
                    new AlertDialog.Builder(SaoYiSaoWebActivity.this)
                            .setTitle(getString(R.string.export_success))
                            .setMessage(getString(R.string.save_in)+"\""+getString(R.string.sd)+"/wifim/excel/AP规划/\""+getString(R.string.file))
                            .setPositiveButton(getString(R.string.share_now),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ShareUtil.shareSingleFile(SaoYiSaoWebActivity.this, resultFilePath);
                                        }
                                    }).setNegativeButton(getString(R.string.not_share), null)
                            .show();
            }

        }
    };


    // 下载配置
    protected void downloadConfig(final String newFilename, final String urlapconfig) {
		this.m_pDialog.setTitle(getString(R.string.downloading1));
		this.m_pDialog.setMessage(getString(R.string.export_ap));
        this.m_pDialog.show();
		new Thread() {

			public void run() {
				super.run();
				try {
					URL url = new URL(urlapconfig);
					URLConnection conn = url.openConnection();
					InputStream inputStream = conn.getInputStream();
					// The body is copied in 1024-byte chunks, writing only the len bytes each read
					// returns, until read gives -1 at end of stream.
					byte[] getData = new byte[1024];
					FileOutputStream fos = new FileOutputStream(newFilename);
					int len;
					while ((len = inputStream.read(getData)) != -1) {
						fos.write(getData, 0, len);
					}
					fos.close();
					inputStream.close();
					m_pDialog.dismiss();
                    // The success message is sent only after both streams are closed, so the
                    // shared file is complete when the dialog offers it.
                    mHandler.sendEmptyMessage(DOWNCONFIG_SUCCESS);

				} catch (Exception e) {
					// On any failure, including a bad URL, an HTTP error or a write error, only
					// the spinner is closed; no message is sent, so no success dialog appears.
					m_pDialog.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

    // 下载规划
    protected void downloadPlan(final String newFilename, final String urlplan) {
        this.m_pDialog.setTitle(getString(R.string.downloading1));
        this.m_pDialog.setMessage(getString(R.string.export_plan));
        this.m_pDialog.show();
        new Thread() {

            public void run() {
                super.run();
                try {
                    URL url = new URL(urlplan);
                    URLConnection conn = url.openConnection();
                    InputStream inputStream = conn.getInputStream();
                    byte[] getData = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(newFilename);
                    int len;
                    while ((len = inputStream.read(getData)) != -1) {
                        fos.write(getData, 0, len);
                    }
                    fos.close();
                    inputStream.close();
                    m_pDialog.dismiss();
                    mHandler.sendEmptyMessage(DOWNPLAN_SUCCESS);

                } catch (Exception e) {
                    m_pDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the plan download URL from the "merger" endpoint and a spreadsheet path under
     * FILEPATH_EXL, then starts downloadPlan.
     */
    protected void preDownloadPlan() {
        // 下载规划
        JSONObject params = new JSONObject();
        params.put("username", username);
        params.put("projectName", projectName);
        try {
            String param = URLEncoder.encode(params.toString(), "utf-8");
            String urlplan = Property.getWifimUrl() + "wmg/qrcode/download/merger" + "?param=" + param;
            String dir = FILEPATH_EXL + projectName.substring(projectName.indexOf("@") + 1) + "/";
            Date d = new Date();
            // The name ends in a 14-digit yyyyMMddHHmmss stamp, so files saved at different
            // seconds have distinct names; unlike config exports there is no overwrite prompt.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
            String time = sdf2.format(d);
            String filename = projectName.substring(projectName.indexOf("@") + 1) + "_" + time + ".xls";
            // Checked against FILEPATH_EXL, the plan base, so the project part of the path cannot
            // leave that folder.
            if (!isInsideFolder(FILEPATH_EXL, dir) || !isInsideFolder(FILEPATH_EXL, dir + filename)) {
                return;
            }
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // Set before the download starts so that the DOWNPLAN_SUCCESS dialog shares this
            // spreadsheet.
            resultFilePath = dir + filename;
            //下载规划
            downloadPlan(resultFilePath, urlplan);
            } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when path resolves strictly below base. Both are made canonical, which resolves ..
     * and symbolic links, and given a trailing separator. Example: base /sd/wifim/txt gives
     * /sd/wifim/txt/, so /sd/wifim/txt2/x does not count as inside, and base itself fails the
     * equals test.
     */
    private boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath() + File.separator;
            String target = new File(path).getCanonicalPath() + File.separator;
            return target.startsWith(basePath) && !target.equals(basePath);
        } catch (IOException e) {
            // If a path cannot be resolved the answer is false, which makes every caller abandon
            // the export.
            return false;
        }
    }
}
