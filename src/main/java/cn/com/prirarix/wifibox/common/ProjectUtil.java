/*
 * Wraps each project, room, test point, test result, round, custom mode and report request as a
 * JSON body. Each body is posted asynchronously through a CooperationPostAsyTask subclass, and the
 * outcome is turned into an android.os.Message for the Handler given at construction. Every public
 * request method follows the same path: fill a JSONObject, create an anonymous task with a
 * relative path under wmg/cooperation or wmg/report, override its result callbacks, then call
 * execute with the JSON text. The callbacks pick a success or failure what code from the constants
 * below and usually attach the raw reply string as obj. On failure they also show the server's
 * status_msg, or the app's network error text, as a Toast. The static comparator classes at the
 * end order maps by the value under one key, ascending or descending.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.version.asytask.CooperationPostAsyTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * One instance can start any number of requests, and they may be in flight together. All of them
 * share mContext and mHandler, so every reply of every call lands in the same Handler and is told
 * apart only by its what code.
 */
public class ProjectUtil {
	/**
	 * Log tag read only by the deleteProject callbacks. The other callbacks pass the same literal
	 * "QQ" directly, so changing this value alone splits the log output between two tags.
	 */
	private String TAG = "QQ";

	/**
	 * Used to build each task, to show every Toast and to resolve the neterror string. Each
	 * anonymous task holds a reference to this object, so the Context stays reachable while any
	 * request is still running.
	 */
	Context mContext;
	/**
	 * Target of every result Message. It must be set before any request completes, because
	 * sendToTarget delivers through the target set on the message.
	 */
	Handler mHandler;

	public static String IS_ADMIN = "isAdmin";

	public static final String CHILD_LOCATION = "CHILD_LOCATION";
	public static final String OVERALL = "overall";
	public static final String INDUSTRY = "industry";

	public static final String LOCATION_TOTAL = "locationTotal";
	public static final String OK_LOCATION_TOTAL = "okLocationNum";// 合格 点数量
	public static final String ROOM_TOTAL = "roomTotal";
	public static final String TESTED_LOCATION_TOTAL = "testedLocationNum";// 已测试点
	public static final String CREATE_TIME = "createTime";
	public static final String ASSOC_TIME = "assocTime";// 关联时长
	public static final String FAIL_LOCATION_LIST = "failLocationList";

	/**
	 * Field name strings. PROJECT_NAME, ROOM_NAME, LOCATION_NAME, LOCATION_ID, PROJECTID and
	 * TEST_ID are written as keys into request bodies in this class, so changing one of their
	 * values changes the JSON the server receives.
	 */
	public static final String PROJECT_NAME = "projectName";
	public static final String CREATE_USER_ID = "createUserId";
	public static final String ROOM_NAME = "roomName";
	public static final String LOCATION_NAME = "locationName";
	public static final String LOCATION_ID = "locationId";
	public static final String PROJECTID = "projectId";
	public static final String ROOM_IN_LOCATION = "ROOM_IN_LOCATION";
	public static final String TEST_ID = "testId";
	public static final String TEST_TIME = "testTime";

	/**
	 * What codes posted to mHandler, as a success and failure pair for each request. Since all
	 * replies reach one Handler, every value must stay distinct from every other code in this
	 * class, including the event codes further down.
	 */
	public static final int PROJECT_NOT_EXISTS = 1;
	public static final int PROJECT_EXISTS = 2;
	public static final int CREATE_PROJECT_SUCCESS = 3;
	public static final int CREATE_PROJECT_FAIL = 4;

	public static final int GET_KEY_SUCCESS = 5;
	public static final int GET_KEY_FAIL = 6;

	public static final int CHECK_KEY_SUCCESS = 7;
	public static final int CHECK_KEY_FAIL = 8;

	public static final int GET_PROJECTS_SUCCESS = 9;
	public static final int GET_PROJECTS_FAIL = 10;

	/**
	 * Sent by both createRoom and createRoomBatch, so a handler cannot tell from the code alone
	 * which of the two calls finished.
	 */
	public static final int CREATE_ROOM_SUCCESS = 11;
	public static final int CREATE_ROOM_FAIL = 12;

	public static final int CREATE_LOC_SUCCESS = 13;
	public static final int CREATE_LOC_FAIL = 14;

	/**
	 * Shared in the same way by getRoomList and getRoomListInAClass.
	 */
	public static final int GET_ROOMS_SUCCESS = 15;
	public static final int GET_ROOMS_FAIL = 16;

	public static final int GET_LOCS_SUCCESS = 17;
	public static final int GET_LOCS_FAIL = 18;

	public static final int EDIT_ROOM_SUCCESS = 19;
	public static final int EDIT_ROOM_FAIL = 20;

	public static final int EDIT_LOC_SUCCESS = 21;
	public static final int EDIT_LOC_FAIL = 22;

	public static final int DELETE_ROOM_SUCCESS = 23;
	public static final int DELETE_ROOM_FAIL = 24;

	public static final int DELETE_LOC_SUCCESS = 25;
	public static final int DELETE_LOC_FAIL = 26;

	public static final int POST_TEST_SUCCESS = 27;
	public static final int POST_TEST_FAIL = 28;

	/**
	 * Values 100 to 103 and 107 to 109 are not posted by any request here, but they share the what
	 * space with the reply codes. The reply codes use 1 to 28, 35 to 50 and 110 to 117, so a new
	 * code must avoid all of these ranges.
	 */
	public static final int ADD_LOCATION = 103;
	public static final int CLICK_LOCATION = 102;
	public static final int DEL_POSITION = 101;
	public static final int EDIT_POSITION = 100;
	public static final int FAILED_TO_RECONNECT = 109;
	public static final int BEGAIN_TO_TEST = 108;
	public static final int DO_SYNC = 107;
	public static final int START_NEW_ROUND_FAIL = 111;
	public static final int START_NEW_ROUND_SUCCESS = 110;
	public static final int CUSTOM_MODIFY_FAIL = 50;
	public static final int CUSTOM_MODIFY_SUCCESS = 49;
	public static final int CUSTOM_ENABLE_FAIL = 48;
	public static final int CUSTOM_ENABLE_SUCCESS = 47;
	public static final int GET_MODES_FAIL = 46;
	public static final int GET_MODES_SUCCESS = 45;
	public static final int DEL_PROJECT_FAIL = 44;
	public static final int DEL_PROJECT_SUCC = 43;
	public static final int GET_LOCATION_RESULT_FAIL = 42;
	public static final int GET_LOCATION_RESULT_SUCC = 41;
	public static final int GET_STAT_INFO_FAIL = 40;
	public static final int GET_STAT_INFO_SUCC = 39;
	public static final int DEL_TEST_RESULT_FAIL = 38;
	public static final int DEL_TEST_RESULT_SUCC = 37;
	public static final int GET_TEST_RESULT_FAIL = 36;
	public static final int GET_TEST_RESULT_SUCC = 35;
	public static final int GET_LATEST_ROUND_FAIL = 113;
	public static final int GET_LATEST_ROUND_SUCCESS = 112;
	public static final int GENERATED_SUCCESS = 114;
	public static final int GENERATED_FAIL = 115;
	public static final int GET_ROUND_FAIL = 117;
	public static final int GET_ROUND_SUCCESS = 116;

	
	
	/**
	 * Stores the pair used by every later request. Nothing is sent until a request method is
	 * called.
	 */
	public ProjectUtil(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	// 检测某一工程名是否已经存在
	public void checkProjectNotExists(String projectName) {
		JSONObject postContent = new JSONObject();
		postContent.put(ProjectUtil.PROJECT_NAME, projectName);
		String reqUrl = "wmg/cooperation/projectNotExists";
		// A success reply is reported as PROJECT_NOT_EXISTS and a failure reply as PROJECT_EXISTS.
		// The name is therefore treated as free only when the request succeeds. The same path,
		// context and false flag pattern is repeated by every request in this class.
		CooperationPostAsyTask checkProjectNotExists = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				// A fresh Message is built for each reply. The raw reply string goes out as obj
				// before it is logged, so the handler must parse it itself.
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.PROJECT_NOT_EXISTS;
				hdMsg.obj = msg;
				// setTarget must run before sendToTarget, because sendToTarget delivers to
				// whichever Handler is set as the target.
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			// Every failure reply, whatever its status code, becomes PROJECT_EXISTS. The message
			// is sent before msg is parsed, so the handler still receives it even if msg is not a
			// JSON object and parseObject throws.
			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.PROJECT_EXISTS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				// The server's status_msg is shown as the Toast text exactly as it arrives.
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();
			}

		};

		// execute receives the serialised text, not the JSONObject. Changing postContent after
		// this call has no effect on the request.
		checkProjectNotExists.execute(postContent.toString());

	}

	// 创建项目
	public void newCreateProject(String projectName, String userName) {
		JSONObject postContent = new JSONObject();
		postContent.put(ProjectUtil.PROJECT_NAME, projectName);
		// userName is written with a literal key here and in every other method that sends it;
		// there is no constant for it.
		postContent.put("userName", userName);
		String reqUrl = "wmg/cooperation/newCreateProject";
		CooperationPostAsyTask newCreateProject = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_PROJECT_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_PROJECT_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			// dealwithNull posts the failure code with no obj, so a handler that parses obj must
			// expect null for this case. The Toast shows the app's neterror string instead of any
			// server text.
			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_PROJECT_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		newCreateProject.execute(postContent.toString());

	}

	// 获取项目密钥
	public void getProjectKey(String projectName) {
		JSONObject postContent = new JSONObject();
		postContent.put(ProjectUtil.PROJECT_NAME, projectName);
		String reqUrl = "wmg/cooperation/getProjectKey";
		CooperationPostAsyTask getProjectKey = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				// On success obj is the whole reply. The handler has to read the key out of that
				// reply itself.
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_KEY_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_KEY_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				// As in the other failure paths, the message reaches the handler before the reply
				// is parsed for the Toast.
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_KEY_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		getProjectKey.execute(postContent.toString());

	}

	// 校验key是否正确
	public void checkProjectKey(String projectKey, String userName) {
		JSONObject postContent = new JSONObject();
		postContent.put("projectKey", projectKey);
		postContent.put("userName", userName);

		// Path differs from getProjectKey, although both are keyed by project data; this call
		// sends the key itself together with the user.
		String reqUrl = "wmg/cooperation/checkProjectKey";
		CooperationPostAsyTask checkProjectKey = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CHECK_KEY_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CHECK_KEY_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				// fastjson's getIntValue yields 0 when status_code is absent or null. That value
				// falls to the default branch, which shows no Toast.
				int status_code = resultObj.getIntValue("status_code");
				// Codes 1, 2 and 3 each show status_msg in the same way. Any other code still
				// posts CHECK_KEY_FAIL, but without a Toast.
				switch (status_code) {
				case 1:
					Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:
					Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;

				}

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CHECK_KEY_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		checkProjectKey.execute(postContent.toString());

	}

	// 获取用户的项目
	public void getMyProjects(String userName) {
		JSONObject postContent = new JSONObject();
		// Only the user name is sent; the reply lists that user's projects.
		postContent.put("userName", userName);

		String reqUrl = "wmg/cooperation/getMyProjects";
		CooperationPostAsyTask getMyProjects = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_PROJECTS_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				// This step runs after the message has already gone out. It decodes the projects
				// field with CommonUtil.decrpAndUncomMsg and parses the result only to log it. The
				// handler still gets the undecoded reply in obj, so it must decode projects
				// itself.
				JSONObject resultObj = JSONObject.parseObject(msg);
				JSONArray JsonProjects = JSONArray
						.parseArray(CommonUtil.decrpAndUncomMsg(mContext,
								resultObj.getString("projects")));
				Log.e("QQ", JsonProjects.toString());

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_PROJECTS_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_PROJECTS_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		getMyProjects.execute(postContent.toString());

	}

	// 批量创建房间
	public void createRoomBatch(String userName, String projectId,
			String roomScope, String roomStart, String roomEnd,
			String roomNum, String className, String mode) {
		JSONObject postContent = new JSONObject();
		postContent.put("userName", userName);
		postContent.put(PROJECTID, projectId);
		// The range label goes under the roomName key, the same key createRoom uses for a single
		// room name.
		postContent.put(ProjectUtil.ROOM_NAME, roomScope);
		// start, end and nums go into the body as the caller's strings, unchanged and unconverted.
		postContent.put("start", roomStart);
		postContent.put("end", roomEnd);
		postContent.put("nums", roomNum);
		postContent.put("className", className);
		postContent.put("mode", mode);
		// The path is createRoomList, but the reply codes are the same pair that createRoom uses.
		String reqUrl = "wmg/cooperation/createRoomList";
		CooperationPostAsyTask createRoomBatch = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_ROOM_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_ROOM_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_ROOM_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		createRoomBatch.execute(postContent.toString());

	}

	// 创建房间
	public void createRoom(String userName, String projectId, String roomName,
			String className, String mode) {
		// Creates one room by name under a class and mode within the project.
		JSONObject postContent = new JSONObject();
		postContent.put("userName", userName);
		postContent.put(PROJECTID, projectId);
		postContent.put(ProjectUtil.ROOM_NAME, roomName);
		postContent.put("className", className);
		postContent.put("mode", mode);
		String reqUrl = "wmg/cooperation/createRoom";
		CooperationPostAsyTask createRoom = new CooperationPostAsyTask(reqUrl,
				mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_ROOM_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_ROOM_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_ROOM_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		createRoom.execute(postContent.toString());

	}

	// 创建测试点
	public void createLocation(String userName, String projectId,
			String roomName, String locationName) {
		// The test point is addressed by project id, room name and location name. The room is
		// named, not given as an id.
		JSONObject postContent = new JSONObject();
		postContent.put("userName", userName);
		postContent.put(PROJECTID, projectId);
		postContent.put(ProjectUtil.ROOM_NAME, roomName);
		postContent.put(ProjectUtil.LOCATION_NAME, locationName);
		String reqUrl = "wmg/cooperation/createLocation";
		CooperationPostAsyTask createLocation = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_LOC_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_LOC_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CREATE_LOC_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		createLocation.execute(postContent.toString());

	}

	// 根据className获取房间列表
	public void getRoomListInAClass(String projectId, String className) {
		JSONObject postContent = new JSONObject();
		// Narrows the room list to a single className; the reply codes are the same as
		// getRoomList's.
		postContent.put(PROJECTID, projectId);
		postContent.put("className", className);
		String reqUrl = "wmg/cooperation/getRoomListInAClass";
		CooperationPostAsyTask getRoomListInAClass = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_ROOMS_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				// As in getMyProjects, the rooms field is decoded and parsed only for the log, and
				// only after the message is posted. obj stays the undecoded reply.
				JSONObject resultObj = JSONObject.parseObject(msg);
				JSONArray JsonRooms = JSONArray
						.parseArray(CommonUtil.decrpAndUncomMsg(mContext,
								resultObj.getString("rooms")));
				Log.e("QQ", JsonRooms.toString());

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_ROOMS_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_ROOMS_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		getRoomListInAClass.execute(postContent.toString());

	}

	// 获取房间列表
	public void getRoomList(String projectId) {
		JSONObject postContent = new JSONObject();
		// Only the project id is sent, so the reply covers every room of the project.
		postContent.put(PROJECTID, projectId);
		String reqUrl = "wmg/cooperation/getRoomList";
		CooperationPostAsyTask getRoomList = new CooperationPostAsyTask(reqUrl,
				mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_ROOMS_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				// Same decode-and-log step as getRoomListInAClass. Both methods post
				// GET_ROOMS_SUCCESS with the raw reply.
				JSONObject resultObj = JSONObject.parseObject(msg);
				JSONArray JsonRooms = JSONArray
						.parseArray(CommonUtil.decrpAndUncomMsg(mContext,
								resultObj.getString("rooms")));
				Log.e("QQ", JsonRooms.toString());

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_ROOMS_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_ROOMS_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		getRoomList.execute(postContent.toString());

	}

	// 获取测试结果
	public void getTestResult(String projectId, String locationId) {
		JSONObject postContent = new JSONObject();
		// Looks results up by project id and location id. getLocationResultDetail, by contrast,
		// uses a test id.
		postContent.put(PROJECTID, projectId);
		postContent.put(LOCATION_ID, locationId);
		String reqUrl = "wmg/cooperation/getTestResult";
		CooperationPostAsyTask getTestResult = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_TEST_RESULT_SUCC;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_TEST_RESULT_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_TEST_RESULT_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		getTestResult.execute(postContent.toString());

	}

	// 根据房间获取测试点列表
	public void getLocList(String projectId, String roomName) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECTID, projectId);
		// The room is given by name, the same way createLocation names it.
		postContent.put(ProjectUtil.ROOM_NAME, roomName);
		String reqUrl = "wmg/cooperation/getLocList";
		CooperationPostAsyTask getLocList = new CooperationPostAsyTask(reqUrl,
				mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_LOCS_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				// locs is decoded the same way rooms is, after the message has been posted, and
				// only for logging.
				JSONObject resultObj = JSONObject.parseObject(msg);
				JSONArray JsonLocs = JSONArray
						.parseArray(CommonUtil.decrpAndUncomMsg(mContext,
								resultObj.getString("locs")));
				Log.e("QQ", JsonLocs.toString());

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_LOCS_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_LOCS_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		getLocList.execute(postContent.toString());

	}

	// 获取统计信息
	public void getStatInfo(String projectId, String userName) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECTID, projectId);
		// The user name is sent along with the project id for the statistics request.
		postContent.put("userName", userName);
		String reqUrl = "wmg/cooperation/getStatInfo";
		CooperationPostAsyTask getStatInfo = new CooperationPostAsyTask(reqUrl,
				mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				// No log on success here; the reply goes only to the handler.
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_STAT_INFO_SUCC;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_STAT_INFO_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_STAT_INFO_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		getStatInfo.execute(postContent.toString());
	}

	// 获取某一测试点的测试结果
	public void getLocationResultDetail(String projectId, String testId) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECTID, projectId);
		// The literal "testId" has the same value as TEST_ID, which deleteTestResult uses. Keep
		// the two in step if either one changes.
		postContent.put("testId", testId);
		// The path getLocationTestResult differs from this method's name. The reply codes are
		// GET_LOCATION_RESULT_SUCC and GET_LOCATION_RESULT_FAIL.
		String reqUrl = "wmg/cooperation/getLocationTestResult";
		CooperationPostAsyTask getlocationResultDetail = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_LOCATION_RESULT_SUCC;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_LOCATION_RESULT_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_LOCATION_RESULT_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		getlocationResultDetail.execute(postContent.toString());
	}

	// 编辑房间名
	public void editRoomName(String projectId, String oldRoomName,
			String newRoomName, String newClassName) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECTID, projectId);
		// The room is picked by its old name. newClassName travels in the same request, so a
		// rename and a class change go out as one call.
		postContent.put("oldRoomName", oldRoomName);
		postContent.put("newRoomName", newRoomName);
		postContent.put("newClassName", newClassName);
		String reqUrl = "wmg/cooperation/editRoomName";
		CooperationPostAsyTask editRoomName = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.EDIT_ROOM_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.EDIT_ROOM_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.EDIT_ROOM_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		editRoomName.execute(postContent.toString());

	}

	// 编辑测试点
	public void editLocName(String projectId, String roomName,
			String oldLocName, String newLocName) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECTID, projectId);
		// The point is addressed by room name and old point name together; no location id is sent.
		postContent.put(ProjectUtil.ROOM_NAME, roomName);
		postContent.put("oldLocName", oldLocName);
		postContent.put("newLocName", newLocName);
		String reqUrl = "wmg/cooperation/editLocName";
		CooperationPostAsyTask editLocName = new CooperationPostAsyTask(reqUrl,
				mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.EDIT_LOC_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.EDIT_LOC_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.EDIT_LOC_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		editLocName.execute(postContent.toString());

	}

	// 删除房间
	public void deleteRoom(String projectId, String roomName) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECTID, projectId);
		// Only the project id and room name identify the room to delete.
		postContent.put(ProjectUtil.ROOM_NAME, roomName);
		String reqUrl = "wmg/cooperation/deleteRoom";
		CooperationPostAsyTask deleteRoom = new CooperationPostAsyTask(reqUrl,
				mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DELETE_ROOM_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DELETE_ROOM_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DELETE_ROOM_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		deleteRoom.execute(postContent.toString());

	}

	// 删除测试点
	public void deleteLoc(String projectId, String roomName, String locName) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECTID, projectId);
		postContent.put(ProjectUtil.ROOM_NAME, roomName);
		// The literal key here is "locName". createLocation instead uses LOCATION_NAME
		// ("locationName") and editLocName uses "oldLocName", so the body keys differ per endpoint
		// and must not be unified.
		postContent.put("locName", locName);
		String reqUrl = "wmg/cooperation/deleteLoc";
		CooperationPostAsyTask deleteLoc = new CooperationPostAsyTask(reqUrl,
				mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DELETE_LOC_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DELETE_LOC_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DELETE_LOC_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		deleteLoc.execute(postContent.toString());

	}

	// 根据testId删除测试结果
	public void deleteTestResult(String testId) {
		JSONObject postContent = new JSONObject();
		// Only the test id is sent; this body carries no project id.
		postContent.put(TEST_ID, testId);
		String reqUrl = "wmg/cooperation/deleteTestResult";
		CooperationPostAsyTask deleteTestResult = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DEL_TEST_RESULT_SUCC;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DEL_TEST_RESULT_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DEL_TEST_RESULT_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		deleteTestResult.execute(postContent.toString());
	}

	/**
	 * Posts a body built entirely by the caller. Its text is fixed when execute serialises it at
	 * the end of this method, so the caller may change or reuse the object afterwards. A null
	 * argument throws at that toString call.
	 */
	public void postCooTestResult(JSONObject postContent) {
		String reqUrl = "wmg/cooperation/postCooTestResult";
		CooperationPostAsyTask postTestResult = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.POST_TEST_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.POST_TEST_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.POST_TEST_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		// Serialised here, after the callbacks have been set up, like every other request.
		postTestResult.execute(postContent.toString());
	}

	public void deleteProject(String projectId, String projectName,
			String userName) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECTID, projectId);
		// Sends the project id, name and user together. The callbacks log under the TAG field
		// rather than the literal tag.
		postContent.put(PROJECT_NAME, projectName);
		postContent.put("userName", userName);
		String reqUrl = "wmg/cooperation/deleteProject";
		CooperationPostAsyTask deleteProject = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				// Delivered with the raw reply as obj, like most success paths.
				hdMsg.what = ProjectUtil.DEL_PROJECT_SUCC;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e(ProjectUtil.this.TAG, msg);

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DEL_PROJECT_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e(ProjectUtil.this.TAG, msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.DEL_PROJECT_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		deleteProject.execute(postContent.toString());

	}

	public void startNewRound(String projectId) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECTID, projectId);
		String reqUrl = "wmg/cooperation/startNewRound";
		CooperationPostAsyTask startNewRound = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				// Success carries the raw reply as obj and is not logged.
				hdMsg.what = ProjectUtil.START_NEW_ROUND_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();

			}

			@Override
			protected void dealFailure(String msg) {
				// Unlike most failure paths, START_NEW_ROUND_FAIL is posted with no obj here. The
				// handler learns only that the call failed; the server text reaches the user
				// through the Toast alone.
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.START_NEW_ROUND_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.START_NEW_ROUND_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		startNewRound.execute(postContent.toString());
	}

	// 获取最新轮数
	public void getLatestRound(String projectId) {
		JSONObject postContent = new JSONObject();
		// Only the project id is sent to read its latest round.
		postContent.put(PROJECTID, projectId);
		String reqUrl = "wmg/cooperation/getLatestRound";
		CooperationPostAsyTask getLatestRound = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				// Success posts the raw reply without logging it.
				hdMsg.what = ProjectUtil.GET_LATEST_ROUND_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_LATEST_ROUND_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			protected void dealwithNull(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_LATEST_ROUND_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}

		};

		getLatestRound.execute(postContent.toString());
	}

	// 根据工程名查询自定义模式列表信息
	public void getModes(String projectId, String projectName) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECTID, projectId);
		// Both the id and the name of the project are sent for the mode list.
		postContent.put(PROJECT_NAME, projectName);
		String reqUrl = "wmg/cooperation/getModes";
		CooperationPostAsyTask getModes = new CooperationPostAsyTask(reqUrl,
				mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_MODES_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_MODES_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_MODES_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		getModes.execute(postContent.toString());
	}

	// 变更某个工程下的自定义模式使能
	public void customModeEnable(String projectId, String customEnable) {
		JSONObject postContent = new JSONObject();
		// customEnable goes into the body as the caller's string, without conversion.
		postContent.put("customEnable", customEnable);
		postContent.put(PROJECTID, projectId);
		String reqUrl = "wmg/cooperation/customModeEnable";
		CooperationPostAsyTask customModeEnable = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CUSTOM_ENABLE_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CUSTOM_ENABLE_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CUSTOM_ENABLE_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};
		customModeEnable.execute(postContent.toString());

	}

	// 修改自定义模式
	public void modifyCustomMode(String projectId, String projectName,
			WifiCheckConfig config) {
		JSONObject postContent = new JSONObject();
		// innerObj, innerArray and addrObj are reassigned to fresh objects for each section. put
		// stores the object itself, so reusing one instance would make several sections share and
		// mix their keys.
		JSONObject innerObj = null;
		JSONArray innerArray = null;
		JSONObject addrObj = null;
		postContent.put(PROJECTID, projectId);
		postContent.put(PROJECT_NAME, projectName);

		// rssi字段
		innerObj = new JSONObject();
		// The rssi section holds a single thr value taken from the config's signal threshold.
		innerObj.put("thr", config.getmTestParamSignalThr());
		postContent.put("rssi", innerObj);

		// ping字段
		innerObj = new JSONObject();
		innerArray = new JSONArray();
		// Each ping address becomes {"ip": address}, in list order. For a list "a", "b" the addr
		// array is [{"ip":"a"},{"ip":"b"}]. An empty list gives an empty array, and a null list
		// throws at size().
		List<String> pingList = config.getmTestParamPingAddr();
		for (int i = 0; i < pingList.size(); i++) {
			addrObj = new JSONObject();
			addrObj.put("ip", pingList.get(i));
			innerArray.add(addrObj);
		}
		// The server sees these key names, not the getter names: the delay goes under thr, the
		// loss rate under loss and the ping count under pkts.
		innerObj.put("bytes", config.getmTestParamPingBytes());
		innerObj.put("thr", config.getmTestParamPingDelay());
		innerObj.put("loss", config.getmTestParamPingLossRate());
		innerObj.put("pkts", config.getmTestParamPingTimes());
		innerObj.put("addr", innerArray);
		postContent.put("ping", innerObj);

		// web字段
		innerObj = new JSONObject();
		innerArray = new JSONArray();
		// Web addresses are wrapped the same way as ping addresses, each under an ip key.
		List<String> webList = config.getmTestParamWebAddr();
		for (int i = 0; i < webList.size(); i++) {
			addrObj = new JSONObject();
			addrObj.put("ip", webList.get(i));
			innerArray.add(addrObj);
		}
		// The web delay goes under thr, the same key name the ping and rssi sections use for their
		// thresholds.
		innerObj.put("thr", config.getmTestParamWebDelay());
		innerObj.put("timeout", config.getmTestParamWebTimeout());
		innerObj.put("addr", innerArray);
		postContent.put("web", innerObj);

		// speed字段
		innerObj = new JSONObject();
		// The speed section holds the download and upload thresholds plus the app download flag
		// and its URL.
		innerObj.put("downThr", config.getmTestParamSpeedTestDownloadThr());
		innerObj.put("upThr", config.getmTestParamSpeedTestUploadThr());
		innerObj.put("appDownload", config.ismTestParamAppDownload());
		innerObj.put("appUrl", config.getmTestParamAppDownloadUrl());
		postContent.put("speed", innerObj);

		// freq字段
		innerObj = new JSONObject();
		// The freq section pairs each threshold with its Rssi counterpart: same with sameRssi, and
		// neib with neibRssi.
		innerObj.put("same", config.getmTestParamSameFreqThr());
		innerObj.put("sameRssi", config.getmTestParamSameFreqRssiThr());
		innerObj.put("neib", config.getmTestParamNeibFreqThr());
		innerObj.put("neibRssi", config.getmTestParamNeibFreqRssiThr());
		postContent.put("freq", innerObj);

		// assoc字段
		innerObj = new JSONObject();
		// The assoc section holds the association count, its timeout and the time threshold.
		innerObj.put("times", config.getmTestParamAssocTimes());
		innerObj.put("timeout", config.getmTestParamAssocTimeout());
		innerObj.put("thr", config.getmTestParamAssocTimeThr());
		postContent.put("assoc", innerObj);

		// The mode name and intro sit at the top level, beside projectId and projectName, not
		// inside any section.
		postContent.put("modeName", config.getmModeName());
		postContent.put("modeIntro", config.getmModeIntro());

		String reqUrl = "wmg/cooperation/modifyCustomMode";
		CooperationPostAsyTask modifyCustomMode = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CUSTOM_MODIFY_SUCCESS;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();

			}

			@Override
			protected void dealFailure(String msg) {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CUSTOM_MODIFY_FAIL;
				hdMsg.obj = msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Log.e("QQ", msg);
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.CUSTOM_MODIFY_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}

		};
		modifyCustomMode.execute(postContent.toString());

	}

	public void generateCooReport(String projectName, String round) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECT_NAME, projectName);
		postContent.put("round", round);
		// This path is under wmg/report, not wmg/cooperation, as is getProjectTestRound's.
		String reqUrl = "wmg/report/generateCooReport";
		CooperationPostAsyTask generateCooReport = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				// Success parses the reply first and sends only status_msg as obj, not the raw
				// reply as other methods do. A fixed-text Toast is shown before the message is
				// posted.
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, "准备下载报告", Toast.LENGTH_SHORT).show();
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GENERATED_SUCCESS;
				hdMsg.obj = status_msg;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();

			}

			@Override
			protected void dealFailure(String msg) {
				// Failure shows status_msg and then posts GENERATED_FAIL with no obj. Because the
				// parse runs first, a reply that cannot be parsed stops before any message is
				// sent.
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GENERATED_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GENERATED_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		generateCooReport.execute(postContent.toString());

	}

	public void getProjectTestRound(String projectName) {
		JSONObject postContent = new JSONObject();
		postContent.put(PROJECT_NAME, projectName);
		String reqUrl = "wmg/report/getProjectTestRound";
		CooperationPostAsyTask getProjectTestRound = new CooperationPostAsyTask(
				reqUrl, mContext, false) {

			@Override
			protected void dealSuccess(String msg) {
				// On success status_msg holds the round list. get returns the parsed value, and
				// the cast to List<String> needs status_msg to be a JSON array. The handler
				// receives that list as obj, not a string.
				JSONObject resultObj = JSONObject.parseObject(msg);
				List<String> projectRound = (List<String>) resultObj
						.get("status_msg");
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_ROUND_SUCCESS;
				hdMsg.obj = projectRound;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();

			}

			@Override
			protected void dealFailure(String msg) {
				// Same order as generateCooReport: parse and show the Toast, then post
				// GET_ROUND_FAIL with no obj.
				JSONObject resultObj = JSONObject.parseObject(msg);
				String status_msg = resultObj.getString("status_msg");
				Toast.makeText(mContext, status_msg, Toast.LENGTH_SHORT).show();
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_ROUND_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();

			}

			@Override
			protected void dealwithNull() {
				Message hdMsg = new Message();
				hdMsg.what = ProjectUtil.GET_ROUND_FAIL;
				hdMsg.setTarget(mHandler);
				hdMsg.sendToTarget();
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();

			}

		};

		getProjectTestRound.execute(postContent.toString());

	}

	/**
	 * Orders maps by the String stored under mSortId, ascending by String.compareTo. That order is
	 * lexical, so "10" sorts before "9". Both maps must hold a non-null value under the key, or
	 * compare throws NullPointerException.
	 */
	public static class SortBySpecify implements Comparator {
		/**
		 * Map key to sort by, set once in the constructor.
		 */
		String mSortId;

		public SortBySpecify(String id) {
			mSortId = id;
		}

		/**
		 * This is a raw Comparator, so the casts are unchecked. A value under the key that is not
		 * a String throws ClassCastException at the assignment.
		 */
		public int compare(Object firstObj, Object secondObj) {

			@SuppressWarnings("unchecked")
			String firstSSIDStr = ((Map<String, String>) firstObj)
					.get(mSortId);
			@SuppressWarnings("unchecked")
			String secondSSIDStr = ((Map<String, String>) secondObj)
					.get(mSortId);
			return firstSSIDStr.compareTo(secondSSIDStr);
		}
	}

	/**
	 * Uses the same key lookup as SortBySpecify with the operands swapped, giving descending
	 * order: "b" before "a", and "9" before "10".
	 */
	public static class SortBySpecifyInvert implements Comparator {
		String mSortId;

		public SortBySpecifyInvert(String id) {
			mSortId = id;
		}

		public int compare(Object firstObj, Object secondObj) {

			@SuppressWarnings("unchecked")
			String firstSSIDStr = ((Map<String, String>) firstObj)
					.get(mSortId);
			@SuppressWarnings("unchecked")
			String secondSSIDStr = ((Map<String, String>) secondObj)
					.get(mSortId);
			// Swapping the arguments, rather than negating a result, is what reverses the order.
			return secondSSIDStr.compareTo(firstSSIDStr);
		}
	}

	/**
	 * Orders maps by an integer value under mSortId, largest first.
	 */
	public static class SortIntBySpecifyInvert implements Comparator {
		String mSortId;

		public SortIntBySpecifyInvert(String id) {
			mSortId = id;
		}

		public int compare(Object firstObj, Object secondObj) {

			// Casting an Object to int unboxes through Integer, so the value must be a non-null
			// Integer. A Long or a String under the key throws ClassCastException.
			@SuppressWarnings("unchecked")
			int firstSSIDStr = (int) ((Map<String, Object>) firstObj)
					.get(mSortId);
			@SuppressWarnings("unchecked")
			int secondSSIDStr = (int) ((Map<String, Object>) secondObj)
					.get(mSortId);
			// Subtracting first from second gives descending order. For 5 and 3 the result is 3 -
			// 5 = -2, so the map holding 5 comes first.
			return secondSSIDStr - firstSSIDStr;
		}
	}

}
