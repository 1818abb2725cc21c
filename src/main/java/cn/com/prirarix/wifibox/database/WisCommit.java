/*
 * Keeps a local SQLite cache of users, projects, controllers (AC), access points (AP) and BSSIDs
 * in step with server JSON responses and with entity lists built elsewhere, and answers lookups
 * from that cache. Most writers parse their input and then upsert: they query by the row's key,
 * update if a row is found and insert otherwise, and the list writers run their loop in one
 * transaction. Scope comes from two link tables: t_user_project_role ties users to projects, and
 * t_project_ac_mac ties projects to controller MACs. t_ap_current is rebuilt from t_ap through
 * those links, so roles, AC mappings and APs must be stored before updateTApCurrent runs, and it
 * must run before updateApNum or the AP and BSSID lookups. Every method works through the one
 * writable database handle opened in the constructor.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.prirarix.wifibox.database.entity.TAp;
import cn.com.prirarix.wifibox.database.entity.TProject;
import cn.com.prirarix.wifibox.database.entity.TProjectAcInfo;
import cn.com.prirarix.wifibox.database.entity.TProjectAcMac;
import cn.com.prirarix.wifibox.database.entity.TUser;
import cn.com.prirarix.wifibox.database.entity.TUserProjectRole;
import cn.com.prirarix.wifibox.database.entity.TWlanBssid;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WisCommit {
	/**
	 * Helper taken from the static factory in the constructor; it is kept only to open the handle
	 * below.
	 */
	WisDBOpenHelper wisDBOpenHelper;
	/**
	 * Writable handle opened once and shared by every method, so each transaction here runs on
	 * this connection.
	 */
	SQLiteDatabase db;
	/**
	 * Appended directly after a column name to form a "column=?" placeholder for the
	 * bound-argument queries.
	 */
	String equalStr="=?";
	public WisCommit(Context context) {
		wisDBOpenHelper = WisDBOpenHelper.getInstance(context);
		// getWritableDatabase opens the database, or creates and upgrades it through the helper,
		// so constructing this class can do disk work.
		db = wisDBOpenHelper.getWritableDatabase();
	}
	
	/**
	 * Writes all eleven columns, including id, so the row key is the server's user id rather than
	 * one that SQLite generates.
	 */
	private void insertTUser(TUser tUser) {
		ContentValues values = new ContentValues();
		values.put("id", tUser.getId());
		values.put("username", tUser.getUsername());
		values.put("mail", tUser.getMail());
		values.put("tel_phone", tUser.getTelPhone());
		values.put("register_time", tUser.getRegisterTime());
		values.put("nick_name", tUser.getNickName());
		values.put("real_name", tUser.getRealName());
		values.put("ap_info_update_time", tUser.getApInfoUpdateTime());
		values.put("project_num", tUser.getProjectNum());
		values.put("ap_num", tUser.getApNum());
		values.put("ac_num", tUser.getAcNum());
		db.insert("t_user", null, values);
	}
	
	/**
	 * Writes the same columns and matches on id; updateUserInfo calls it only after confirming
	 * that a row with that id exists.
	 */
	private void updateTUser(TUser tUser) {
		ContentValues values = new ContentValues();
		values.put("id", tUser.getId());
		values.put("username", tUser.getUsername());
		values.put("mail", tUser.getMail());
		values.put("tel_phone", tUser.getTelPhone());
		values.put("register_time", tUser.getRegisterTime());
		values.put("nick_name", tUser.getNickName());
		values.put("real_name", tUser.getRealName());
		values.put("ap_info_update_time", tUser.getApInfoUpdateTime());
		values.put("project_num", tUser.getProjectNum());
		values.put("ap_num", tUser.getApNum());
		values.put("ac_num", tUser.getAcNum());
		db.update("t_user", values, "id = ?", new String[]{String.valueOf(tUser.getId())});
	}

	/**
	 * 根据接口返回的userInfo更新或插入用户信息
	 * @param response
	 */
	public void updateUserInfo(String response) {
		// The response is one JSON object; id and projectNum arrive as strings and are parsed, so
		// a missing or non-numeric value throws NumberFormatException before anything is written.
		JSONObject jsonObject = JSONObject.parseObject(response);
		TUser tUser = new TUser();
		tUser.setId(Long.parseLong(jsonObject.getString("id")));
		tUser.setUsername(jsonObject.getString("username"));
		tUser.setMail(jsonObject.getString("mail"));
		tUser.setTelPhone(jsonObject.getString("telPhone"));
		tUser.setRegisterTime(jsonObject.getString("registerTime"));
		tUser.setRealName(jsonObject.getString("realName"));
		tUser.setProjectNum(Integer.parseInt(jsonObject.getString("projectNum")));
		
		long id = Long.parseLong(jsonObject.getString("id"));
		// The server object carries no sync time or AP/AC counts, so for an existing user these
		// are read from the stored row and written back unchanged; updateSyncTime, updateApNum and
		// updateAcNum maintain them.
		Cursor cursor = db.rawQuery("select * from t_user where id=" + id, null);
		if(cursor.moveToFirst()) {
			tUser.setApInfoUpdateTime(cursor.getString(cursor.getColumnIndex("ap_info_update_time")));
			tUser.setApNum(cursor.getInt(cursor.getColumnIndex("ap_num")));
			tUser.setAcNum(cursor.getInt(cursor.getColumnIndex("ac_num")));
			updateTUser(tUser);
		}
		else {
			// A newly inserted user starts with an empty sync time and zero counts until those
			// updaters run.
			tUser.setApInfoUpdateTime("");
			tUser.setApNum(0);
			tUser.setAcNum(0);
			insertTUser(tUser);	
		}
		cursor.close();
	}
	
	/**
	 * Rebuilds the snapshot of APs the user can see: every t_ap row whose ac_mac is mapped to a
	 * project in which the user holds any role. For example, if user 7 has a role in project 3 and
	 * project 3 maps to controller A, then all t_ap rows with ac_mac A are copied. SELECT * fills
	 * the columns by position, so t_ap_current needs the same column layout as t_ap.
	 */
	public void updateTApCurrent(long userid){
		String clearTApCurrentSQL="delete from t_ap_current";
		// Clearing first ensures that APs from projects the user no longer holds, or from a
		// previous user, do not stay in the snapshot.
		db.execSQL(clearTApCurrentSQL);
		String updateTApCurrentSQL=
				"INSERT INTO t_ap_current SELECT "
	            + "   * "
	            +"FROM"
	            + "    t_ap "
	            + "WHERE"
	           + "     ac_mac IN ("
	           + "         SELECT"
	           + "             ac_mac"
	           + "         FROM"
	           + "             t_project_ac_mac"
	           + "         WHERE"
	           + "             project_id IN ("
	           + "                 SELECT"
	           + "                     project_id"
	           + "                 FROM"
	           + "                     t_user_project_role"
	           + "                 WHERE"
	           + "                     user_id = "+userid
	           + "             )"
	           + "     ) ";
		db.execSQL(updateTApCurrentSQL);
	}
	/**
	 * After this, getApInfoByApMac and the BSSID-to-name and BSSID-to-ip lookups return null, and
	 * updateApNum stores 0.
	 */
	public void clearTApCurrent(){
		String clearTApCurrentSQL="delete from t_ap_current";
		db.execSQL(clearTApCurrentSQL);
	}
	/**
	 * 从本地用户表获取管理项目总数
	 * @param name
	 * @return
	 */
	public int getProjectNum(String name){
		int projectNum=0;
		Cursor cursor=db.rawQuery("select * from t_user where username=?", new String[] { String.valueOf(name) });
		// The loop exits after the first row, so when several rows share the name the first one
		// returned wins; with no matching user the result stays 0.
		while(cursor.moveToFirst()){
			projectNum=cursor.getInt(cursor.getColumnIndex("project_num"));
			break;
		}
		cursor.close();
		return projectNum;
	}
	/**
	 * 从本地用户表取得ap总数
	 * @param name
	 * @return
	 */
	public int getApNum(String name){
		int apNum=0;
		String getApNumSQL="select * from t_user where username=?";
		Cursor cursor=db.rawQuery(getApNumSQL, new String[] { String.valueOf(name) });
		// Only the first matching row is read; an unknown name gives 0.
		while(cursor.moveToFirst()){
			apNum=cursor.getInt(cursor.getColumnIndex("ap_num"));
			break;
		}
		cursor.close();
		return apNum;
	}
	//获取设备总数
	public int getAcNum(String name){
		int acNum=0;
		String getApNumSQL="select * from t_user where username=?";
		Cursor cursor=db.rawQuery(getApNumSQL, new String[] { String.valueOf(name) });
		// Only the first matching row is read; an unknown name gives 0.
		while(cursor.moveToFirst()){
			acNum=cursor.getInt(cursor.getColumnIndex("ac_num"));
			break;
		}
		cursor.close();
		return acNum;
	}
	/**
	 * 从本地用户表取得ap信息更新时间
	 * @param name
	 * @return
	 */
	public String getApInfoUpdateTime(String name){
		String syncTime=null;
		String getApNumSQL="select * from t_user where username=?";
		Cursor cursor=db.rawQuery(getApNumSQL, new String[] { String.valueOf(name) });
		// Returns null for an unknown name and an empty string for a user that updateUserInfo has
		// inserted but that has not been synced yet.
		while(cursor.moveToFirst()){
			syncTime=cursor.getString(cursor.getColumnIndex("ap_info_update_time"));
			break;
		}
		cursor.close();
		return syncTime;
	}
	
	//根据用户名获取用户id，无记录时返回0
	public long getUserId(String name){
		long userId=0;
		Cursor cursor=db.rawQuery("select * from t_user where username=?", new String[] { String.valueOf(name) });
		// Only the first matching row is read.
		while(cursor.moveToFirst()){
			userId=cursor.getLong(cursor.getColumnIndex("id"));
			break;
		}
		cursor.close();
		return userId;
	}
	//项目列表内容填入数据库
	public void updateProjectList(String response){
		// Expects a JSON array of project objects with snake_case keys; id is required on each
		// object, and most other fields are copied as strings.
		JSONArray jsonArray = JSONArray.parseArray(response);
		// All rows of the array are committed together by setTransactionSuccessful followed by
		// endTransaction.
		db.beginTransaction();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put("id", Long.parseLong(jsonObject.getString("id")));
			// Optional numeric fields are put only when non-empty. For example, org_id "" is
			// skipped and "12" becomes 12, so on update the stored column keeps its old value and
			// on insert the column gets its default.
			if(!TextUtils.isEmpty(jsonObject.getString("org_id")))
				values.put("org_id", Integer.parseInt(jsonObject.getString("org_id")));
			values.put("name", jsonObject.getString("name"));
			values.put("customer_name1", jsonObject.getString("customer_name1"));
			values.put("create_time", jsonObject.getString("create_time"));
			values.put("access_time", jsonObject.getString("access_time"));
			if(!TextUtils.isEmpty(jsonObject.getString("create_user_id")))
				values.put("create_user_id",
						Long.parseLong(jsonObject.getString("create_user_id")));
			values.put("start_time", jsonObject.getString("start_time"));
			values.put("end_time", jsonObject.getString("end_time"));
			values.put("industry_name", jsonObject.getString("industry_name"));
			values.put("progress_remark",
					jsonObject.getString("progress_remark"));
			if(!TextUtils.isEmpty(jsonObject.getString("investment_org_id")))
				values.put("investment_org_id",
						Integer.parseInt(jsonObject.getString("investment_org_id")));
			if(!TextUtils.isEmpty(jsonObject.getString("org_level")))
			values.put("org_level",
					Integer.parseInt(jsonObject.getString("org_level")));
			values.put("project_stage", jsonObject.getString("project_stage"));
			if(!TextUtils.isEmpty(jsonObject.getString("expect_apnum")))
			values.put("expect_apnum",
					Integer.parseInt(jsonObject.getString("expect_apnum")));
			values.put("org_province", jsonObject.getString("org_province"));
			values.put("source", jsonObject.getString("source"));
			values.put("install_way", jsonObject.getString("install_way"));
			values.put("project_type", jsonObject.getString("project_type"));
			values.put("isvalid", jsonObject.getString("isvalid"));
			values.put("is_config", jsonObject.getString("is_config"));
			values.put("server_address", jsonObject.getString("server_address"));
			
			long id = Long.parseLong(jsonObject.getString("id"));
			// Upsert keyed on the server project id, so sending the same project again replaces
			// its row instead of adding another.
			Cursor cursor = db.rawQuery("select * from t_project where id="
					+ id, null);
			if (cursor.moveToFirst()) {
				db.update("t_project", values, "id = ?",
						new String[] { String.valueOf(id) });
			} else {
				db.insert("t_project", null, values);
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	//删除该用户除role_id为0以外的角色记录
	private void clearTUserProjectRoleByUserId(long userid){
		// Keeps this user's rows whose role_id is 0 and removes the rest, so role-0 rows survive a
		// refresh from the server.
		String clearTUserProjectRoleByUserIdStr="delete from t_user_project_role where user_id"+equalStr+" and role_id<> 0 ";
		db.execSQL(clearTUserProjectRoleByUserIdStr,new String[] { String.valueOf(userid) });
	}	
	/**
	 * The user id comes from the first element only, so the whole array is treated as belonging to
	 * one user. An empty array deletes nothing and inserts nothing, which leaves the existing
	 * roles in place.
	 */
	public void updateRoleList(String response){
		JSONArray jsonArray = JSONArray.parseArray(response);
		if(jsonArray.size()>0){
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			long userid=Long.parseLong(jsonObject.getString("user_id"));
			// The delete runs before, and outside of, the transaction that wraps the inserts.
			clearTUserProjectRoleByUserId(userid);
		}
		db.beginTransaction();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put("user_id", Long.parseLong(jsonObject.getString("user_id")));
			values.put("project_id", Long.parseLong(jsonObject.getString("project_id")));
			values.put("role_id", Long.parseLong(jsonObject.getString("role_id")));
			values.put("start_time", jsonObject.getString("start_time"));
			values.put("end_time", jsonObject.getString("end_time"));
			// Plain inserts with no key lookup; this relies on the delete above having cleared the
			// user's non-zero roles.
			db.insert("t_user_project_role", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	//更新设备数量
	public void updateAcNum(String name){
		// Counts t_project_ac_info rows whose MAC is mapped to any project in which the named user
		// holds a role. Because IN tests membership, a controller mapped to projects 1 and 2, both
		// held by the user, is counted once.
		String getAcNumSQL="SELECT"
				+ "    count(*)"
				+ " FROM"
				+ "    t_project_ac_info"
				+ " WHERE"
				+ "    ac_mac IN ("
				+ "        SELECT"
				+ "            ac_mac"
				+ "        FROM"
				+ "            t_project_ac_mac"
				+ "        WHERE"
				+ "            project_id IN ("
				+ "                SELECT"
				+ "                    project_id"
				+ "                FROM"
				+ "                    t_user_project_role"
				+ "                WHERE"
				+ "                    user_id IN ("
				+ "                        SELECT"
				+ "                            id"
				+ "                        FROM"
				+ "                            t_user"
				+ "                        WHERE"
				+ "                            username = ?"
				+ "                    )"
				+ "            )"
				+ "    )";
		int ac_num=0;
		Cursor cursor=db.rawQuery(getAcNumSQL, new String[] { String.valueOf(name) });
		while(cursor.moveToFirst()){
			ac_num=cursor.getInt(0);
			break;
		}
		cursor.close();
		
		// The count is stored in t_user.ac_num, which is where getAcNum reads it.
		String updateSql="UPDATE t_user SET ac_num = "+ac_num+" WHERE username=?";
		db.execSQL(updateSql, new Object[] { String.valueOf(name) });
	}
	//更新ap数量
	public void updateApNum(String name){	
		// Counts every row of t_ap_current without filtering by name, so it assumes
		// updateTApCurrent was last run for this same user; name only picks which t_user row
		// receives the count.
		String getApNumSQL="select COUNT(*) from t_ap_current";
		int ap_num=0;
		Cursor cursor=db.rawQuery(getApNumSQL, null);
		while(cursor.moveToFirst()){
			ap_num=cursor.getInt(0);
			break;
		}
		cursor.close();
		
		String updateSql="UPDATE t_user SET ap_num = "+ap_num+" WHERE username=?";
		db.execSQL(updateSql, new Object[] { String.valueOf(name) });
	}
	//更新同步时间
	public void updateSyncTime(String name) {
		// Locale.US keeps the digits ASCII whatever the device locale is; the time is the device's
		// local time in the default time zone.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String curDateStr=formatter.format(new Date());
		
		// getApInfoUpdateTime reads this value back.
		String updateSql="UPDATE t_user SET ap_info_update_time = '"+curDateStr+"' WHERE username=?";
		db.execSQL(updateSql, new Object[] { String.valueOf(name) });
	}
	/**
	 * 更新设备相关信息
	 * @param response
	 */
	public void updateAcInfo(String response){
		// Expects a JSON array of controller objects; the rows are upserted on ac_mac with all
		// seven columns taken from the response.
		JSONArray jsonArray = JSONArray.parseArray(response);
		db.beginTransaction();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put("ac_mac", jsonObject.getString("ac_mac"));
			values.put("ac_name", jsonObject.getString("ac_name"));
			values.put("software_version", jsonObject.getString("software_version"));
			values.put("product_id", jsonObject.getString("product_id"));
			values.put("system_description", jsonObject.getString("system_description"));
			values.put("update_time", jsonObject.getString("update_time"));
			values.put("software_number", jsonObject.getString("software_number"));
			
			String acMac=jsonObject.getString("ac_mac");
			Cursor cursor = db.rawQuery("select * from t_project_ac_info where ac_mac= ?", new String[] { String.valueOf(acMac) });
			if(cursor.moveToFirst()){
				db.update("t_project_ac_info", values, "ac_mac = ?",
						new String[] { String.valueOf(acMac) });
			}
			else{
				db.insert("t_project_ac_info", null, values);
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * 更新项目与设备mac的对应关系
	 * @param response
	 */
	public void updateAcMac(String response){
		// Expects a JSON array of project-to-controller links; the rows are upserted on the server
		// id.
		JSONArray jsonArray = JSONArray.parseArray(response);
		db.beginTransaction();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put("id", Long.parseLong(jsonObject.getString("id")));
			values.put("project_id", Long.parseLong(jsonObject.getString("project_id")));
			values.put("ac_mac", jsonObject.getString("ac_mac"));
			values.put("start_time", jsonObject.getString("start_time"));
			values.put("end_time", jsonObject.getString("end_time"));
			values.put("ac_name", jsonObject.getString("ac_name"));
			// The JSON key "status" is stored in the column "state".
			values.put("state", jsonObject.getString("status"));
			
			long id=Long.parseLong(jsonObject.getString("id"));
			Cursor cursor = db.rawQuery("select * from t_project_ac_mac where id= "+id, null);
			if(cursor.moveToFirst()){
				db.update("t_project_ac_mac", values, "id = ?",
						new String[] { String.valueOf(id) });
			}
			else{
				db.insert("t_project_ac_mac", null, values);
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	//获得用户所管理项目下的设备mac列表
	public List<String> getAcListByUsername(String name){
		List<String> acList = new ArrayList<String>();
		String getAcListByUsernameSQL="SELECT"
				+ "            ac_mac"
				+ "        FROM"
				+ "            t_project_ac_mac"
				+ "        WHERE"
				+ "            project_id IN ("
				+ "                SELECT"
				+ "                    project_id"
				+ "                FROM"
				+ "                    t_user_project_role"
				+ "                WHERE"
				+ "                    user_id IN ("
				+ "                        SELECT"
				+ "                            id"
				+ "                        FROM"
				+ "                            t_user"
				+ "                        WHERE"
				+ "                            username = ?"
				+ "                    )"
				+ "            )";
		Cursor cursor=db.rawQuery(getAcListByUsernameSQL, new String[] { String.valueOf(name) });
		
		// moveToNext steps from before the first row, so every row is collected, unlike the
		// single-row readers above.
		while(cursor.moveToNext()){
			acList.add(cursor.getString(cursor.getColumnIndex("ac_mac")));
		}	
		cursor.close();
		return acList;
	}
	/**
	 * 将ap列表写入数据库，返回AP的个数
	 * @param response
	 */
	public int updateTAp(String response){
		// The response is an object wrapping a "data" array whose camelCase keys are mapped to
		// t_ap's snake_case columns.
		JSONObject data = JSONObject.parseObject(response);
		JSONArray jsonArray = data.getJSONArray("data");
		if (jsonArray == null) {
			// Without a "data" array the method returns 0 and the database is left untouched.
			return 0;
		}
		// The count is the number of array entries, so two entries with the same mac count as 2
		// even though they end up in one row.
		int apNum = jsonArray.size();
		db.beginTransaction();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put("ap_mac", jsonObject.getString("mac"));
			values.put("ap_name", jsonObject.getString("name"));
			values.put("ac_mac", jsonObject.getString("acMac"));
			values.put("group_name", jsonObject.getString("groupName"));
			values.put("product_id", jsonObject.getString("productID"));
			values.put("software_version", jsonObject.getString("softwareVersion"));
			values.put("serial_number", jsonObject.getString("serialNumber"));
			values.put("ip", jsonObject.getString("ip"));
			values.put("state", jsonObject.getString("state"));

			String apMac = jsonObject.getString("mac");
			Cursor cursor = db.rawQuery("select * from t_ap where ap_mac= ?",
					new String[] { String.valueOf(apMac) });
			if (cursor.moveToFirst()) {
				db.update("t_ap", values, "ap_mac = ?",
						new String[] { String.valueOf(apMac) });
			} else {
				db.insert("t_ap", null, values);
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return apNum;
	}
	//将bssid列表写入数据库，返回记录个数
	public int updateTWlanBssid(String response) {
		// Same wrapper shape as updateTAp; the apMac, radioId and bssid keys fill the t_wlan_bssid
		// columns.
		JSONObject data = JSONObject.parseObject(response);
		JSONArray jsonArray = data.getJSONArray("data");
		if (jsonArray == null) {
			return 0;
		}
		int wlanBssidNum = jsonArray.size();
		db.beginTransaction();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put("ap_mac", jsonObject.getString("apMac"));
			values.put("radio_id", jsonObject.getString("radioId"));
			values.put("bssid", jsonObject.getString("bssid"));

			// Upsert keyed on bssid, so a BSSID reported again under another AP moves to that AP.
			String bssidStr = jsonObject.getString("bssid");
			Cursor cursor = db.rawQuery(
					"select * from t_wlan_bssid where bssid= ?",
					new String[] { String.valueOf(bssidStr) });
			if (cursor.moveToFirst()) {
				db.update("t_wlan_bssid", values, "bssid = ?",
						new String[] { String.valueOf(bssidStr) });
			} else {
				db.insert("t_wlan_bssid", null, values);
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return wlanBssidNum;
	}

	public void sqlTest() {
		ContentValues values = new ContentValues();
		values.put("ap_mac", "5869.6cbb.2893");
		values.put("radio_id", "1");
		values.put("bssid", "1669.6cbb.2896");
		db.insert("t_wlan_bssid", null, values);
	}
	
	//根据apMac获得ap详细信息，若无该apMac的记录，返回null
	public TAp getApInfoByApMac(String apMac) {
		// Reads the scoped snapshot rather than t_ap, so an AP outside the current user's projects
		// is reported as missing.
		Cursor cursor = db.rawQuery("select * from t_ap_current where ap_mac = ? ",
				new String[] { String.valueOf(apMac) });
		TAp tap = null;
		while (cursor.moveToFirst()) {
			tap = new TAp();
			tap.setApMac(cursor.getString(cursor.getColumnIndex("ap_mac")));
			tap.setApName(cursor.getString(cursor.getColumnIndex("ap_name")));
			tap.setAcMac(cursor.getString(cursor.getColumnIndex("ac_mac")));
			tap.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
			tap.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
			tap.setSoftwareVersion(cursor.getString(cursor.getColumnIndex("software_version")));
			tap.setSerialNumber(cursor.getString(cursor.getColumnIndex("serial_number")));
			tap.setIp(cursor.getString(cursor.getColumnIndex("ip")));
			tap.setState(cursor.getString(cursor.getColumnIndex("state")));
			break;
		}
		cursor.close();
		return tap;
	}
	
	public String getApNameByBssid(String bssid) {
		String apName = null;
		// Resolves the BSSID to an AP MAC through t_wlan_bssid, then takes the name from
		// t_ap_current; returns null when the BSSID is unknown or its AP is not in the snapshot.
		String getApNumSQL = "SELECT"
				+ "   ap_name"
				+ " FROM"
				+ " t_ap_current WHERE"
				+ "   ap_mac IN ("
				+ "       SELECT"
				+ "           ap_mac"
				+ "       FROM"
				+ " t_wlan_bssid       WHERE bssid = ? )";
		Cursor cursor = db.rawQuery(getApNumSQL, new String[] { String.valueOf(bssid) });
		while (cursor.moveToFirst()) {
			apName = cursor.getString(cursor.getColumnIndex("ap_name"));
			break;
		}
		cursor.close();
		return apName;
	}
	
	//根据bssid获得ip
	public String getApIpByBssid(String bssid) {
		String ap_name = null;
		// Same two-step path as getApNameByBssid, returning the ip column instead.
		String getApNumSQL = "SELECT"
				+ "   ip"
				+ " FROM"
				+ " t_ap_current WHERE"
				+ "   ap_mac IN ("
				+ "       SELECT"
				+ "           ap_mac"
				+ "       FROM"
				+ " t_wlan_bssid       WHERE bssid = ? )";
		Cursor cursor = db.rawQuery(getApNumSQL, new String[] { String.valueOf(bssid) });
		while (cursor.moveToFirst()) {
			ap_name = cursor.getString(cursor.getColumnIndex("ip"));
			break;
		}
		cursor.close();
		return ap_name;
	}
	
	//获得apMac根据bssid,若无Mac,则返回null
	public String getApMacByBssid(String bssid) {
		String apMac = null;
		// Reads t_wlan_bssid only, so it resolves even APs that are outside the current snapshot.
		String getApNumSQL = "       SELECT"
				+ "           ap_mac"
				+ "       FROM"
				+ " t_wlan_bssid       WHERE bssid = ? ";
		Cursor cursor = db.rawQuery(getApNumSQL, new String[] { String.valueOf(bssid) });
		while (cursor.moveToFirst()) {
			apMac = cursor.getString(cursor.getColumnIndex("ap_mac"));
			break;
		}
		cursor.close();
		return apMac;
	}
	
	/**
	 * Upsert keyed on ac_mac from a locally built entity. An existing row keeps its stored
	 * software_number and system_description, which are also copied back into the passed entity so
	 * the caller sees them; a new row gets empty strings for both.
	 */
	public void updateTProjectAcInfo(TProjectAcInfo tProjectAcInfo) {
		Cursor cursor = db.rawQuery("select * from t_project_ac_info where ac_mac"+equalStr, new String[] {tProjectAcInfo.getAcMac()});
		ContentValues values = new ContentValues();
		values.put("ac_mac", tProjectAcInfo.getAcMac());
		values.put("ac_name", tProjectAcInfo.getAcName());
		values.put("product_id", tProjectAcInfo.getProductId());
		values.put("software_version", tProjectAcInfo.getSoftwareVersion());
		values.put("update_time", tProjectAcInfo.getUpdateTime());
		if (cursor.moveToFirst()) {
			tProjectAcInfo.setSoftwareNumber(cursor.getString(cursor.getColumnIndex("software_number")));
			tProjectAcInfo.setSystemDescription(cursor.getString(cursor.getColumnIndex("system_description")));
			values.put("software_number", tProjectAcInfo.getSoftwareNumber());
			values.put("system_description", tProjectAcInfo.getSystemDescription());
			db.update("t_project_ac_info", values, "ac_mac = ?",
					new String[] { String.valueOf(tProjectAcInfo.getAcMac()) });
		} else {
			values.put("software_number", "");
			values.put("system_description", "");
			db.insert("t_project_ac_info", null, values);
		}
		cursor.close();
	}
	/**
	 * Matches projects by name rather than id. An existing project's id is returned and its row is
	 * left unchanged; otherwise a row is created and its new id is returned, so the result is
	 * never null.
	 */
	public Long updateTProject(TProject tProject) {
		Long id = null;
		Cursor cursor = db.rawQuery("select * from t_project where name"+equalStr, new String[] {tProject.getName()});
		if (cursor.moveToFirst()) {
			id = cursor.getLong(cursor.getColumnIndex("id"));
		}
		else {
			Date curDate = new Date();
			ContentValues values = new ContentValues();
			// A new project's id is the current epoch time in milliseconds.
			id = curDate.getTime();
			values.put("id", id);
			// A locally created project gets org_id 1, creation and start times set to now, and
			// fixed values for the end time, industry, validity, type and install way.
			values.put("org_id", 1);
			values.put("name", tProject.getName());
			values.put("create_user_id", tProject.getCreateUserId());
			
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			String curDateStr=formatter.format(curDate);
			values.put("create_time", curDateStr);
			values.put("start_time", curDateStr);
			values.put("end_time", "2037-12-31 23:59:59");	
			values.put("industry_name", "未知");
			values.put("isvalid", "1");
			values.put("project_type", "0");
			values.put("install_way", "Telnet");
			db.insert("t_project", null, values);
		}
		cursor.close();
		return id;
	}
	public void updateTUserProjectRole(TUserProjectRole tUserProjectRole) {
		// Upsert keyed on the pair (user_id, project_id); role_id and the time columns come from
		// the entity in both cases.
		Cursor cursor = db.rawQuery("select * from t_user_project_role where user_id"+equalStr+" and project_id"+"=?", new String[] {String.valueOf(tUserProjectRole.getUserId()), String.valueOf(tUserProjectRole.getProjectId())});
		ContentValues values = new ContentValues();
		values.put("user_id", tUserProjectRole.getUserId());
		values.put("project_id", tUserProjectRole.getProjectId());
		values.put("role_id", tUserProjectRole.getRoleId());
		values.put("start_time", tUserProjectRole.getStartTime());
		values.put("end_time", tUserProjectRole.getEndTime());
		if (cursor.moveToFirst()) {
			db.update("t_user_project_role", values, "user_id"+"=? and "+"project_id"+"=?",
					new String[] { String.valueOf(tUserProjectRole.getUserId()),  String.valueOf(tUserProjectRole.getProjectId())});
		} else {
			db.insert("t_user_project_role", null, values);
		}
		cursor.close();
	}
	public void updateTProjectAcMac(TProjectAcMac tProjectAcMac) {
		// Upsert keyed on the pair (ac_mac, project_id); the state column is never written here.
		Cursor cursor = db.rawQuery("select * from t_project_ac_mac where ac_mac"+equalStr+" and project_id"+"=?", new String[] {String.valueOf(tProjectAcMac.getAcMac()), String.valueOf(tProjectAcMac.getProjectId())});
		ContentValues values = new ContentValues();
		Date curDate = new Date();
		// The millisecond timestamp is put on both paths, so an update also replaces the row's id
		// with a new one.
		long id = curDate.getTime();
		values.put("id", id);
		values.put("ac_name", tProjectAcMac.getAcName());
		values.put("ac_mac", tProjectAcMac.getAcMac());
		values.put("project_id", tProjectAcMac.getProjectId());
		values.put("start_time", tProjectAcMac.getStartTime());
		values.put("end_time", tProjectAcMac.getEndTime());
		if (cursor.moveToFirst()) {
			db.update("t_project_ac_mac", values, "ac_mac"+"=? and "+"project_id"+"=?",
					new String[] { String.valueOf(tProjectAcMac.getAcMac()),  String.valueOf(tProjectAcMac.getProjectId())});
		} else {
			db.insert("t_project_ac_mac", null, values);
		}
		cursor.close();
	}
	
	
	/**
	 * Refreshes only name, controller, ip and state from the entity list; an existing row's
	 * product, version, serial and group columns are written back with their stored values.
	 */
	public void updateTApByConfigSum(List<TAp> tApList) {
		db.beginTransaction();
		for (int i = 0; i < tApList.size(); i++) {
			TAp tAp = tApList.get(i);
			ContentValues values = new ContentValues();
			values.put("ap_mac", tAp.getApMac());
			values.put("ap_name", tAp.getApName());
			values.put("ac_mac", tAp.getAcMac());
			values.put("ip", tAp.getIp());
			// The state text "Run" becomes 1 and any other text becomes 0; a null state throws
			// NullPointerException inside the open transaction.
			int state = tAp.getState().equals("Run")? 1:0;
			values.put("state", state);
			String apMac = tAp.getApMac();
			Cursor cursor = db.rawQuery("select * from t_ap where ap_mac= ?",
					new String[] { String.valueOf(apMac) });
			if (cursor.moveToFirst()) {
				values.put("product_id", cursor.getString(cursor.getColumnIndex("product_id")));
				values.put("software_version", cursor.getString(cursor.getColumnIndex("software_version")));
				values.put("serial_number", cursor.getString(cursor.getColumnIndex("serial_number")));
				values.put("group_name", cursor.getString(cursor.getColumnIndex("group_name")));
				db.update("t_ap", values, "ap_mac = ?",
						new String[] { String.valueOf(apMac) });
			} else {
				// New APs are inserted without version, product, serial or group data;
				// updateTApByVerAll fills those columns later.
				db.insert("t_ap", null, values);
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * The counterpart to updateTApByConfigSum: it writes only the product, version and serial
	 * columns and keeps the rest of an existing row, so the two can fill t_ap from separate
	 * sources in either order.
	 */
	public void updateTApByVerAll(List<TAp> tApList) {
		db.beginTransaction();
		for (int i = 0; i < tApList.size(); i++) {
			TAp tAp = tApList.get(i);
			ContentValues values = new ContentValues();
			values.put("ap_mac", tAp.getApMac());
			values.put("product_id", tAp.getProductId());
			values.put("software_version", tAp.getSoftwareVersion());
			values.put("serial_number", tAp.getSerialNumber());
			
			String apMac = tAp.getApMac();
			Cursor cursor = db.rawQuery("select * from t_ap where ap_mac= ?",
					new String[] { String.valueOf(apMac) });
			if (cursor.moveToFirst()) {
				values.put("ac_mac", cursor.getString(cursor.getColumnIndex("ac_mac")));
				values.put("ap_name", cursor.getString(cursor.getColumnIndex("ap_name")));
				values.put("ip", cursor.getString(cursor.getColumnIndex("ip")));
				// State is read back as text and rewritten as it is stored.
				values.put("state", cursor.getString(cursor.getColumnIndex("state")));
				values.put("group_name", cursor.getString(cursor.getColumnIndex("group_name")));
				db.update("t_ap", values, "ap_mac = ?",
						new String[] { String.valueOf(apMac) });
			} else {
				db.insert("t_ap", null, values);
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * The entity-list version of the JSON BSSID writer above; it upserts on bssid inside one
	 * transaction.
	 */
	public void updateTWlanBssid(List<TWlanBssid> wlanBssidList) {
		db.beginTransaction();
		for (int i = 0; i < wlanBssidList.size(); i++) {
			TWlanBssid tWlanBssid = wlanBssidList.get(i);
			ContentValues values = new ContentValues();
			values.put("ap_mac", tWlanBssid.getApMac());
			values.put("bssid", tWlanBssid.getBssid());
			values.put("radio_id", tWlanBssid.getRadioId());
			String bssid = tWlanBssid.getBssid();
			Cursor cursor = db.rawQuery("select * from t_wlan_bssid where bssid= ?",
					new String[] { String.valueOf(bssid) });
			if (cursor.moveToFirst()) {
				db.update("t_wlan_bssid", values, "bssid = ?",
						new String[] { String.valueOf(bssid) });
			} else {
				db.insert("t_wlan_bssid", null, values);
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
