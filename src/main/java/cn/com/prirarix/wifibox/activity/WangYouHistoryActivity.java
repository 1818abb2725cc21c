/*
 * Lists saved one-key Wi-Fi test results kept as text files under the external-storage
 * wifim/wy_data directory, and shows them newest first in a swipe list; tapping a row opens
 * WangYouHistoryDetailActivity. refreshList rebuilds the shared mList from the directory whenever
 * the screen resumes or files change. The menu starts three flows: deleting the result and excel
 * files, uploading every result file to a chosen server project, and exporting per-test and
 * summary .xls workbooks and then sharing the summary. Upload and export work runs on plain
 * threads that post message codes to mHandler, which updates the dialogs and the list on the UI
 * thread.
 */
package cn.com.prirarix.wifibox.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterWangYouHistoryList;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.MpTestResult;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.datakeep.UploadedFile;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xyczero.customswipelistview.CustomSwipeListView;
import com.xyczero.customswipelistview.CustomSwipeUndoDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.CellView;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * The list calls back here through RemoveItemCustomSwipeListener, but the removal callback has an
 * empty body. Undo actions from the swipe dialog are wired to the adapter instead.
 */
public class WangYouHistoryActivity extends AppCompatActivity implements CustomSwipeListView.RemoveItemCustomSwipeListener{

	private TextView mTVUploaded;
	/**
	 * Keys of the per-row maps in mList. COMMENT, PATH, DATE and DATE1 double as the Bundle extras
	 * handed to the detail activity.
	 */
	public static final String COMMENT = "COMMENT";
	public static final String SSID = "SSID";
	public static final String DATE = "DATE";
	public static final String DATE1 = "DATE1";
	public static final String PATH = "PATH";
	/**
	 * Holds the raw result file name; the export code matches on it to pair a .txt result with its
	 * .xls.
	 */
	public static final String FILENAME = "fileName";
	public static final String SUMMARY = "SUMMARY";
	/**
	 * Export message codes; they share mHandler with SUCCESS and FAILD, so all four values must
	 * stay distinct.
	 */
	private final int SAVE2EXCEL_ERROR = 4;
	private final int SAVE2EXCEL_SUCCESS = 5;
	/**
	 * Backing data of the adapter, which was given this same instance, so it is cleared and
	 * refilled in place and never reassigned.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Copy of mList taken when an export starts, so the worker threads read a list that
	 * refreshList on the UI thread does not clear underneath them.
	 */
	private List<Map<String, String>> mExportList;
	private AdapterWangYouHistoryList mAdapterWangYouHistoryList;
	private CustomSwipeListView mLV;
	/**
	 * Spinner shown while uploads run; mProgressDialog below is the one shown while workbooks are
	 * generated.
	 */
	private ProgressDialog pDialog;
	private ProgressDialog mProgressDialog;
	/**
	 * Both counters are reset in uploadPrepare and only advanced by mHandler, so they are touched
	 * only on the UI thread.
	 */
	private int mUploadTotal;
	private int mUploaded;
	private String userName;
	private final int SUCCESS = 2;
	private final int FAILD = 3;
	private CustomSwipeUndoDialog mUndoDialog;
	/**
	 * Derived in onCreate as external storage + /wifim/wy_data; every result, excel and upload
	 * path below hangs off it.
	 */
	private File wyDataDir;
	private String wyDataPath;
	private String sharePath;
	private File shareDir;
	private String fileRootPath;
	/**
	 * Built once, when the activity is constructed, from the base URL returned by
	 * Property.getWifimUrl().
	 */
	private final String uploadUrlpre = Property.getWifimUrl() + "wmg/qrcode/uploadwangyou";
	private String TAG = "QQ";
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views and dialogs posted from the upload and export threads.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case SUCCESS:
					// Success and failure both advance the counter, so the dialog closes once
					// every started upload has reported. With 3 files it hides on the third
					// message whatever the outcomes were.
					mUploaded++;
					if (mUploaded >= mUploadTotal) {
						pDialog.hide();
					} else {
						pDialog.setMessage(getString(R.string.uploading) + "(" + mUploaded + "/" + mUploadTotal + "）" + "，"  + getString(R.string.wait2) + "),");
					}

					// After a successful upload the original is copied into both the uploaded
					// directory and the result directory. It is deleted only when both copies
					// match its length, so a failed copy leaves it in wy_data and it stays in the
					// list.
					String orgFileName = msg.getData().getString("orgFileName");
					final File orgFile = new File(orgFileName);
					String uploadedFileName = msg.getData().getString("uploadedFileName");
					if(orgFile.exists()) {
						File uploadedFile = new File(uploadedFileName);
						fileChannelCopy(orgFile, uploadedFile);
					}
					String resultFileName = msg.getData().getString("resultFileName");
					if(orgFile.exists()) {
						File resultFile = new File(resultFileName);
						fileChannelCopy(orgFile, resultFile);
					}
					if(orgFile.exists() && new File(uploadedFileName).length() == orgFile.length()
							&& new File(resultFileName).length() == orgFile.length()) {
						orgFile.delete();
					}
					refreshList();
					// A duration of -1 is Snackbar.LENGTH_SHORT.
					Snackbar.make(mLV, orgFileName + getString(R.string.upload_success), -1).show();
					break;
				case FAILD:
					mUploaded++;
					if (mUploaded >= mUploadTotal) {
						pDialog.hide();
					} else {
						pDialog.setMessage(getString(R.string.uploading) + mUploaded + "/" + mUploadTotal + getString(R.string.wait2));
					}

					String orgFileName1 = msg.getData().getString("orgFileName");
					refreshList();
					Snackbar.make(mLV, orgFileName1  + getString(R.string.upload_fail), -1).show();
					break;
				// A failed export removes the share_excel directory: its direct children first,
				// because File.delete cannot remove a non-empty directory, then the directory
				// itself.
				case SAVE2EXCEL_ERROR:
					File file = new File(wyDataPath + "/share_excel");
					if (file.isDirectory()) {
						File[] childs = file.listFiles();
						for (File f : childs) {
							f.delete();
						}
						file.delete();
					} else {
						file.delete();
					}
					mProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(), getString(R.string.file_op_error), Toast.LENGTH_LONG).show();
					break;
				case SAVE2EXCEL_SUCCESS:
					mProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(), getString(R.string.success), Toast.LENGTH_LONG).show();
					// Asks the framework to rebuild the options menu once the export has finished.
					invalidateOptionsMenu();
					break;

				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wang_you_history);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle(getString(R.string.wait));
		pDialog.setMessage(getString(R.string.please_wait));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);

		// Creating wy_data and its share subdirectory up front matters because File.listFiles
		// returns null for a directory that does not exist, and the list and upload code iterate
		// over that result.
		fileRootPath = Environment.getExternalStorageDirectory() + "/wifim";
		wyDataPath = fileRootPath + "/wy_data";
		wyDataDir = new File(wyDataPath);
		if(!wyDataDir.exists()) {
			wyDataDir.mkdirs();
		}
		sharePath = wyDataPath + "/share";
		shareDir = new File(sharePath);
		if(!shareDir.exists()) {
			shareDir.mkdirs();
		}
		// Not cancelable by back press or outside touch; only the export messages in mHandler or
		// onPause dismiss it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.generating_excel));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mTVUploaded = (TextView) findViewById(R.id.textView_all_uploaded);
		mList = new ArrayList<Map<String, String>>();
		mAdapterWangYouHistoryList = new AdapterWangYouHistoryList(getApplicationContext(), mList);
		mLV = (CustomSwipeListView) findViewById(R.id.listView);
		mLV.setAdapter(mAdapterWangYouHistoryList);
		mLV.setRemoveItemCustomSwipeListener(this);
		// Only left swipes are enabled, with a 100 ms animation; the right-swipe settings are
		// effectively turned off.
		mLV.setSwipeItemLeftEnable(true);
		mLV.setSwipeItemRightEnable(false);
		mLV.setAnimationLeftDuration(100);
		mLV.setAnimationRightDuration(0);
        mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row built by refreshList has a COMMENT, so this value is never null. Rows
				// whose comment equals either of the two legacy labels get a snackbar, and all
				// other rows open the detail screen with their comment, path, date and time.
				String comment = mList.get(position).get("COMMENT");
				if(!(comment.equals("旧版检测结果") || comment.equals("The old version test results"))){
					Bundle bundle = new Bundle();
					bundle.putString(COMMENT, comment);
					bundle.putString(PATH, mList.get(position).get(PATH));
					bundle.putString(DATE, mList.get(position).get(DATE));
					bundle.putString(DATE1, mList.get(position).get(DATE1));
					Intent intent = new Intent(WangYouHistoryActivity.this, WangYouHistoryDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Snackbar.make(view, getString(R.string.old_version_onekeycheck_not_supported), Snackbar.LENGTH_LONG).show();
				}
            }
		});
		// The undo dialog reports its actions to the adapter rather than to this activity.
		mUndoDialog = new CustomSwipeUndoDialog(this);
		mUndoDialog.setUndoActionListener(mAdapterWangYouHistoryList);

		// This local variable hides the field of the same name and holds the same value. It is
		// used to make sure wy_data/excel exists, the folder that the per-test export writes and
		// cleareExcelAll empties.
		String fileRootPath = Environment.getExternalStorageDirectory() + "/wifim";
		String excelFileNamePath = fileRootPath + "/wy_data/excel";
		File fileRootPath2 =  new File(fileRootPath);
		if (!fileRootPath2.exists()) {
			fileRootPath2.mkdirs();
		}
		File excelFileName  = new File(excelFileNamePath);
		if(!excelFileName.exists()) {
			excelFileName.mkdirs();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_onekeycheck_history, menu);
		return true;
	}
	
	/**
	 * Every branch falls through to returning false, including the items handled here.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_clear:
            	AlertDialog.Builder builder=new AlertDialog.Builder(this);   //先得到构造器
        		builder.setTitle(getString(R.string.notify)).setMessage(getString(R.string.sure_to_delete_all))
        		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        			
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				// Text results are deleted before the excel files; each method refreshes
        				// the list afterwards.
        				clearAll();
        				cleareExcelAll();
        			}
        		}).setNegativeButton(getString(R.string.cancel), null).create().show();
                break;
            case R.id.action_upload:
                uploadAll();
                break;
            case android.R.id.home:
				finish();
				break;
            case R.id.action_share:
            	share2Excel();
            	break;
            default:
                break;
        }
        return false;
    }

	/**
	 * Rebuilding the list on every resume picks up files added or removed elsewhere, such as after
	 * returning from the detail or user screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
		refreshList();
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
		// Only the dialog is closed; an export thread that is still running carries on and later
		// posts its message to mHandler.
		mProgressDialog.dismiss();
	}
	
    /**
     * Runs three gates in order: an account must exist (an empty user type or type "3" sends the
     * user to UserActivity), at least one result file must exist, and the user must confirm. After
     * that the server's project list is fetched and the chosen project is passed to uploadPrepare.
     */
    private void uploadAll() {
		OldUserNameData oldUserNameData = new OldUserNameData().readUserName(this.getApplicationContext());
		if (oldUserNameData.getUserType().equals("")
				|| oldUserNameData.getUserType().equals("3")){
			Toast.makeText(getApplicationContext(), getString(R.string.need_account), Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, UserActivity.class);
			startActivity(intent);
			return;
		}
		boolean hasResultFile = false;
		File[] childs = wyDataDir.listFiles();
		for (File f : childs) {
			Log.d(TAG , "file " + f.getName());
			// The dot before txt is unescaped and find() searches anywhere in the name, so any
			// name containing wy_result@ followed later by any character and "txt" counts. The
			// legacy name wy_result.txt is accepted separately.
			Pattern pattern = Pattern.compile("wy_result@(.*?).txt");
			Matcher matcher = pattern.matcher(f.getName());
			if (matcher.find() || f.getName().equals("wy_result.txt")) {
				hasResultFile = true;
				break;
			}
		}
		if(!hasResultFile) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);   //先得到构造器
			builder.setTitle(getString(R.string.remind)).setMessage(getString(R.string.local_upload_done))
			.setPositiveButton(getString(R.string.ok), null).create().show();
			return;
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(this);   //先得到构造器
		builder.setTitle(getString(R.string.all_uploaded1))
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The username is read again when the button is pressed and stored in the field
				// for later reads.
				OldUserNameData oldUserNameData = new OldUserNameData().readUserName(getApplicationContext());
				userName = oldUserNameData.getUsername();
				JSONObject jsonObject =  new JSONObject();
				jsonObject.put("username",userName);
				String params = jsonObject.toString();

				// Posts {"username": ...} to the existingProjects endpoint; dealSuccess receives
				// the response body as a string.
				new CommonAsyTask("wmg/qrcode/existingProjects",WangYouHistoryActivity.this,true){
					@Override
					protected void dealSuccess(String response) {
						JSONObject jsonObject1 = JSONObject.parseObject(response);
						// projects is expected to be a JSON array of strings; a non-string element
						// would fail the cast below.
						JSONArray array = JSONObject.parseArray(jsonObject1.getString("projects"));
						int size = array.size();
						final String[] choices = new String[size];
						if(size > 0) {
							for (int index = 0; index < size; index ++){
								choices[index] = (String)array.get(index);
							}
						}
						final String[] items = new String[size];
						for (int index = 0; index < size; index++) {
							// The label is the text after the first "@"; for example "7@Lobby"
							// shows as "Lobby". Without an "@", indexOf gives -1 and the whole
							// string is shown. The full unshortened string is still what gets
							// uploaded.
							items[index] = choices[index].substring(choices[index].indexOf("@") + 1);
						}
						// The first project is preselected, matching the initial value of
						// selectIndex.
						final int hasChooseIndex = 0;
						if (size > 0) {
							// A one-element array so the anonymous click listener can record the
							// selection while the reference itself stays effectively final.
							final int[] selectIndex = {0};
							new android.app.AlertDialog.Builder(WangYouHistoryActivity.this)
									.setTitle(getString(R.string.choose_project))
									.setSingleChoiceItems(items, hasChooseIndex,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
																	int which) {
													selectIndex[0] = which;

												}
											})
									.setNegativeButton(getString(R.string.cancel), null)
									.setPositiveButton(getString(R.string.ok),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													uploadPrepare(choices[selectIndex[0]]);
												}
									}).show();
						} else {
							// An empty project list means the account has no project to upload
							// into, so only an explanation dialog is shown.
							new AlertDialog.Builder(WangYouHistoryActivity.this).setTitle(getString(R.string.sorry))
									.setMessage(getString(R.string.no_account) + "\r\n" + getString(R.string.qq))
									.setPositiveButton(getString(R.string.ok),null).show();
						}
					}
				}.execute(params);

			}
		}).setNegativeButton(getString(R.string.cancel), null).create().show();
    }

	/**
	 * Collects every result file in wy_data together with its two target copy paths, then starts
	 * one upload thread per file. The counters are set before any thread starts, so the handler
	 * compares against the final total.
	 */
	private void uploadPrepare(final String projectname) {
		String uploadedDirPath = wyDataPath + "/uploaded";
		File uploadedDir = new File(uploadedDirPath);
		if(!uploadedDir.exists()) {
			uploadedDir.mkdirs();
		}
		// The directory that receives the second, renamed copy of each successfully uploaded file.
		final String resultFileNamePRE = FileOperationUtil.getTxtDirectorySpTest(getApplicationContext());
		File resultPathFile = new File(resultFileNamePRE);
		if (!resultPathFile.exists()) {
			resultPathFile.mkdirs();
		}

		mUploadTotal = 0;
		mUploaded = 0;
		File[] childs = wyDataDir.listFiles();
		List<Map<String, String>> uploadedInfos = new ArrayList<Map<String, String>>();
		for (File f : childs) {
			String fileName = f.getName();
			Log.d(TAG , "file " + fileName);
			Pattern pattern = Pattern.compile("wy_result@(.*?).txt");
			Matcher matcher = pattern.matcher(f.getName());
			if (matcher.find() || f.getName().equals("wy_result.txt")) {
				String uploadedName = uploadedDirPath + "/" + fileName.replace("wy_result@", "onekeywy");
				String resultFileName = resultFileNamePRE + "/" + fileName.replace("wy_result@", "单点验收_");
				Log.d(TAG , "orgFileName " + f.getPath() +  "uploadedName " + uploadedName + " resultFileName " +resultFileName);
				Map<String, String > infos = new HashMap<String, String>();
				infos.put("uploadedName", uploadedName);
				infos.put("orgFileName", f.getPath());
				infos.put("resultFileName", resultFileName);
				uploadedInfos.add(infos);
				mUploadTotal++;
			} 
		}
		if (!uploadedInfos.isEmpty()) {
			pDialog.setTitle(getString(R.string.please_wait));
			// The total is fully counted before the dialog text is built, so the message shows the
			// number of files about to be sent.
			pDialog.setMessage(getString(R.string.upload1) + mUploadTotal + getString(R.string.please_wait1));
			pDialog.show();
			// The uploads run on separate threads at the same time, so their completion messages
			// can arrive in any order.
			for (Map<String, String> map : uploadedInfos) {
				uploadToServer(map.get("uploadedName"), map.get("orgFileName"), map.get("resultFileName"), projectname);
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.all_uploaded), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends one file as a multipart/form-data POST on a new thread, with userName and projectname
	 * text parts followed by a file part. It reports exactly one SUCCESS or FAILD message to
	 * mHandler, carrying the three paths the handler needs for copying.
	 */
	private void uploadToServer(final String uploadedName, final String orgFileName, final String resultFileName, final String projectname) {
		
		// Read on the calling thread before the worker starts; the thread only uses the captured
		// final copy.
		OldUserNameData oldUserNameData = new OldUserNameData().readUserName(this.getApplicationContext());
		final String userName = oldUserNameData.getUsername();
		
		new Thread(){
			@Override
			public void run() {
				
				super.run();
				HttpURLConnection con = null;
				DataOutputStream ds = null;
				FileInputStream fStream = null;
				InputStream is = null;
				try {
					URL url = new URL(uploadUrlpre);
					con = (HttpURLConnection) url.openConnection();
					
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setRequestMethod("POST");  
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					// The boundary declared here is the one written before each part below; the
					// final delimiter repeats it with a trailing "--".
					con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "******");
			
					// The filename sent to the server is everything after the last "/" of the
					// local path.
					String fileName = orgFileName.substring(orgFileName.lastIndexOf("/") + 1);
					Log.d(TAG, "filename " + fileName);
					ds = new DataOutputStream(con.getOutputStream());
					// A HashMap, so the order of the two text parts in the body is not fixed.
					Map<String, String> para = new HashMap<String, String>();
					para.put("userName", userName);
					para.put("projectname", projectname);
					StringBuilder sb = new StringBuilder();
		            for (Map.Entry<String, String> entry : para.entrySet()) {
		                sb.append("--")
		                .append("******")
		                .append("\r\n")
		                .append("Content-Disposition: form-data; name=\""
		                        + entry.getKey() + "\"\r\n\r\n");
		                sb.append(entry.getValue());
		                sb.append("\r\n");
		            }
					/** 写文本*/
					byte[] data = sb.toString().getBytes();
					ds.write(data);
					
		            ds.writeBytes("--" + "******" + "\r\n");
					ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"");
					ds.write(fileName.getBytes());
					ds.writeBytes("\""+"\r\n");
					ds.writeBytes("\r\n");
					// The file is streamed in 8 KB chunks; the file part carries no Content-Type
					// header of its own.
					fStream = new FileInputStream(orgFileName);
					byte[] buffer = new byte[8192];
					int length = -1;
					// 读取文件  
					while ((length = fStream.read(buffer)) != -1) {  
						// 将资料写入DataOutputStream中  
						ds.write(buffer, 0, length);
					} 
					fStream.close();
					ds.writeBytes("\r\n");
					ds.writeBytes("--" + "******" + "--"+ "\r\n");

					ds.flush();
					
					is = con.getInputStream();
					InputStreamReader isr = new InputStreamReader(is, "GBK");
					BufferedReader br = new BufferedReader(isr);
					String line = br.readLine();
					
					Message message = new Message();
					if (line != null) {
						JSONObject jsonObject = JSONObject.parseObject(line);
						// getInteger returns an Integer; if status_code is missing, unboxing
						// throws, and the catch below reports FAILD.
						int retCode = jsonObject.getInteger("status_code");
						if (retCode == 0) {
							message.what = SUCCESS;
							new UploadedFile().clearUploadedFile(getApplicationContext(), orgFileName);
						} else {
							message.what = FAILD;
						}

					} else {
						message.what = FAILD;
					}
					Bundle bundle = new Bundle();
					bundle.putString("orgFileName", orgFileName);
					bundle.putString("uploadedFileName", uploadedName);
					bundle.putString("resultFileName", resultFileName);
					message.setData(bundle);
					mHandler.sendMessage(message);
							
					ds.close();
					is.close();
					
				} catch (Exception e) {
					Message message = new Message();
					message.what = FAILD;
					Bundle bundle = new Bundle();
					bundle.putString("orgFileName", orgFileName);
					bundle.putString("uploadedFileName", uploadedName);
					bundle.putString("resultFileName", resultFileName);
					message.setData(bundle);
					mHandler.sendMessage(message);
					e.printStackTrace();
				} finally {
					FileOperationUtil.closeQuietly(fStream);
					FileOperationUtil.closeQuietly(ds);
					FileOperationUtil.closeQuietly(is);
					if (con != null) {
						con.disconnect();
					}
				}
				
			}
		}.start();
	}
	
	/**
	 * Copies the whole source file into the target through FileChannel.transferTo, overwriting the
	 * target. IOExceptions are printed and swallowed, so the caller compares file lengths
	 * afterwards to find out whether the copy worked.
	 */
	public void fileChannelCopy(File s, File t) {    
        FileInputStream fi = null;
		FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {    
        	fi = new FileInputStream(s); 
            fo = new FileOutputStream(t);    
            in = fi.getChannel(); 
            out = fo.getChannel();
            in.transferTo(0, in.size(), out); 
        } catch (IOException e) {    
            e.printStackTrace();    
        } finally {    
        	try {
        		if (fi != null) {
        			fi.close();
        		}
        		if (in != null) {
        			in.close();
        		}
        		if (fo != null) {
        			fo.close();
        		}
        		if (out != null) {
        			out.close();
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }    
    }
	
	/**
	 * The list is emptied first so the screen clears at once. Only wy_result@… text files and the
	 * legacy wy_result.txt are deleted; anything else in wy_data, such as the share, uploaded and
	 * excel subdirectories, is left alone.
	 */
	private void clearAll() {
		mList.clear();
		mAdapterWangYouHistoryList.notifyDataSetChanged();
		
		// listFiles returns null when the directory is missing or cannot be read; that case only
		// shows a toast.
		if(wyDataDir.listFiles() == null){
			Toast.makeText(getApplicationContext(), getString(R.string.nothing_to_clear), Toast.LENGTH_LONG).show();
			return;
		}
		for (File f : wyDataDir.listFiles()){
        	Log.d(TAG , "file " + f.getName());
        	Pattern pattern = Pattern.compile("wy_result@(.*?).txt");
        	Matcher matcher = pattern.matcher(f.getName());
        	if(matcher.find()) {
        		f.delete();
        	} else {
				if (f.getName().equals("wy_result.txt")) {
					f.delete();
				}
			}
        }
		refreshList();
	}

	/**
	 * Does the same as clearAll for the .xls files that the per-test export writes into
	 * wy_data/excel. It refreshes the list even though only excel files were touched.
	 */
	private void cleareExcelAll() {
		mList.clear();
		mAdapterWangYouHistoryList.notifyDataSetChanged();

		String wy_excel = wyDataPath + "/excel";
		File wy_excelFileRoot = new File(wy_excel);
		if(wy_excelFileRoot.listFiles() == null){
			Toast.makeText(getApplicationContext(), getString(R.string.nothing_to_clear), Toast.LENGTH_LONG).show();
			return;
		}
		for (File f : wy_excelFileRoot.listFiles()){
			Log.d(TAG , "file " + f.getName());
			Pattern pattern = Pattern.compile("wy_result@(.*?).xls");
			Matcher matcher = pattern.matcher(f.getName());
			if(matcher.find()) {
				f.delete();
			} else {
				if (f.getName().equals("wy_result.xls")) {
					f.delete();
				}
			}
		}
		refreshList();
	}

	/**
	 * Rebuilds mList from wy_data: each wy_result@… text file becomes a row with its comment,
	 * SSID, date, time, path and summary, and the legacy wy_result.txt becomes a placeholder row.
	 * The rows are then sorted newest first and the empty-state label is toggled.
	 */
	private void refreshList() {
		mList.clear();
		mAdapterWangYouHistoryList.notifyDataSetChanged();
		if(wyDataDir.listFiles() == null) {
			mTVUploaded.setVisibility(View.VISIBLE);
			return;
		}
		File[] childs = wyDataDir.listFiles();
		for (File f : childs) {
			Log.d(TAG , "file " + f.getName());
			String regEx = "wy_result@(.*?).txt";
			Pattern pattern = Pattern.compile(regEx);
			Matcher m = pattern.matcher(f.getName());
			if (m.find()) {
				// The captured text between "@" and the extension is the timestamp. It is later
				// split on one space into a date part and a time part, for example "X 10-30-05"
				// gives DATE "X" and DATE1 "10:30:05".
				String date = m.group(1);
				Log.d(TAG , "date " + date);
				Map<String, String> map = new HashMap<String, String>();
				map.put(FILENAME, f.getName());
				StringBuilder fileContent = new StringBuilder(); 
				try {  
					// The whole file is read in one call sized by available() and decoded as
					// UTF-8. Any exception in this try block skips mList.add, so an unreadable or
					// malformed file simply has no row.
					FileInputStream fis = new FileInputStream(f);
					byte[] contents = new byte[fis.available()];
					fis.read(contents);
					fileContent.append(new String(contents, "UTF-8"));
					fis.close();
					// The comment is everything from the remark marker to the end of the file,
					// with the marker text and every CRLF removed. A file without the marker for
					// the current language is shown as uncommented.
					int markIndex = fileContent.toString().indexOf(getString(R.string.remark));
					int markStrLen = fileContent.toString().length();
					String comment;
					if(LanguageUtil.isZh(this)){
						if (fileContent.toString().indexOf("【备注】") != -1) {
							comment = fileContent.toString().substring(markIndex, markStrLen)
									.replace("【备注】", "").replaceAll("\r\n" , "");
						} else {
							comment = getString(R.string.uncommented);
						}
					} else {
						if (fileContent.toString().indexOf("【Remarks】") != -1) {
							comment = fileContent.toString().substring(markIndex, markStrLen)
									.replace("【Remarks】", "").replaceAll("\r\n" , "");
						} else {
							comment = getString(R.string.uncommented);
						}
					}
					String testGroup;
					// The pattern takes the marker, a CRLF and the rest of the next line, because
					// "." stops at line terminators. Splitting on CRLF then leaves the SSID as the
					// second piece. If nothing follows the break, split drops the trailing empty
					// string, the length is 1, and the whole match is kept.
					if (fileContent.toString().indexOf("当前测试的SSID：") != -1 ||
							fileContent.toString().indexOf("The current test SSID:") != -1 ) {
						Pattern ssidPattern;
						if (LanguageUtil.isZh(this)) {
							ssidPattern = Pattern.compile("当前测试的SSID：\r\n.*");
						} else {
							ssidPattern = Pattern.compile("The current test SSID:\r\n.*");
						}
						Matcher ssidMatcher = ssidPattern.matcher(fileContent.toString());
						if (ssidMatcher.find()) {
							testGroup = ssidMatcher.group(0);
							Log.d(TAG ,"ssid " + testGroup + "/" +ssidMatcher.group().length());
							String[] groups = testGroup.split("\r\n");
							if (groups.length == 2) {
								testGroup = groups[1];
							}
							Log.d(TAG ,"ssid " + testGroup + "/" +ssidMatcher.group().length());
						} else {
							testGroup = "";
						}
					} else {
						testGroup = "";
					}
					map.put(COMMENT, comment);
					map.put(SSID, testGroup);
					String[] dateStr = date.split(" ");
					// A timestamp without exactly one space gets the unknown-date label and an
					// empty time.
					if (dateStr.length == 2) {
						map.put(DATE, dateStr[0]);
						map.put(DATE1, dateStr[1].replaceAll("-", ":"));
					} else {
						map.put(DATE, getString(R.string.unknown_date));
						map.put(DATE1, "");
					}
					map.put(PATH, f.getPath());
					// Stays unknown unless the total section below parses.
					map.put(SUMMARY, getString(R.string.unknown));
					if(LanguageUtil.isZh(this)) {
						// The section runs from the total marker to the remark marker if the
						// remark comes after it, otherwise to the end of the file. Inside it, the
						// excellent-rate line "a/b" decides the label: 8/10 gives 0.8, which is
						// compared against OK_STANDARD. With a zero denominator, 5/0 becomes
						// Infinity and counts as excellent, while 0/0 becomes NaN and counts as
						// qualified. Text that is not a number throws and drops the row.
						int sumIndex = fileContent.toString().indexOf("【合计】");
						if (sumIndex != -1) {
							//judge if exists 【备注】
							int markIndex1 = fileContent.toString().indexOf("【备注】");
							int markStrLen1;
							if (markIndex1 >= 0 && markIndex1 >= sumIndex) {
								markStrLen1 = markIndex1;
							} else {
								markStrLen1 = fileContent.toString().length();
							}
							String excellRate = fileContent.toString().substring(sumIndex, markStrLen1);
							Matcher m1 = Pattern.compile("【合计】[\\r][\\n]" + "优秀率："+ "(.*?)" + "/" + "(.*?)" + "[\\r][\\n]").matcher(excellRate);
							if (m1.find()) {
								Log.d(TAG, "group " + m1.group() + " 1 " + m1.group(1) + " 2 " + m1.group(2));
								if (Float.parseFloat(m1.group(1))/Float.parseFloat(m1.group(2)) >
										WangYouHistoryDetailActivity.OK_STANDARD) {
									map.put(SUMMARY, getString(R.string.excellent));
								} else {
									map.put(SUMMARY, getString(R.string.qualified));
								}
							}
						}
					} else {
						// English-locale version of the same total-section parse, using the
						// English markers.
						int sumIndex = fileContent.toString().indexOf("【total】");
						if (sumIndex != -1) {
							//judge if exists 【Remarks】
							int markIndex1 = fileContent.toString().indexOf("【Remarks】");
							int markStrLen1;
							if (markIndex1 >= 0 && markIndex1 >= sumIndex) {
								markStrLen1 = markIndex1;
							} else {
								markStrLen1 = fileContent.toString().length();
							}
							String excellRate = fileContent.toString().substring(sumIndex, markStrLen1);
							Matcher m1 = Pattern.compile("【total】[\\r][\\n]" + "excellent rate:"+ "(.*?)" + "/" + "(.*?)" + "[\\r][\\n]").matcher(excellRate);
							if (m1.find()) {
								Log.d(TAG, "group " + m1.group() + " 1 " + m1.group(1) + " 2 " + m1.group(2));
								if (Float.parseFloat(m1.group(1))/Float.parseFloat(m1.group(2)) >
										WangYouHistoryDetailActivity.OK_STANDARD) {
									map.put(SUMMARY, getString(R.string.excellent));
								} else {
									map.put(SUMMARY, getString(R.string.qualified));
								}
							}
						}
					}

					mList.add(map);
				} catch (Exception e) {  
					e.printStackTrace();  
				}
			} else if (f.getName().equals("wy_result.txt")) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(COMMENT, getString(R.string.old_version_onekeycheck));
				map.put(SSID, "");
				map.put(DATE, getString(R.string.unknown_date));
				map.put(PATH, f.getPath());
				mList.add(map);
			}
		}
		// Rows are ordered by DATE followed by DATE1, compared as plain strings in reverse, so a
		// lexically larger timestamp comes first; on the same date, "10:30:05" sorts before
		// "09:00:00".
		Collections.sort(mList, new SortByCreate());
		mAdapterWangYouHistoryList.notifyDataSetChanged();
		if(mList.isEmpty()) {
			mTVUploaded.setVisibility(View.VISIBLE);
		} else {
			mTVUploaded.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRemoveItemListener(int position) {
	}

	/**
	 * A raw Comparator whose arguments are cast to the row maps that mList holds.
	 */
	private class SortByCreate implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			String str1 = ((Map<String, String>)lhs).get(DATE) + ((Map<String, String>)lhs).get(DATE1);
			String str2 = ((Map<String, String>)rhs).get(DATE) + ((Map<String, String>)rhs).get(DATE1);
			return str2.compareTo(str1);
		}
	}

	/**
	 * Shows the spinner and takes a shallow copy of mList, so the list is a snapshot while the
	 * maps in it are shared. The check thread then writes any missing per-test workbook before it
	 * builds the summary.
	 */
	private void share2Excel() {
		mProgressDialog.show();
		mExportList = new ArrayList<Map<String, String>>(mList);
		checkSingalExcelOk();
	}

	/**
	 * Builds one summary workbook in wy_data/share_excel using the same two-row header as the
	 * per-test files. Each exported row that has a matching per-test .xls becomes one data row,
	 * and the finished file is shared. Success or any failure is reported to mHandler.
	 */
	private void save2SummaryExcel() {
		final File excelFileNamePath = new File(wyDataPath + "/excel");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String fileRootPath = Environment.getExternalStorageDirectory() + "/wifim";
				String shareFileName = fileRootPath + "/wy_data/share_excel";
				File fileRootPath2 =  new File(fileRootPath);
				if (!fileRootPath2.exists()) {
					fileRootPath2.mkdirs();
				}
				File shareFileFile  = new File(shareFileName);
				if(!shareFileFile.exists()) {
					shareFileFile.mkdirs();
				}
				String savePath = shareFileName + "/wy_result@" + CommonUtil.getFormatDate() + ".xls";
				File filedir = new File(savePath);
				ArrayList<String> template = new ArrayList<>();
				// ListInit returns 35 labels: indices 0–28 head the data columns and 29–34 are the
				// group titles above them.
				ArrayList<String> nameList = ListInit(template);

				try{
					WritableWorkbook book = Workbook.createWorkbook(filedir);

					WritableSheet sheet = book.createSheet(getString(R.string.wangyou_result), 0);

					WritableFont formatFont = new WritableFont(WritableFont.ARIAL, 11, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
					WritableCellFormat formatCellTitle = new WritableCellFormat(formatFont);
					formatCellTitle.setBackground(Colour.LIGHT_ORANGE);
					formatCellTitle.setAlignment(Alignment.CENTRE);
					formatCellTitle.setVerticalAlignment(VerticalAlignment.CENTRE);

					formatCellTitle.setBorder(Border.ALL,BorderLineStyle.THIN,Colour.BLACK);

					WritableCellFormat formatCellNormal = new WritableCellFormat();
					formatCellNormal.setAlignment(Alignment.CENTRE);
					formatCellNormal.setVerticalAlignment(VerticalAlignment.CENTRE);

					CellView cellView = new CellView();
					cellView.setFormat(formatCellNormal);
					// This height is applied first and then replaced by the 1600 set after each
					// row is filled.
					int height = 500;
					cellView.setSize(height);

					// Columns 0–7 each have one title merged over header rows 0 and 1. Columns
					// 8–28 have their titles on row 1, under six group titles on row 0 that span
					// 8–10, 11–16, 17–18, 19–21, 22–25 and 26–28, together covering all 21
					// columns.
					for(int i = 0; i < 8; i ++){
						sheet.setColumnView(i, 18);
						Label label = new Label(i, 0, nameList.get(i));
						label.setCellFormat(formatCellTitle);
						sheet.addCell(label);
						sheet.mergeCells(i, 0, i, 1);
					}
					for(int i = 8; i < 29; i ++){
						sheet.setColumnView(i, 18);
						Label label = new Label(i, 1, nameList.get(i));
						label.setCellFormat(formatCellTitle);
						sheet.addCell(label);
					}
					List<Label> labels = new ArrayList<>();
					labels.add(new Label(8, 0, nameList.get(29)));
					labels.add(new Label(11, 0, nameList.get(30)));
					labels.add(new Label(17, 0, nameList.get(31)));
					labels.add(new Label(19, 0, nameList.get(32)));
					labels.add(new Label(22, 0, nameList.get(33)));
					labels.add(new Label(26, 0, nameList.get(34)));
					for(int i = 0; i < 6; i ++){
						labels.get(i).setCellFormat(formatCellTitle);
						sheet.addCell(labels.get(i));
					}
					sheet.mergeCells(8, 0, 10, 0);
					sheet.mergeCells(11, 0, 16, 0);
					sheet.mergeCells(17, 0, 18, 0);
					sheet.mergeCells(19, 0, 21, 0);
					sheet.mergeCells(22, 0, 25, 0);
					sheet.mergeCells(26, 0, 28, 0);
					// Data starts below the two header rows, and row only advances when a matching
					// workbook was found, so skipped entries leave no blank lines.
					int row = 2;
					for (int i = 0 ;i < mExportList.size(); i++) {
						String fileName = mExportList.get(i).get(FILENAME);
						Pattern pattern = Pattern.compile("wy_result@(.*?).txt");
						Matcher matcher = pattern.matcher(fileName == null ? "" : fileName);
						String date = "";
						if(matcher.find()) {
							date = matcher.group(1);
						}
						if(!TextUtils.isEmpty(date)) {
							String regEx1 = "wy_result@(.*?).xls";
							Pattern pattern1 = Pattern.compile(regEx1);
							for (File f2 : excelFileNamePath.listFiles()) {
								Matcher m1 = pattern1.matcher(f2.getName());
								if (m1.find()) {
									String date1 = m1.group(1);
									if (!TextUtils.isEmpty(date1) && date1.equals(date)) {
										Log.e(TAG, "i= " + "file.getName() " + i + " : " + f2.getName());
										FileInputStream is = new FileInputStream(f2);
										Workbook wb1 = Workbook.getWorkbook(is);
										Sheet sheet1 = wb1.getSheet(0);
										sheet.setRowView(row, cellView);
										// Column 0 gets the row's comment; columns 1–28 are copied
										// from row 2 of the per-test sheet, which is the single
										// data row save2SingalExcel writes.
										sheet.addCell(new Label(0, row, mExportList.get(i).get(COMMENT), formatCellNormal));

										for (int j = 1; j < 29; j++) {
											sheet.addCell(new Label(j, row, sheet1.getCell(j, 2).getContents(), formatCellNormal));
										}
										wb1.close();
										is.close();
										sheet.setRowView(row, 1600, false);
										row++;
										break;
									}
								}
							}
						}
					}
					// The workbook must be written and closed before sharing so the shared file is
					// complete. The share call is made from this worker thread.
					book.write();
					book.close();
					ShareUtil.shareSingleFile(WangYouHistoryActivity.this, savePath);
					mHandler.sendEmptyMessage(SAVE2EXCEL_SUCCESS);
				}catch(IOException e){
					mHandler.sendEmptyMessage(SAVE2EXCEL_ERROR);
					e.printStackTrace();
				}catch(WriteException e){
					mHandler.sendEmptyMessage(SAVE2EXCEL_ERROR);
					e.printStackTrace();
				}catch (Exception e) {
					mHandler.sendEmptyMessage(SAVE2EXCEL_ERROR);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Works on one background thread. For each exported row that has no .xls with the same
	 * timestamp in wy_data/excel, it writes one synchronously, and only then starts the summary.
	 * This ordering makes all per-test workbooks exist before save2SummaryExcel copies rows from
	 * them.
	 */
	private void checkSingalExcelOk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File excelFileNamePath = new File(wyDataPath + "/excel");
				for (int i = 0 ;i < mExportList.size(); i++) {
					String fileName = mExportList.get(i).get(FILENAME);
					Pattern pattern = Pattern.compile("wy_result@(.*?).txt");
					Matcher matcher = pattern.matcher(fileName == null ? "" : fileName);
					String date = "";
					boolean flag = false;
					if(matcher.find()) {
						date = matcher.group(1);
					}
					if(!TextUtils.isEmpty(date)) {
						String regEx1 = "wy_result@(.*?).xls";
						Pattern pattern1 = Pattern.compile(regEx1);
						for (File f2 : excelFileNamePath.listFiles()) {
							Matcher m1 = pattern1.matcher(f2.getName());
							if (m1.find()) {
								String date1 = m1.group(1);
								if (!TextUtils.isEmpty(date1) && date1.equals(date)) {
									flag = true;
									Log.e(TAG, f2.getName() + " OK");
									break;
								}
							}
						}
						if (!flag) {
							save2SingalExcel(i, date);
						}
					}
				}
				save2SummaryExcel();
			}
		}).start();
	}

	/**
	 * Finds the text file named in row i, parses it into an MpTestResult and writes
	 * wy_data/excel/wy_result@<date>.xls. The workbook has the same header layout as the summary
	 * and a single data row at row 2, which the summary later copies. If the name matches no file,
	 * nothing is written.
	 */
	private void save2SingalExcel(int i, String date) {
		String fileName = mExportList.get(i).get(FILENAME);
		File[] childs = new File(wyDataPath).listFiles();
		for (File f1 : childs) {
			if (f1.getName().equals(fileName)) {
				BufferedReader bufferedReader = null;
				StringBuilder stringBuilder = new StringBuilder();
				try {
					bufferedReader = new BufferedReader(new FileReader(f1));
					String str;
					// readLine strips the CR and LF, and each line is rejoined with "\n" alone.
					// That is why the patterns in parse2TestClass use "\n" while refreshList,
					// which reads the raw bytes, uses "\r\n".
					while ((str = bufferedReader.readLine()) != null) {
						stringBuilder.append(str + "\n");
					}
					// A read failure is only printed; parsing then works on whatever was read so
					// far.
					bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				MpTestResult mpTestResult = parse2TestClass(stringBuilder);
				String fileRootPath = Environment.getExternalStorageDirectory() + "/wifim";
				String excelFileNamePath = fileRootPath + "/wy_data/excel";
				String excelFileName = excelFileNamePath + "/wy_result@" + date + ".xls";
				File filedir = new File(excelFileName);
				ArrayList<String> template = new ArrayList<>();
				ArrayList<String> nameList = ListInit(template);
				try{
					WritableWorkbook book = Workbook.createWorkbook(filedir);
					WritableSheet sheet = book.createSheet(getString(R.string.wangyou_result), 0);

					WritableFont formatFont = new WritableFont(WritableFont.ARIAL, 11, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
					WritableCellFormat formatCellTitle = new WritableCellFormat(formatFont);
					formatCellTitle.setBackground(Colour.LIGHT_ORANGE);
					formatCellTitle.setAlignment(Alignment.CENTRE);
					formatCellTitle.setVerticalAlignment(VerticalAlignment.CENTRE);
					formatCellTitle.setBorder(Border.ALL,BorderLineStyle.THIN,Colour.BLACK);

					WritableCellFormat formatCellNormal = new WritableCellFormat();
					formatCellNormal.setAlignment(Alignment.CENTRE);
					formatCellNormal.setVerticalAlignment(VerticalAlignment.CENTRE);

					CellView cellView = new CellView();
					cellView.setFormat(formatCellNormal);
					int height = 500;
					cellView.setSize(height);

					for(int col = 0; col < 8; col ++){
						sheet.setColumnView(col, 18);
						Label label = new Label(col, 0, nameList.get(col));
						label.setCellFormat(formatCellTitle);
						sheet.addCell(label);
						sheet.mergeCells(col, 0, col, 1);
					}
					for(int col = 8; col < 29; col ++){
						sheet.setColumnView(col, 18);
						Label label = new Label(col, 1, nameList.get(col));
						label.setCellFormat(formatCellTitle);
						sheet.addCell(label);
					}
					List<Label> labels = new ArrayList<>();

					labels.add(new Label(8, 0, nameList.get(29)));
					labels.add(new Label(11, 0, nameList.get(30)));
					labels.add(new Label(17, 0, nameList.get(31)));
					labels.add(new Label(19, 0, nameList.get(32)));
					labels.add(new Label(22, 0, nameList.get(33)));
					labels.add(new Label(26, 0, nameList.get(34)));
					for(int col = 0; col < 6; col ++){
						labels.get(col).setCellFormat(formatCellTitle);
						sheet.addCell(labels.get(col));
					}

					sheet.mergeCells(8, 0, 10, 0);
					sheet.mergeCells(11, 0, 16, 0);
					sheet.mergeCells(17, 0, 18, 0);
					sheet.mergeCells(19, 0, 21, 0);
					sheet.mergeCells(22, 0, 25, 0);
					sheet.mergeCells(26, 0, 28, 0);

					int row = 2;
					sheet.setRowView(row, cellView);
					// Column order must line up with indices 0–28 of ListInit. A field that the
					// parser left unset is passed to the Label as whatever MpTestResult returns
					// for it.
					sheet.addCell(new Label(0, row,mpTestResult.getSerialNum(), formatCellNormal));
					sheet.addCell(new Label(1, row,mpTestResult.getBssid(), formatCellNormal));
					sheet.addCell(new Label(2, row,mpTestResult.getSsid(), formatCellNormal));
					sheet.addCell(new Label(3, row,mpTestResult.getAp_manufacturer(), formatCellNormal));
					sheet.addCell(new Label(4, row,mpTestResult.getTerminal_type(), formatCellNormal));
					sheet.addCell(new Label(5, row,mpTestResult.getTerminal_MAC(), formatCellNormal));
					sheet.addCell(new Label(6, row,mpTestResult.getTest_date(), formatCellNormal));
					sheet.addCell(new Label(7, row,mpTestResult.getFinal_result(), formatCellNormal));
					sheet.addCell(new Label(8, row,mpTestResult.getRssid_ave(), formatCellNormal));
					sheet.addCell(new Label(9, row,mpTestResult.getRssid_standard(), formatCellNormal));
					sheet.addCell(new Label(10, row,mpTestResult.getRssid_result(), formatCellNormal));
					sheet.addCell(new Label(11, row,mpTestResult.getPing_net_addr(), formatCellNormal));
					sheet.addCell(new Label(12, row,mpTestResult.getPing_ave(), formatCellNormal));
					sheet.addCell(new Label(13, row,mpTestResult.getPing_loss(), formatCellNormal));
					sheet.addCell(new Label(14, row,mpTestResult.getPing_max(), formatCellNormal));
					sheet.addCell(new Label(15, row,mpTestResult.getPing_min(), formatCellNormal));
					sheet.addCell(new Label(16, row,mpTestResult.getPing_result(), formatCellNormal));
					sheet.addCell(new Label(17, row,mpTestResult.getTongpin_num(), formatCellNormal));
					sheet.addCell(new Label(18, row,mpTestResult.getTongpin_result(), formatCellNormal));
					sheet.addCell(new Label(19, row,mpTestResult.getHttp_visit_net(), formatCellNormal));
					sheet.addCell(new Label(20, row,mpTestResult.getHttp_time_consume(), formatCellNormal));
					sheet.addCell(new Label(21, row,mpTestResult.getHttp_result(), formatCellNormal));
					sheet.addCell(new Label(22, row,mpTestResult.getAssociated_bssid(), formatCellNormal));
					sheet.addCell(new Label(23, row,mpTestResult.getAssociated_ave_time(), formatCellNormal));
					sheet.addCell(new Label(24, row,mpTestResult.getAssociated_timeout(), formatCellNormal));
					sheet.addCell(new Label(25, row,mpTestResult.getAssociated_result(), formatCellNormal));
					sheet.addCell(new Label(26, row,mpTestResult.getUpload_ave(), formatCellNormal));
					sheet.addCell(new Label(27, row,mpTestResult.getDownload_ave(), formatCellNormal));
					sheet.addCell(new Label(28, row,mpTestResult.getThroughput_result(), formatCellNormal));
					sheet.setRowView(row, 1600, false);
					book.write();
					book.close();
				}catch(IOException e){
					e.printStackTrace();
				}catch(WriteException e){
					e.printStackTrace();
				}
				break;
			}
		}
	}


	/**
	 * Fills an MpTestResult by running one regex per field over the "\n"-joined text. Each pattern
	 * is built from a localized label resource followed by a captured value, and fields whose
	 * pattern does not match stay unset. The exceptions are the terminal type, which falls back to
	 * Build.MODEL, and the associated BSSID, timeout count and association result, which are
	 * always set.
	 */
	private MpTestResult parse2TestClass(StringBuilder strbuilder) {
		MpTestResult mpTestResult = new MpTestResult();
		String contentInfo = strbuilder.toString();

		// Collects distinct BSSIDs as a "/"-delimited list that starts and ends with "/". The
		// containment check on "/value/" keeps duplicates out: main BSSID A followed by associated
		// B and A gives "/A/B/".
		String assBSSID = "/";
		// The serial number column takes the whole line that follows the remark label.
		Matcher serialNumberM = Pattern.compile(getString(R.string.remark) + "\n" + "(.*?)" + "\n").matcher(contentInfo);

		if(serialNumberM.find()) {
			mpTestResult.setSerialNum(serialNumberM.group(1));
		}
		//厂商
		Matcher vendorM = Pattern.compile(getString(R.string.bssid) + "(\\S{1,2}:\\S{1,2}:\\S{1,2}:\\S{1,2}:\\S{1,2}:\\S{1,2})").matcher(contentInfo);
		if (vendorM.find()){
				mpTestResult.setAp_manufacturer(OUILookup.getInstance().ouiLookup(getApplicationContext(), vendorM.group(1), false));
		}
		//BSSID
		Matcher bssidM = Pattern.compile(getString(R.string.bssid)+ "(.*?)" + "\n").matcher(contentInfo);
		if (bssidM.find()){
			mpTestResult.setBssid(bssidM.group(1));
			if (!assBSSID.contains("/" + bssidM.group(1) + "/")) {
				assBSSID = assBSSID + bssidM.group(1) + "/";
			}
		}
		//SSID
		Matcher ssidM =  Pattern.compile(getString(R.string.test_SSID) + "\n" + "(.*?)" + "\n").matcher(contentInfo);
		if (ssidM.find()){
			mpTestResult.setSsid(ssidM.group(1));
		}
		//终端类型
		Matcher terminalTypeM = Pattern.compile(getString(R.string.device_type2) + "(.*?)" + "\n").matcher(contentInfo);
		if (terminalTypeM.find()){
			mpTestResult.setTerminal_type(terminalTypeM.group(1));

		} else {
			mpTestResult.setTerminal_type(Build.MODEL);
		}
		//终端MAC
		Matcher terminalMacM = Pattern.compile(getString(R.string.terminal_MAC) + "(.*?)" + "\n").matcher(contentInfo);
		if (terminalMacM.find()){
			mpTestResult.setTerminal_MAC(terminalMacM.group(1));
		}
		//测试时间
		Matcher testTimeM = Pattern.compile(getString(R.string.acception_time) + "(.*?)" + "\n").matcher(contentInfo);
		if (testTimeM.find()){
			// The stored time is parsed with the pattern yyyyMMddHHmmss and shown in the device
			// locale's medium date-time format.
			Date resultDate = CommonUtil.str2Date(testTimeM.group(1), "yyyyMMddHHmmss");
			DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			mpTestResult.setTest_date(dateTimeInstance.format(resultDate));
		}
		//最终结果
		Matcher finalResultM = Pattern.compile(getString(R.string.total1) + "\n" + getString(R.string.excell_rate) + "(.*?)" + "/" + "(.*?)" + "\n").matcher(contentInfo);
		if (finalResultM.find()){
			  if( Float.valueOf(finalResultM.group(1))/Float.valueOf(finalResultM.group(2)) > WangYouHistoryDetailActivity.OK_STANDARD) {
				  mpTestResult.setFinal_result(getString(R.string.pass));
			  } else {
				  mpTestResult.setFinal_result(getString(R.string.failed));
			  }
		}
		//RSSID 均值：
		Matcher averageRssidM =  Pattern.compile(getString(R.string.signal_strength2) +  "(.*?)" + "dBm").matcher(contentInfo);
		//信号强度
		int num = 0, total = 0;
		while (averageRssidM.find()) {
			num++;
			total += Integer.parseInt(averageRssidM.group(1));
		}
		if (num > 0) {
			mpTestResult.setRssid_ave(String.valueOf(total / num));
		}
		//RSSID 测试结果
		Matcher RssiResultM = Pattern.compile(getString(R.string.colon) + "(.*?)" + "\n" + ".*?" + getString(R.string.signal_test_over)).matcher(contentInfo);
		if (RssiResultM.find()){
			mpTestResult.setRssid_result(RssiResultM.group(1));
		}

		//PING 目标地址
		Matcher pingAddressM =  Pattern.compile(getString(R.string.gateway_add) + "(.*?)" + "\n").matcher(contentInfo);
		if (pingAddressM.find()){
			mpTestResult.setPing_net_addr(pingAddressM.group(1));
			//丢包率
		}
		Matcher lostPackageM = Pattern.compile(getString(R.string.lose_percent) + "(.*?)" + "\n").matcher(contentInfo);
		if (lostPackageM.find()){
			mpTestResult.setPing_loss(lostPackageM.group(1));
		}

		//最短
		Matcher shortestM =  Pattern.compile(getString(R.string.shorstest) + "(.*?)" + "ms").matcher(contentInfo);
		if (shortestM.find()){
			mpTestResult.setPing_min(shortestM.group(1));
			//最长
		}
		Matcher longestM = Pattern.compile(getString(R.string.longest) + "(.*?)" + "ms").matcher(contentInfo);
		if (longestM.find()){
			mpTestResult.setPing_max(longestM.group(1));
			//平均
		}
		Matcher averageM =  Pattern.compile(getString(R.string.ave) + "(.*?)" + "ms").matcher(contentInfo);
		if (averageM.find()){
			mpTestResult.setPing_ave(averageM.group(1));
			//PING 测试结果
		}
		Matcher pingResultM = Pattern.compile(getString(R.string.colon) + "(.*?)" + "\n" + ".*?" + getString(R.string.ping_over)).matcher(contentInfo);
		if (pingResultM.find()){
			mpTestResult.setPing_result(pingResultM.group(1));
		}
		Matcher tnpmNumM = Pattern.compile(getString(R.string.same_ap_num) + "(.*?)" + "\n").matcher(contentInfo);
		if (tnpmNumM.find()){
				mpTestResult.setTongpin_num(tnpmNumM.group(1));
		}

		Matcher tnpmResultM = Pattern.compile(getString(R.string.colon) + "(.*?)" + "\n" + ".*?" + getString(R.string.same_ap_over)).matcher(contentInfo);
		if (tnpmResultM.find()){
			mpTestResult.setTongpin_result(tnpmResultM.group(1));
		}

		Matcher httpVisitNetM = Pattern.compile(getString(R.string.visit_net) + "(.*?)" + "\n").matcher(contentInfo);
		if (httpVisitNetM.find()){
			mpTestResult.setHttp_visit_net(httpVisitNetM.group(1));
		}

		Matcher httpTimeConsumeM = Pattern.compile(getString(R.string.net_download_time) + "(.*?)ms").matcher(contentInfo);
		if (httpTimeConsumeM.find()){
			mpTestResult.setHttp_time_consume(httpTimeConsumeM.group(1));

		}

		Matcher httpResultM = Pattern.compile(getString(R.string.colon) + "(.*?)" + "\n" + ".*?" + getString(R.string.http_over)).matcher(contentInfo);
		if (httpResultM.find()){
			mpTestResult.setHttp_result(httpResultM.group(1));
		}

		// All associated-BSSID lines are scanned, each new value being appended to the list
		// started by the main BSSID.
		Matcher assBssidM = Pattern.compile(getString(R.string.associated_BSSID) + "(.*?)" + "\n").matcher(contentInfo);
		while (assBssidM.find()){
			if (!assBSSID.contains("/" + assBssidM.group(1) + "/")) {
				assBSSID = assBSSID + assBssidM.group(1) + "/";
			}
		}
		mpTestResult.setAssociated_bssid(assBSSID);
		//切换耗时
		Matcher assTimeM = Pattern.compile(getString(R.string.associate_time1) + "(.*?)ms").matcher(contentInfo);
		int assTotal = 0;
		int assNum = 0;
		while (assTimeM.find()){
			assTotal = assTotal + Integer.parseInt(assTimeM.group(1));
			assNum ++;
		}
		if (assNum > 0) {
			mpTestResult.setAssociated_ave_time(String.valueOf(assTotal / assNum));
		}

		// Timeouts are counted as occurrences of the label text; the label is used as a regex, so
		// any metacharacters in it take effect. The association passes when successes / (successes
		// + timeouts) exceeds OK_STANDARD, for example 9 / (9 + 1) = 0.9. With neither present the
		// result is failed.
		Matcher assTimeoutM = Pattern.compile("(" + getString(R.string.correlation_excell_max) + ")").matcher(contentInfo);
		int timeoutNum = 0;
		while (assTimeoutM.find()){
			timeoutNum ++;
		}

		mpTestResult.setAssociated_timeout(String.valueOf(timeoutNum));
		if (assNum + timeoutNum > 0) {
			if ((float) assNum / (assNum + timeoutNum) > WangYouHistoryDetailActivity.OK_STANDARD) {
				mpTestResult.setAssociated_result(getString(R.string.pass));
			} else {
				mpTestResult.setAssociated_result(getString(R.string.failed));
			}
		} else {
			mpTestResult.setAssociated_result(getString(R.string.failed));
		}
		Matcher uploadAveM = Pattern.compile(getString(R.string.upload_speed) + "(.*?)Mbps").matcher(contentInfo);
		int uploadnum = 0;
		double uploadNum = 0;
		while (uploadAveM.find()){
			uploadnum ++;
			uploadNum = uploadNum + Double.parseDouble(uploadAveM.group(1));
		}
		if (uploadnum > 0) {
			// The mean is rounded to two decimals with US symbols, so a "." separator survives
			// Double.parseDouble in any locale. Parsing back drops trailing zeros: 12.5 formats as
			// "12.50" and is stored as "12.5Mbps". DecimalFormat rounds half-even by default.
			DecimalFormat df = new DecimalFormat( "#0.00", new DecimalFormatSymbols(Locale.US) );
			double value = Double.parseDouble(df.format(uploadNum / uploadnum));
			mpTestResult.setUpload_ave(String.valueOf(value) + "Mbps");
		}

		Matcher downloadAveM = Pattern.compile(getString(R.string.download_speed) + "(.*?)Mbps").matcher(contentInfo);
		int downloadNum = 0;
		double downloadnum = 0;
		while (downloadAveM.find()){
			downloadNum ++;
			downloadnum = downloadnum + Double.parseDouble(downloadAveM.group(1));
		}
		if (downloadNum > 0) {
			// Same averaging and two-decimal rounding for download speeds: 10.1, 20.2 and 30.4
			// Mbps average to 20.2333…, which is stored as "20.23Mbps".
			DecimalFormat df = new DecimalFormat( "#0.00", new DecimalFormatSymbols(Locale.US) );
			double value = Double.parseDouble(df.format(downloadnum / downloadNum));
			mpTestResult.setDownload_ave(String.valueOf(value) + "Mbps");
		}

		// The throughput result first tries the localized colon resource, then falls back to an
		// ASCII ":".
		Matcher throughputResultM = Pattern.compile(getString(R.string.colon) + "(.*?)" + "\n" + ".*?" + getString(R.string.throughput_over)).matcher(contentInfo);
		if (throughputResultM.find()){
			mpTestResult.setThroughput_result(throughputResultM.group(1));
		} else {
			throughputResultM = Pattern.compile(":" + "(.*?)" + "\n" + ".*?" + getString(R.string.throughput_over)).matcher(contentInfo);
			if (throughputResultM.find()){
				mpTestResult.setThroughput_result(throughputResultM.group(1));
			}
		}

		return mpTestResult;
	}

	/**
	 * Appends the 35 header labels in a fixed order to the list passed in. Indices 0–28 must stay
	 * aligned with the data columns both export methods write, and 29–34 with the six group titles
	 * placed at columns 8, 11, 17, 19, 22 and 26.
	 */
	private ArrayList<String> ListInit(ArrayList<String> list) {
		list.add(getString(R.string.name));
		list.add(getString(R.string.bssid_name));
		list.add(getString(R.string.ssid_name));
		list.add(getString(R.string.ap_manufacturer));
		list.add(getString(R.string.device_type));
		list.add(getString(R.string.terminal_MAC_L));
		list.add(getString(R.string.test_time));
		list.add(getString(R.string.intergrated_test_result));
		list.add(getString(R.string.rssi_test_avg));
		list.add(getString(R.string.rssi_test_standard));
		list.add(getString(R.string.rssi_quota_result));
		list.add(getString(R.string.gateway_add_1));
		list.add(getString(R.string.ping_ave));
		list.add(getString(R.string.loss));
		list.add(getString(R.string.ping_max));
		list.add(getString(R.string.ping_min));
		list.add(getString(R.string.ping_test_result));
		list.add(getString(R.string.same_ap_num_1));
		list.add(getString(R.string.same_ap_result));
		list.add(getString(R.string.visit_net_1));
		list.add(getString(R.string.http_time_consume));
		list.add(getString(R.string.http_test_result));
		list.add(getString(R.string.associated_BSSID_1));
		list.add(getString(R.string.associated_ave));
		list.add(getString(R.string.associated_timeout));
		list.add(getString(R.string.associate_result));
		list.add(getString(R.string.upload_ave));
		list.add(getString(R.string.download_ave));
		list.add(getString(R.string.download_test_result));
		list.add(getString(R.string.rssi_quota));
		list.add(getString(R.string.ping_test_1));
		list.add(getString(R.string.samechannel_quota));
		list.add(getString(R.string.http_browse_test));
		list.add(getString(R.string.associate_quota));
		list.add(getString(R.string.throughput_test_1));
		return list;
	}
}
