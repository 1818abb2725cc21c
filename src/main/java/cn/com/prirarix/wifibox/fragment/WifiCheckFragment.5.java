package cn.com.prirarix.wifibox.fragment;
import android.app.Fragment;
import android.content.ContentValues;
import android.text.TextUtils;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckSummary;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.WifiCheckUtil;

import com.alibaba.fastjson.JSONArray;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the check report. Each insert method appends one subject to the JSONArray and sets the
 * matching pass flags on mWifiCheckResult. insertAdvice later reads those flags, so it has to run
 * after the others.
 */
public class WifiCheckFragment extends Fragment {

	private WifiCheckResult mWifiCheckResult = null;

	private Map<String, String> buddyMap;
	private WifiCheckSummary mCheckSummary;

	private WifiCheckConfig mWifiCheckConfig;

	private String serverName;
	private String serverUrl;

	private Map<String, String> mAssocBssid;
	private Map<String, Map<String, Object>> ipMap;
	private Map<String, Map<String, Object>> macMap;

	/**
	 * Adds one connectivity subject per pinged address, with address, average delay and loss rows,
	 * and records gateway and DNS failures on mWifiCheckResult.
	 */
	private void insertPing(JSONArray jsonArray) {
		// Both flags start true, and only a failing gateway or dns row clears them, so addresses
		// with no rows leave them passing.
		mWifiCheckResult.setPingGatewayOk(true);
		mWifiCheckResult.setPingDnsOk(true);
		boolean checkResult;
		boolean connStatus ;
		// Index i reads the delay, address and loss-rate lists and the configured address list in
		// step. All four must line up and be at least as long as the delay list.
		for(int i = 0 ; i < mCheckSummary.getPingDelayList().size() ; i++) {
			List<ContentValues> listContentValues = new ArrayList<ContentValues>();
			ContentValues ipValues = new ContentValues();
			ipValues.put("title", getString(R.string.ip_address));
			ipValues.put("content", mCheckSummary.getPingAddrList().get(i));
			listContentValues.add(ipValues);
			checkResult = true;
			connStatus = false;
			String content = null;
			float delay = mCheckSummary.getPingDelayList().get(i);
			// The threshold test runs first, so -1 is only reached when the configured delay limit
			// is -1 or above.
			if(delay > mWifiCheckConfig.getmTestParamPingDelay()) {
				checkResult = false;
				content = delay + getString(R.string.exceed_target2)
						+ mWifiCheckConfig.getmTestParamPingDelay() + "ms）";
			} else if (delay == -1.0f){
				// A delay of -1 is the unreachable marker: the row fails and is flagged as
				// disconnected rather than slow.
				checkResult = false;
				content = getString(R.string.unconnected);
				connStatus = true;
			} else {
				content = delay +"ms（"+getString(R.string.above_standard)
						+ mWifiCheckConfig.getmTestParamPingDelay()+"ms）";
			}
			ContentValues delayValues = new ContentValues();
			delayValues.put("title", getString(R.string.avg_delay));
			delayValues.put("content", content);
			listContentValues.add(delayValues);
			content = null;
			// The content variable was cleared above, and checkResult carries over from the delay
			// test, so either a slow delay or a high loss fails the row.
			float loss = mCheckSummary.getPingLossRateList().get(i);
			if(loss > mWifiCheckConfig.getmTestParamPingLossRate()) {
				checkResult = false;
				content = loss + getString(R.string.exceed_target3)
						+ mWifiCheckConfig.getmTestParamPingLossRate() + "%）";
			} else if (loss == -1.0f) {
				// A loss of -1 shows as 100% and sets connStatus, but it leaves checkResult as the
				// delay test set it.
				content = "100%";
				connStatus = true;
			} else {
				content = loss + "%（" + getString(R.string.above_standard)
						+ mWifiCheckConfig.getmTestParamPingLossRate() + "%）";
			}
			ContentValues lossValues = new ContentValues();
			lossValues.put("title", getString(R.string.packet_loss_rate));
			lossValues.put("content", content);
			listContentValues.add(lossValues);

			// The label and logo come from the configured address name, while the displayed IP
			// comes from the summary's address list.
			String pingAddr = mWifiCheckConfig.getmTestParamPingAddr().get(i);
			String title = null;
			int logoId = -1;
			if(pingAddr.equals("gateway")) {
				title = getString(R.string.connectivity) + getString(R.string.gateway);
				logoId = WifiCheckUtil.LOGO_ID_ARRAY.LOGO_GATEWAY.ordinal();
			} else if (pingAddr.equals("dns")){
				title = getString(R.string.connectivity) + "DNS";
				logoId = WifiCheckUtil.LOGO_ID_ARRAY.LOGO_DNS.ordinal();
			} else {
				title = getString(R.string.connectivity) + pingAddr;
				logoId = WifiCheckUtil.LOGO_ID_ARRAY.LOGO_GATEWAY.ordinal();
			}

			// Only the literal names "gateway" and "dns" change the result flags. Other addresses
			// are shown but never affect the advice.
			if(!checkResult) {
				if(pingAddr.equals("gateway")){
					mWifiCheckResult.setPingGatewayOk(false);
					mWifiCheckResult.setPingGatewayDisconnected(connStatus);
				} else if(pingAddr.equals("dns")){
					mWifiCheckResult.setPingDnsOk(false);
					mWifiCheckResult.setPingDnsDisconnected(connStatus);
				}
			}

			insertSideBySideSubject(jsonArray, false, title, null,
					pingAddr.equals("gateway") ? getString(R.string.tips_ping_all_excepted_gateway)
							: (pingAddr.equals("dns") ? getString(R.string.tips_ping_badly_dns) : null)
					, logoId, listContentValues);

		}
	}

	/**
	 * Adds the speed-test subject and stores the download and upload rates as strings for
	 * insertAdvice.
	 */
	private void insertSpeedTest(JSONArray jsonArray) {

		mWifiCheckResult.setSpeedOk(true);
		List<ContentValues> list = new ArrayList<ContentValues>();
		// The "NA" placeholder is written back to the field, so later reads of serverName see it
		// too.
		if(TextUtils.isEmpty(serverName))
			serverName = "NA";

		ContentValues serverValues = new ContentValues();
		serverValues.put("title", getString(R.string.speedtest_server));
		serverValues.put("content", serverName);
		list.add(serverValues);

		// The raw value divided by 1024 is shown as M bandwidth. For example, 20480 gives 20.00 M.
		double downSpeed = mCheckSummary.getDownloadSpeed() / 1024.00;
		// insertAdvice reads this back with Double.parseDouble, so it must stay a plain decimal
		// string.
		mWifiCheckResult.setSpeed(String.valueOf(downSpeed));
		DecimalFormat df = new DecimalFormat("#0.00");
		double delay;
		String downString = "";
		// Above 1 M the byte rate is bandwidth/8 in MB/s: 20.00 M shows as 2.50 MB/s. At or below
		// 1 M it is scaled to KB/s: 0.50 M becomes 0.5*1024/8 = 64.00 KB/s.
		if (downSpeed > 1) {
			delay = downSpeed / 8;
		downString = df.format(delay) + "MB/s（"
					+ getString(R.string.equal) + df.format(downSpeed) + "M"
					+ getString(R.string.bandwidth) + "）";
		} else {
			delay = downSpeed * 1024 / 8;
			downString = df.format(delay) + "KB/s（"
					+ getString(R.string.equal) +df.format(downSpeed) + "M"
					+ getString(R.string.bandwidth) + "）";
		}
		ContentValues downValues = new ContentValues();
		downValues.put("title", getString(R.string.speed_download));
		downValues.put("content", downString);
		list.add(downValues);

		double upSpeed = mCheckSummary.getUploadSpeed() / 1024.00;
		mWifiCheckResult.setUploadSpeed(String.valueOf(upSpeed));
		String upString = "";
		if (upSpeed > 1) {
			delay = upSpeed / 8;
			upString = df.format(delay) + "MB/s";
		} else {
			delay = upSpeed * 1024 / 8;
			upString = df.format(delay) + "KB/s";
		}
		ContentValues upValues = new ContentValues();
		upValues.put("title", getString(R.string.speed_upload));
		upValues.put("content", upString);
		list.add(upValues);

		String content = "";
		// The thresholds are compared with the raw summary speeds, not the /1024 values shown
		// above.
		if (!TextUtils.isEmpty(serverUrl)
				&& (mCheckSummary.getDownloadSpeed() < mWifiCheckConfig
						.getmTestParamSpeedTestDownloadThr() || mCheckSummary
						.getUploadSpeed() < mWifiCheckConfig
						.getmTestParamSpeedTestUploadThr())) {
			mWifiCheckResult.setSpeedOk(false);
		} else if (TextUtils.isEmpty(serverUrl)) {
			// With no server URL the test fails whatever speeds were measured, and the tip gets a
			// not-found line before it.
			content = getString(R.string.tips_speed_server_not_found) + "\n";
			mWifiCheckResult.setSpeedOk(false);
		}
		// The slow-speed tip is appended on every path, including when the test passes.
		content += getString(R.string.tips_speed_slow);
		insertSideBySideSubject(jsonArray, false, getString(R.string.exp_speed),
				null, content, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_SPEED.ordinal(), list);
		
	}

	/**
	 * More than 10 terminals adds a tip. Exactly 10 does not.
	 */
	private void insertOnlineTerminals(JSONArray jsonArray) {
		String content = buddyMap.size() + getString(R.string.ge);
		String tips = buddyMap.size() > 10 ? getString(R.string.tips_online_terminals_too_many)
				: null;
		insertCommonSubject(jsonArray, false,
				getString(R.string.online_terminal_num), content, tips,
				WifiCheckUtil.LOGO_ID_ARRAY.LOGO_TERMINALS.ordinal());
	}

	/**
	 * Adds the encryption subject and a side-by-side subject with ARP, DNS and phishing rows,
	 * resetting the three security flags to true first.
	 */
	private void insertSecurity(JSONArray jsonArray) {
		mWifiCheckResult.setEncrypted(true);
		mWifiCheckResult.setSecurityArpOk(true);
		mWifiCheckResult.setSecurityDnsOk(true);

		String content = null;
		String tips = null;
		if (mCheckSummary.isEncrypt()) {
			content = WifiUtil.getDisplaySecurityStringByIndex(mWifiCheckResult.getCapabilities(), mWifiCheckResult.getEncryptType());
		} else {
			content = getString(R.string.net_is_not_encrypted);
			tips = getString(R.string.tips_not_encrypted);
			mWifiCheckResult.setEncrypted(false);
		}
		insertCommonSubject(jsonArray, false, getString(R.string.encrypt),
				content, tips, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_ENCRYPTION.ordinal());

		List<ContentValues> list = new ArrayList<ContentValues>();

		content = "";
		tips = "";
		if (!mCheckSummary.isArpAttacked()) {
			content = getString(R.string.not_found);
		} else {
			// On an ARP attack, ipMap and macMap must both be non-null. Only keys with more than
			// one inner key are listed, one "key: a b" line each, ended by \r\n.
			for (Map.Entry<String, Map<String, Object>> entry : ipMap.entrySet()) {
				if(entry.getValue().size() > 1) {
					content += entry.getKey()+":";
					for(String macStr : entry.getValue().keySet()) {
						content +=" "+ macStr;
					}
					content += "\r\n";
				}
			}

			for (Map.Entry<String, Map<String, Object>> entry : this.macMap.entrySet()){
				if(entry.getValue().size() > 1) {
					content += entry.getKey()+":";
					for(String macStr : entry.getValue().keySet()) {
						content +=" "+ macStr;
					}
					content += "\r\n";
				}
			}
			content += getString(R.string.arp_detected);
			tips = getString(R.string.tips_arp_attacked);
			mWifiCheckResult.setSecurityArpOk(false);
		}
		ContentValues arpValues = new ContentValues();
		arpValues.put("title", getString(R.string.safety_arp));
		arpValues.put("content", content);
		list.add(arpValues);

		content = "";
		if (!mCheckSummary.isDnsAttacked()) {
			content = getString(R.string.not_found);
		} else {
			content = "probe.example " + getString(R.string.dns_result)
					+ mCheckSummary.getDnsParseIp1();
			// tips starts as "" when there is no ARP attack, so a DNS-only result yields a tip
			// that begins with a newline.
			tips += "\n" + getString(R.string.tips_dns_hacked);
			mWifiCheckResult.setSecurityDnsOk(false);
		}
		ContentValues dnsValues = new ContentValues();
		dnsValues.put("title", getString(R.string.safety_dns));
		dnsValues.put("content", content);
		list.add(dnsValues);

		// phishing check always reports nothing found
		content = getString(R.string.not_found);
		ContentValues fishValues = new ContentValues();
		fishValues.put("title", getString(R.string.safety_fish));
		fishValues.put("content", content);
		list.add(fishValues);

		insertSideBySideSubject(jsonArray, false,
				getString(R.string.test_security), "", tips,
				WifiCheckUtil.LOGO_ID_ARRAY.LOGO_SECURITY.ordinal(), list);
	}

	/**
	 * Turns the pass flags into diagnosis rows. Each !(!a || !b) here is simply a && b.
	 */
	private void insertAdvice(JSONArray jsonArray) {

		boolean speedAndWebOk = !(!mWifiCheckResult.isSpeedOk() || !mWifiCheckResult
				.isWebOk());
		boolean ispingOk = !(!mWifiCheckResult.isPingGatewayOk() || !mWifiCheckResult
				.isPingDNSOk());
		boolean otherWebAndSpeedOk = !(!mWifiCheckResult.isInterfereOk() || !mWifiCheckResult
				.isRssiOk());
		String diagnosticResult = "", diagnosticReason = "", diagnosticSolution = "";
		if (speedAndWebOk) {
			// Speed and web passed, so a diagnosis is only given when interference or RSSI failed.
			// Otherwise no main result is produced.
			if (!otherWebAndSpeedOk) {
				if (mWifiCheckResult.isInterfereOk()
						&& !mWifiCheckResult.isRssiOk()) {
					diagnosticResult = getString(R.string.wifi_cover_poor);
					diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
				} else {
					// When the best channel differs from the current one, the solution names that
					// channel. Otherwise it falls back to coverage or the best-channel
					// interference text. This same chain repeats in the branches below.
					if(mWifiCheckResult.getBestChannel() != mWifiCheckResult.getChannel()) {
						diagnosticResult = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong)
								+ mWifiCheckResult.getBestChannel() + getString(R.string.solution_interfere_strong_suffix);
					} else if(!mWifiCheckResult.isRssiOk()) {
						diagnosticResult = getString(R.string.wifi_cover_poor);
						diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
					} else {
						diagnosticResult = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong_best_channel);
					}
				}
			}
		} else if (ispingOk) {
			if (!otherWebAndSpeedOk) {
				// A failed speed test takes precedence over slow web for the headline.
				diagnosticResult = !mWifiCheckResult.isSpeedOk() ? getString(R.string.speed_low)
						: getString(R.string.web_slow);
				if (mWifiCheckResult.isInterfereOk()
						&& !mWifiCheckResult.isRssiOk()) {
					diagnosticReason = getString(R.string.wifi_cover_poor);
					diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
				} else {
					if(mWifiCheckResult.getBestChannel() != mWifiCheckResult.getChannel()) {
						diagnosticReason = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong)
								+ mWifiCheckResult.getBestChannel() + getString(R.string.solution_interfere_strong_suffix);
					} else if(!mWifiCheckResult.isRssiOk()) {
						diagnosticReason = getString(R.string.wifi_cover_poor);
						diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
					} else {
						diagnosticReason = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong_best_channel);
					}
				}
			} else {
				if (!mWifiCheckResult.isSpeedOk()
						&& mWifiCheckResult.isWebOk()) {
					diagnosticResult = getString(R.string.speed_low);
					diagnosticReason = getString(R.string.reason_speed_low);
					diagnosticSolution = getString(R.string.solution_speed_low);
				} else if (mWifiCheckResult.isSpeedOk()
						&& !mWifiCheckResult.isWebOk()) {
					diagnosticResult = getString(R.string.web_slow);
					diagnosticReason = getString(R.string.reason_web_slow);
					diagnosticSolution = getString(R.string.solution_web_slow);
				} else {
					diagnosticResult = getString(R.string.speed_low);
					diagnosticReason = getString(R.string.reason_speed_low_and_web_slow);
					diagnosticSolution = getString(R.string.solution_speed_low_and_web_slow);
				}
			}
		} else {
			// Ping failed while the radio checks passed.
			if (otherWebAndSpeedOk) {
				double speed = Double.parseDouble(mWifiCheckResult.getSpeed());
				double uploadSpeed = Double.parseDouble(mWifiCheckResult.getUploadSpeed());
				// Exact zero for both speeds together with isWebAllZero means nothing got through
				// at all. If both pings were disconnected it is a link-down case, and otherwise
				// the other reason applies.
				if(speed == 0 && uploadSpeed == 0 && mWifiCheckResult.isWebAllZero()) {
					diagnosticResult = getString(R.string.network_unreachable);
					if(mWifiCheckResult.isPingDnsDisconnected() && mWifiCheckResult.isPingGatewayDisconnected()) {
						diagnosticReason = getString(R.string.reason_network_unreachable_linkdown);
						diagnosticSolution = getString(R.string.solution_network_unreachable_linkdown);
					} else {
						diagnosticReason = getString(R.string.reason_network_unreachable_no_money);
						diagnosticSolution = getString(R.string.solution_network_unreachable_no_money);
					}
				} else if(mWifiCheckResult.isPingDnsDisconnected() && mWifiCheckResult.isPingGatewayDisconnected()){
					if(!mWifiCheckResult.isSpeedOk() && mWifiCheckResult.isWebOk()) {
						diagnosticResult = getString(R.string.speed_low);
						diagnosticReason = getString(R.string.reason_speed_low);
						diagnosticSolution = getString(R.string.solution_speed_low);
					}else if(mWifiCheckResult.isSpeedOk() && !mWifiCheckResult.isWebOk()) {
						diagnosticResult = getString(R.string.web_slow);
						diagnosticReason = getString(R.string.reason_web_slow);
						diagnosticSolution = getString(R.string.solution_web_slow);
					}else {
						diagnosticResult = getString(R.string.speed_low);
						diagnosticReason = getString(R.string.reason_speed_low_and_web_slow);
						diagnosticSolution = getString(R.string.solution_speed_low_and_web_slow);
					}
				}else {
					// This path sets no reason, so that row is left out below.
					diagnosticResult = getString(R.string.link_no_stable);
					if (!mWifiCheckResult.isPingGatewayOk()
							&& !mWifiCheckResult.isPingDNSOk()){
						diagnosticSolution = getString(R.string.solution_link_no_stable);
					} else if (!mWifiCheckResult.isPingGatewayOk()) {
						diagnosticSolution = getString(R.string.solution_link_no_stable_gateway);
					} else if (!mWifiCheckResult.isPingDNSOk()) {
						diagnosticSolution = getString(R.string.solution_link_no_stable_dns);
					} else {
						diagnosticSolution = getString(R.string.solution_link_no_stable_others);
					}
				}
			} else {
				diagnosticResult = !mWifiCheckResult.isSpeedOk() ? getString(R.string.speed_low)
						: getString(R.string.web_slow);
				if (mWifiCheckResult.isInterfereOk()
						&& !mWifiCheckResult.isRssiOk()) {
					diagnosticReason = getString(R.string.wifi_cover_poor);
					diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
				} else {
					if(mWifiCheckResult.getBestChannel() != mWifiCheckResult.getChannel()) {
						diagnosticReason = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong)
								+ mWifiCheckResult.getBestChannel() + getString(R.string.solution_interfere_strong_suffix);
					} else if(!mWifiCheckResult.isRssiOk()) {
						diagnosticReason = getString(R.string.wifi_cover_poor);
						diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
					} else {
						diagnosticReason = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong_best_channel);
					}
				}
			}
		}

		List<ContentValues> list = new ArrayList<ContentValues>();
		ContentValues diagResult, diagReason, diagSolu;
		// Reason and solution rows are only added after a non-empty result. The solution row is
		// added even if its text is empty.
		if(!TextUtils.isEmpty(diagnosticResult)){
			diagResult = new ContentValues();
			diagResult.put("title", getString(R.string.diagnostic_result));
			diagResult.put("content", diagnosticResult);
			list.add(diagResult);
		
			if(!TextUtils.isEmpty(diagnosticReason)){
				diagReason = new ContentValues();
				diagReason.put("title", getString(R.string.possible_reason));
				diagReason.put("content", diagnosticReason);
				list.add(diagReason);
			}
		
			diagSolu = new ContentValues();
			diagSolu.put("title", getString(R.string.solution));
			diagSolu.put("content", diagnosticSolution);
			list.add(diagSolu);
		}

		//several BSSIDs associated for the same network: roaming may occur
		if(mAssocBssid.size() > 1) {
			diagResult = new ContentValues();
			diagResult.put("title", getString(R.string.diagnostic_result));
			diagResult.put("content", getString(R.string.frequent_roam_may_occur));
			list.add(diagResult);

			diagSolu = new ContentValues();
			diagSolu.put("title", getString(R.string.solution));
			diagSolu.put("content", getString(R.string.solution_frequent_roam_may_occur));
			list.add(diagSolu);
		}

		if(!mWifiCheckResult.isSecurityArpOk()) {
			diagResult = new ContentValues();
			diagResult.put("title", getString(R.string.diagnostic_result));
			diagResult.put("content", getString(R.string.arp_abnormal));
			list.add(diagResult);

			diagSolu = new ContentValues();
			diagSolu.put("title", getString(R.string.solution));
			diagSolu.put("content", getString(R.string.solution_arp_abnormal));
			list.add(diagSolu);
		}
		
		if(!mWifiCheckResult.isSecurityDNSOk()) {
			diagResult = new ContentValues();
			diagResult.put("title", getString(R.string.diagnostic_result));
			diagResult.put("content", getString(R.string.dns_hijacking));
			list.add(diagResult);

			diagSolu = new ContentValues();
			diagSolu.put("title", getString(R.string.solution));
			diagSolu.put("content", getString(R.string.solution_dns_hijacking));
			list.add(diagSolu);
		}

		// With no rows at all, the diagnosis subject is omitted entirely.
		if(list.isEmpty()) {
			return;
		}

		insertSideBySideSubject(jsonArray, true, getString(R.string.diagnose),
				null, null, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_DIAG.ordinal(), list);
	}

}
