/*
 * Lists speed-test servers passed as a JSON array in the "json" intent extra, puts an auto-choose
 * row first, and stores the user's pick. A row click writes the row's id through
 * SpeedTestSettingData and sets mChoice to position minus one. The auto row therefore gives -1,
 * and each server row gives its index in jsonArray. Leaving through the up button or the back key
 * runs preFinish. There, -1 asks SpeedTestLookup to find a server again, 0 or more saves that
 * server's JSON, and the initial -2 changes nothing.
 */
package cn.com.prirarix.wifibox.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterSpeedTestServer;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedTestServerListActivity extends AppCompatActivity {
	private AdapterSpeedTestServer mAdapter;
	private ListView mListView;
	/**
	 * -2 means no row has been clicked on this screen; -1 is the auto row; 0 and up index into
	 * jsonArray.
	 */
	private int mChoice = -2;
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_test_server_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.server_list));

		mListView = (ListView) findViewById(R.id.listView);
		mChoice = -2;
		jsonArray = JSONArray.parseArray(getIntent().getStringExtra("json"));

		List<Map<String, String>> mServerList = new ArrayList<>();

		// With no parsable array, the list gets no adapter and no click listener, so nothing can
		// be chosen and preFinish does nothing.
		if (jsonArray != null) {
			mServerList.clear();
			// The auto row uses id "-1" and distance "0" so the adapter can show it like a server
			// row.
			Map<String, String> autoMap = new HashMap<>();
			autoMap.put("id", "-1");
			autoMap.put("name", getString(R.string.auto_choose));
			autoMap.put("dis", "0");
			mServerList.add(autoMap);

			for (int i = 0; i < jsonArray.size(); i++) {
				Map<String, String> map = new HashMap<>();
				map.put("id", jsonArray.getJSONObject(i).getString("id"));
				map.put("url", jsonArray.getJSONObject(i).getString("url"));
				map.put("name", jsonArray.getJSONObject(i).getString("name"));
				map.put("sponsor", jsonArray.getJSONObject(i).getString("sponsor"));
				map.put("country", jsonArray.getJSONObject(i).getString("country"));
				map.put("lat", jsonArray.getJSONObject(i).getString("lat"));
				map.put("lon", jsonArray.getJSONObject(i).getString("lon"));
				map.put("ping", jsonArray.getJSONObject(i).getString("ping"));
				// The distance is cut to a whole number; "12.8" is shown as "12".
				map.put("dis", String.valueOf((int) Double.parseDouble(jsonArray.getJSONObject(i).getString("dis"))));
				mServerList.add(map);
			}

			mAdapter = new AdapterSpeedTestServer(getApplicationContext(), mServerList);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SpeedTestSettingData.writeServerChoice(getApplicationContext(), mServerList.get(position).get("id"));
					// Subtracting one removes the auto row's offset, because the server rows
					// follow jsonArray's order.
					mChoice = position - 1;
					mAdapter.notifyDataSetChanged();
					mListView.invalidate();
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			preFinish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void preFinish() {
		if (mChoice == -1) {
			SpeedTestLookup.getInstance().reFindPingOkServer(getApplicationContext());
		} else if (mChoice > -1) {
			// mChoice indexes jsonArray directly, which is valid only because the list was built
			// in the same order after one leading row.
			CommonUtil.setSelectServerJson(getApplicationContext(), jsonArray.getJSONObject(mChoice));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key runs preFinish only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			preFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
	}

}
