/*
 * Wraps server downloads and local database access behind static helpers. Each download method
 * builds a JSON body holding either a username or an AC MAC with paging values. It posts that body
 * with CooperationPostAsyTask to a path under DOWNLOAD_URL. On success it takes one named field
 * from the reply, passes it through CommonUtil.decrpAndUncomMsg and gives the result to a new
 * WisCommit to store. Results reach the caller as Handler messages: 0 for a failed or null reply,
 * 1 for the project list, 2 for roles, 3 for AC info, 4 for AC MACs, 5 for BSSIDs, 6 for APs and 7
 * when a sync finishes. The other methods each open a new WisCommit per call and forward to it, so
 * the class shares no state besides the path prefix.
 */
package cn.com.prirarix.wifibox.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.database.WisCommit;
import cn.com.prirarix.wifibox.database.entity.TAp;
import cn.com.prirarix.wifibox.database.entity.TProject;
import cn.com.prirarix.wifibox.database.entity.TProjectAcInfo;
import cn.com.prirarix.wifibox.database.entity.TProjectAcMac;
import cn.com.prirarix.wifibox.database.entity.TUserProjectRole;
import cn.com.prirarix.wifibox.database.entity.TWlanBssid;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.version.asytask.CooperationPostAsyTask;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class WisUtils {
	/**
	 * Relative path prefix that every request joins with its endpoint name; for example,
	 * DOWNLOAD_URL + "getApByAcMac" gives "wmg/download/getApByAcMac".
	 */
	private static String DOWNLOAD_URL = "wmg/download/";
	/**
	 * 根据用户名获取用户个人信息
	 */
	public static void getUserInfoByUsername(final Context context, String username){
		/*
		 * 参数
		 */
		JSONObject object = new JSONObject();
		// The request body carries only the username and becomes a JSON string when execute is
		// called below.
		object.put("username", username);
		String action = DOWNLOAD_URL + "getUserInfoByUsername";
		// Only dealSuccess is overridden here, so failed or empty replies fall to
		// CooperationPostAsyTask's own handling. This method takes no Handler and gives the caller
		// no signal either way.
		CooperationPostAsyTask postAsyTask = new CooperationPostAsyTask(action, context, false) {
			
			@Override
			protected void dealSuccess(String result) {
				JSONObject fObject = JSONObject.parseObject(result);
				// The payload arrives as a string field of the reply and is trimmed before
				// decrpAndUncomMsg turns it into the user-info JSON that is stored.
				String userInfo = fObject.getString("userInfo");
				userInfo = CommonUtil.decrpAndUncomMsg(context, userInfo.trim());
				
				WisCommit wc = new WisCommit(context);
				// The user info is stored first and only then reparsed for its id, so
				// updateTApCurrent points at the record just written.
				wc.updateUserInfo(userInfo);
				JSONObject jsonObject = JSONObject.parseObject(userInfo);
				String id = jsonObject.getString("id");
				// The id must be a decimal string, so "42" becomes 42L; a non-numeric id makes
				// parseLong throw NumberFormatException inside this callback.
				wc.updateTApCurrent(Long.parseLong(id));
			}
		};
		postAsyTask.execute(object.toString());
	}
	
	/**
	 * 根据用户名获取用户个人信息
	 */
	public static void getUserInfoByUsernameBack(final Context context, String username){
		/*
		 * 参数
		 */
		JSONObject object = new JSONObject();
		object.put("username", username);
		String action = DOWNLOAD_URL + "getUserInfoByUsername";
		// Sends the same request and stores user info the same way as getUserInfoByUsername, but
		// never calls updateTApCurrent, so the current-user record stays as it was.
		CooperationPostAsyTask postAsyTask = new CooperationPostAsyTask(action, context, false) {
			@Override
			protected void dealSuccess(String result) {
				JSONObject fObject = JSONObject.parseObject(result);
				String userInfo = fObject.getString("userInfo");
				userInfo = CommonUtil.decrpAndUncomMsg(context, userInfo.trim());
				WisCommit wc = new WisCommit(context);
				wc.updateUserInfo(userInfo);
			}
		};
		postAsyTask.execute(object.toString());
	}
	
	/**
	 * 根据用户名获取项目情况
	 */
	public static void getProjectListByUsername(final Context context, final Handler mHandler, String username){
		/*
		 * 参数
		 */
		JSONObject object = new JSONObject();
		object.put("username", username);
		String action = DOWNLOAD_URL + "getProjectListByUsername";
		// The handler gets what = 1 only after updateProjectList returns, so it can read the
		// stored list; dealFailure and dealwithNull both send 0 instead.
		CooperationPostAsyTask postAsyTask = new CooperationPostAsyTask(action, context, false) {
			@Override
			protected void dealSuccess(String result) {
				JSONObject fObject = JSONObject.parseObject(result);
				String projectList = fObject.getString("projectList");
				projectList = CommonUtil.decrpAndUncomMsg(context, projectList.trim());
				WisCommit wc = new WisCommit(context);
				wc.updateProjectList(projectList);
				mHandler.sendEmptyMessage(1);
			}
			@Override
			protected void dealFailure(String result) {
				mHandler.sendEmptyMessage(0);
			}
			@Override
			protected void dealwithNull() {
				mHandler.sendEmptyMessage(0);
			}
		};
		postAsyTask.execute(object.toString());
	}
	
	/**
	 * 根据用户名获取项目名称+角色
	 */
	public static void getUserProjectRoleByUsername(final Context context, final Handler mHandler, String username){
		JSONObject object = new JSONObject();
		object.put("username", username);
		String action = DOWNLOAD_URL + "getUserProjectRoleByUsername";
		// Follows the same request-decode-store pattern as the project list, signalling what = 2
		// once updateRoleList has stored the roles.
		CooperationPostAsyTask postAsyTask = new CooperationPostAsyTask(action, context, false) {
			@Override
			protected void dealSuccess(String result) {
				JSONObject fObject = JSONObject.parseObject(result);
				String roleList = fObject.getString("roleList");
				roleList = CommonUtil.decrpAndUncomMsg(context, roleList.trim());
				WisCommit wc = new WisCommit(context);
				wc.updateRoleList(roleList);
				mHandler.sendEmptyMessage(2);
			}
			@Override
			protected void dealFailure(String result) {
				mHandler.sendEmptyMessage(0);
			}
			@Override
			protected void dealwithNull() {
				mHandler.sendEmptyMessage(0);
			}
		};
		postAsyTask.execute(object.toString());
	}
	
	/**
	 * 根据用户名获取设备信息
	 */
	public static void getProjectAcInfoByUsername(final Context context, final Handler mHandler, String username){
		/*
		 * 参数
		 */
		JSONObject object = new JSONObject();
		object.put("username", username);
		String action = DOWNLOAD_URL + "getProjectAcInfoByUsername";
		// Follows the same pattern again, signalling what = 3 after updateAcInfo has stored the
		// decoded AC info.
		CooperationPostAsyTask postAsyTask = new CooperationPostAsyTask(action, context, false) {
			@Override
			protected void dealSuccess(String result) {
				JSONObject fObject = JSONObject.parseObject(result);
				String acInfoList = fObject.getString("acInfoList");
				acInfoList = CommonUtil.decrpAndUncomMsg(context, acInfoList.trim());
				WisCommit wc = new WisCommit(context);
				wc.updateAcInfo(acInfoList);
				mHandler.sendEmptyMessage(3);
			}
			@Override
			protected void dealFailure(String result) {
				mHandler.sendEmptyMessage(0);
			}
			@Override
			protected void dealwithNull() {
				mHandler.sendEmptyMessage(0);
			}
		};
		postAsyTask.execute(object.toString());
	}
	
	
	/**
	 * 根据用户名获取AC_MAC
	 */
	public static void getProjectAcMacByUsername(final Context context, final Handler mHandler, String username){
		/*
		 * 参数
		 */
		JSONObject object = new JSONObject();
		object.put("username", username);
		String action = DOWNLOAD_URL + "getProjectAcMacByUsername";
		CooperationPostAsyTask postAsyTask = new CooperationPostAsyTask(action, context, false) {
			@Override
			protected void dealSuccess(String result) {
				JSONObject fObject = JSONObject.parseObject(result);
				String acMacList = fObject.getString("acMacList");
				acMacList = CommonUtil.decrpAndUncomMsg(context, acMacList.trim());
				WisCommit wc = new WisCommit(context);
				wc.updateAcMac(acMacList);
				// Unlike the other callbacks, this one also hands the decoded AC MAC list to the
				// handler in msg.obj with what = 4, so the receiver can use it without reading it
				// back from the database.
				Message msg = new Message();
				msg.what = 4;
				msg.obj = acMacList;
				// Setting the target and then calling sendToTarget posts the message to mHandler,
				// the same as mHandler.sendMessage(msg).
				msg.setTarget(mHandler);
				msg.sendToTarget();
			}
			@Override
			protected void dealFailure(String result) {
				mHandler.sendEmptyMessage(0);
			}
			@Override
			protected void dealwithNull() {
				mHandler.sendEmptyMessage(0);
			}
		};
		postAsyTask.execute(object.toString());
	}
	
	/**
	 * 根据AC_MAC获取AP_MAC信息
	 */
	public static void getApByAcMac(final Context context, final Handler mHandler, String acMac, int pageIndex, int pageSize){
		/*
		 * 参数
		 */
		JSONObject object = new JSONObject();
		// The AC MAC, pageIndex and pageSize go into the body as given, with no range check.
		object.put("acMac", acMac);
		object.put("pageIndex", pageIndex);
		object.put("pageSize", pageSize);
		String action = DOWNLOAD_URL + "getApByAcMac";
		Log.e("QQ", "apList getting "); 
		CooperationPostAsyTask postAsyTask = new CooperationPostAsyTask(action, context, false) {
			@Override
			protected void dealSuccess(String result) {
				
				JSONObject fObject = JSONObject.parseObject(result);
				// Logs the length of the raw apList field, before it is decoded.
				Log.e("QQ", "apList = " + fObject.getString("apList").length()); 
				String apList = fObject.getString("apList");
				apList = CommonUtil.decrpAndUncomMsg(context, apList.trim());
				WisCommit wc = new WisCommit(context);
				// The int that updateTAp returns is passed on unchanged as arg1 of a what = 6
				// message.
				int serialNumber = wc.updateTAp(apList);	
				Message msg = new Message();
				msg.what = 6;
				msg.arg1 = serialNumber;
				msg.setTarget(mHandler);
				msg.sendToTarget();
			}
			
			@Override
			protected void dealFailure(String result) {
				mHandler.sendEmptyMessage(0);
			}
			@Override
			protected void dealwithNull() {
				mHandler.sendEmptyMessage(0);
			}
		};
		postAsyTask.execute(object.toString());
	}
	
	/**
	 * 根据AC_MAC获取BSSID信息
	 */
	public static void getBssidByAcMac(final Context context, final Handler mHandler, String acMac, int pageIndex, int pageSize){
		JSONObject object = new JSONObject();
		// Same paged request shape as getApByAcMac, but the BSSID list is stored through
		// updateTWlanBssid.
		object.put("acMac", acMac);
		object.put("pageIndex", pageIndex);
		object.put("pageSize", pageSize);
		String action = DOWNLOAD_URL + "getBssidByAcMac";
		Log.e("QQ", "bssidList getting "); 
		CooperationPostAsyTask postAsyTask = new CooperationPostAsyTask(action, context, false) {
			@Override
			protected void dealSuccess(String result) {
				
				JSONObject fObject = JSONObject.parseObject(result);
				Log.e("QQ", "bssidList = " + fObject.getString("bssidList").length()); 
				String bssidList = fObject.getString("bssidList");
				bssidList = CommonUtil.decrpAndUncomMsg(context, bssidList.trim());
				WisCommit wc = new WisCommit(context);
				// The int that updateTWlanBssid returns is passed on unchanged as arg1 of a what =
				// 5 message.
				int serialNumber = wc.updateTWlanBssid(bssidList);	
				Message msg = new Message();
				msg.what = 5;
				msg.arg1 = serialNumber;
				msg.setTarget(mHandler);
				msg.sendToTarget();
			}
			
			@Override
			protected void dealFailure(String result) {
				mHandler.sendEmptyMessage(0);
			}
			@Override
			protected void dealwithNull() {
				mHandler.sendEmptyMessage(0);
			}
		};
		postAsyTask.execute(object.toString());
	}
	
	/**
	 * 登出清除当前用户
	 */
	public static void logoutClearTApCurrent(Context context){
		WisCommit wc = new WisCommit(context);
		// Only the current-user record is cleared by this call; the project, AC and AP data stay
		// in the database.
		wc.clearTApCurrent();
	}
	
	/**
	 * This getter and the following count and lookup getters each open a new WisCommit and return
	 * its answer unchanged.
	 */
	public static int getProjectNum(Context context, String username) {
		WisCommit wc = new WisCommit(context);
		return wc.getProjectNum(username);
	}
	
	public static int getApNum(Context context, String username) {
		WisCommit wc = new WisCommit(context);
		return wc.getApNum(username);
	}
	
	public static int getAcNum(Context context, String username) {
		WisCommit wc = new WisCommit(context);
		return wc.getAcNum(username);
	}
	
	public static String getApInfoUpdateTime(Context context, String username) {
		WisCommit wc = new WisCommit(context);
		return wc.getApInfoUpdateTime(username);
	}
	/**
	 * 同步成功后，更新当前用户、AC数、AP数和同步时间
	 */
	public static void updateSyncSuccess(Context context, Handler mHandler, String username) {
		WisCommit wc = new WisCommit(context);
		// The user id is looked up by username and passed as is to updateTApCurrent.
		Long id = wc.getUserId(username);
		// The writes run in order on the calling thread: current user, AC count, AP count, then
		// sync time. The what = 7 message goes out only after all of them, so the handler sees the
		// finished state.
		wc.updateTApCurrent(id); // 更新当前用户
		wc.updateAcNum(username);
		wc.updateApNum(username);
		wc.updateSyncTime(username);
		mHandler.sendEmptyMessage(7);
	}
	
	public static List<String> getAcListByUsername(Context context, String userName) {
		WisCommit wc = new WisCommit(context);
		List<String> acList = wc.getAcListByUsername(userName);
		return acList;
	}
	
	public static TAp getApInfoByApMac(Context context, String apMac) {
		WisCommit wc = new WisCommit(context);
		TAp ap = wc.getApInfoByApMac(apMac);
		return ap;
	}
	
	public static String getApNameByBssid(Context context, String bssid) {
		// Each BSSID lookup here and in the next two methods queries with the value returned by
		// CommonUtil.phone2web, not with the raw argument.
		bssid = CommonUtil.phone2web(bssid);
		WisCommit wc = new WisCommit(context);
		String apName = wc.getApNameByBssid(bssid);
		return apName;
	}
	
	public static String getApIpByBssid(Context context, String bssid) {
		bssid = CommonUtil.phone2web(bssid);
		WisCommit wc = new WisCommit(context);
		String apIp = wc.getApIpByBssid(bssid);
		return apIp;
	}
	
	public static String getApMacByBssid(Context context, String bssid) {
		bssid = CommonUtil.phone2web(bssid);
		WisCommit wc = new WisCommit(context);
		String apMac = wc.getApMacByBssid(bssid);
		return apMac;
	}
	
	public static void sqlTest(Context context) {
		WisCommit wc = new WisCommit(context);
		wc.sqlTest();
	}
	
	//===================这里开始是AP信息添加===========================//
	
	/**
	 * 更新项目AC信息到数据库
	 */
	public static void updateTProjectAcInfo(Context context, TProjectAcInfo acInfo) {
		WisCommit wc = new WisCommit(context);
		wc.updateTProjectAcInfo(acInfo);
	}

	/**
	 * 获取 用户id
	 */
	public static Long getUserId(Context context) {
		// The username comes from the object that readUserName returns, not from the one built
		// with new, and the id is then looked up in the database by that name.
		OldUserNameData oData = new OldUserNameData().readUserName(context);
		WisCommit wc = new WisCommit(context);
		return wc.getUserId(oData.getUsername());
	}

	/**
	 * 更新项目信息到数据库
	 */
	public static Long updateTProject(Context context, TProject project) {
		WisCommit wc = new WisCommit(context);
		// Returns the Long that WisCommit.updateTProject gives back for the stored project.
		return wc.updateTProject(project);
	}
	
	/**
	 * 更新用户项目角色到数据库
	 */
	public static void updateTUserProjectRole(Context context, TUserProjectRole userProjectRole) {
		WisCommit wc = new WisCommit(context);
		wc.updateTUserProjectRole(userProjectRole);
	}
	
	/**
	 * 更新项目AC_MAC到数据库
	 */
	public static void updateTProjectAcMac(Context context, TProjectAcMac projectAcMac) {
		WisCommit wc = new WisCommit(context);
		wc.updateTProjectAcMac(projectAcMac);
	}

	/**
	 * 更新AP信息到数据库
	 */
	public static void updateTApByConfigSum(Context context, List<TAp> aps) {
		WisCommit wc = new WisCommit(context);
		// Forwards the AP list to WisCommit.updateTApByConfigSum; updateTApByVerAll below takes
		// the same list type but calls a different WisCommit update.
		wc.updateTApByConfigSum(aps);
	}
	
	/**
	 * 更新AP信息到数据库
	 */
	public static void updateTApByVerAll(Context context, List<TAp> aps) {
		WisCommit wc = new WisCommit(context);
		wc.updateTApByVerAll(aps);
	}
	
	/**
	 * 更新WLAN BSSID信息到数据库
	 */
	public static void updateTWlanBssid(Context context, List<TWlanBssid> wlanBssids) {
		WisCommit wc = new WisCommit(context);
		wc.updateTWlanBssid(wlanBssids);
	}
	

}
