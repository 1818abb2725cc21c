/*
 * Scores how crowded each Wi-Fi channel of one band is, using a list of scan results. getGrade
 * takes the band and the slot count from menuId. For every scanned network except the one whose
 * BSSID is passed in, it adds 100 plus the signal level to that network's own channel slot, then
 * spreads weighted shares of the same value onto nearby slots using the static weight tables.
 * Below API 23 channel width is never read; from API 23 on, the spread follows each result's
 * channelWidth. The constructor is private, so the class is used only through its static method.
 */
package cn.com.prirarix.wifibox.common;

import android.os.Build;

import cn.com.prirarix.wifibox.utils.Log;

import java.util.List;

public class ChannelJudgeForWifiCheck {
	private static final String TAG = "QQ";
	// 相邻信道的干扰权重，下标为与中心信道的距离
	private static float a2g_20mhz[]={0.000f,0.75f,0.25f};
	/**
	 * Each wider table falls off in equal steps away from the centre: 40 MHz by 0.25 over four
	 * neighbours, 80 MHz by 0.125 over eight, and 160 MHz by 0.0625 over sixteen. Index 0 is zero
	 * because the centre slot is credited separately.
	 */
	private static float a2g_40mhz[]={0.000f,0.875f,0.625f,0.375f,0.125f};
	private static float a2g_80mhz[]={0.000f,0.9375f,0.8125f,0.6875f,0.5625f,0.4375f,0.3125f,0.1875f,0.0625f};
	private static float a2g_160mhz[]={0.000f,0.96875f,0.90625f,0.84375f,0.78125f,0.71875f,0.65625f,0.59375f,0.53125f,0.46875f,0.40625f,0.34375f,0.28125f,0.21875f,0.15625f,0.09375f,0.03125f};
	//5G
	private static float a5g_40mhz[]={0.000f,0.5f};

	private ChannelJudgeForWifiCheck() {

	}

	/**
	 * Returns freCount+1 floats, where slots 1..freCount hold the band's channels in order and a
	 * higher value means more interference. A null list leaves every slot at 0. An unknown menuId
	 * yields a one-element array, and the 5 GHz path adds nothing to it.
	 */
	public static float[] getGrade(List<WifiCheckScanResult> mWifiList, int menuId,String bssid) {

		int freCount;
		int x;
		// menuId 1 is 2.4 GHz channels 1-13, 2 is 5 GHz channels 36-64, 3 is 100-140 and 4 is
		// 149-165. The 5 GHz branches below test freCount to tell these apart.
		switch (menuId) {
			case 1:
				freCount = 13;
				break;
			case 2:
				freCount = 8;
				break;
			case 3:
				freCount = 11;
				break;
			case 4:
				freCount = 5;
				break;
			default:
				freCount = 0;
				break;
		}
		x=freCount+1;
		float[] grade = new float[x];
		for (int j = 0; j < x; j++) {
			grade[j] = 0;
		}

		int channel;
		int i, j;
		// Below API 23 every 2.4 GHz network is spread as if it were 20 MHz wide, and 5 GHz
		// networks are not spread at all.
		if (Build.VERSION.SDK_INT < 23) {
			if (menuId == 1) {
				if (mWifiList != null)
					for (WifiCheckScanResult re : mWifiList) {
						if (bssid != null && re.BSSID.equals(bssid)) {//跳过当前连接的Bssid
							continue;
						}
						channel = WifiUtil.frequency2channel(re.frequency);
						if (channel > 13) {//channel 14 has no slot
							continue;
						}
						// The signal level is shifted to a positive weight, so a network at -60
						// dBm adds 40 to its own channel.
						grade[channel] += (100 + (float) re.level);//信号强度
						// Trace for channel 6 at -60 dBm: slots 5 and 7 gain 0.75*40=30, and slots
						// 4 and 8 gain 0.25*40=10. The centre pass adds 0*40. Slots outside 1-13
						// are skipped, which keeps every index inside the array.
						for (i = channel - 2; i <= channel + 2; i++) {
							if (i < 1 || i > 13) {
								continue;
							}
							grade[i] += a2g_20mhz[Math.abs(i - channel)] * (100 + (float) re.level);//信号强度
						}
					}
			} else {//5g
				if (mWifiList != null)
					for (WifiCheckScanResult re : mWifiList) {
						if (bssid != null && re.BSSID.equals(bssid)) {//跳过当前连接的Bssid
							continue;
						}
						channel = WifiUtil.frequency2channel(re.frequency);
						Log.e(TAG, "5G channel=" + channel);
						// A 5 GHz channel counts only if it lies in the band picked by menuId. Its
						// slot is its distance from the band's first channel in steps of 4, plus
						// 1, e.g. channel 52 gives (52-36)/4+1=5.
						if (channel >= 36 && channel <= 64 && freCount == 8) {
							channel = (channel - 36);
							grade[(channel / 4) + 1] += (float) (100 + re.level);
						} else if (channel >= 100 && channel <= 140 && freCount == 11) {

							channel = (channel - 100);
							grade[(channel / 4) + 1] += (float) (100 + re.level);

						} else if (channel >= 149 && channel <= 165 && freCount == 5) {
							// Channels 149-165 map to slots 1-5; channel 165 gives
							// (165-149)/4+1=5.
							channel = (channel - 149);
							grade[(channel / 4) + 1] += (float) (100 + re.level);
						}
					}

			}
		} else {
			if (menuId == 1) {//0-13

				if (mWifiList != null)
					for (WifiCheckScanResult re : mWifiList) {
						if (bssid != null && re.BSSID.equals(bssid)) {//跳过当前连接的Bssid
							continue;
						}
						channel = WifiUtil.frequency2channel(re.frequency);
						if (channel > 13) {//channel 14 has no slot
							continue;
						}
						grade[channel] += (100 + (float) re.level);//信号强度
						// Each width uses its own table and reach: ±2 slots for 20 MHz, ±4 for 40
						// MHz and ±8 for 80 MHz. Any other value is treated as 160 MHz with a
						// reach of ±16. Every window is clipped to slots 1-13.
						if (re.channelWidth == 0) {//20
							for (i = channel - 2; i <= channel + 2; i++) {//权重
								if (i < 1 || i > 13) {
									continue;
								}
								grade[i] += a2g_20mhz[Math.abs(i - channel)] * (100 + (float) re.level);//信号强度
							}
						} else if (re.channelWidth == 1) {//40
							for (i = channel - 4; i <= channel + 4; i++) {//权重
								if (i < 1 || i > 13) {
									continue;
								}
								grade[i] += a2g_40mhz[Math.abs(i - channel)] * (100 + (float) re.level);//信号强度
							}
						} else if (re.channelWidth == 2) {//80
							for (i = channel - 8; i <= channel + 8; i++) {//权重
								if (i < 1 || i > 13) {
									continue;
								}
								grade[i] += a2g_80mhz[Math.abs(i - channel)] * (100 + (float) re.level);//信号强度
							}
						} else {//160
							for (i = channel - 16; i <= channel + 16; i++) {//权重
								if (i < 1 || i > 13) {
									continue;
								}
								grade[i] += a2g_160mhz[Math.abs(i - channel)] * (100 + (float) re.level);//信号强度
							}
						}
					}

			} else {//5G
				if (mWifiList != null)
					for (WifiCheckScanResult re : mWifiList) {
						if (bssid != null && re.BSSID.equals(bssid)) {//跳过当前连接的Bssid
							continue;
						}
						channel = WifiUtil.frequency2channel(re.frequency);
						if (channel >= 36 && channel <= 64 && freCount == 8) {
							channel = (channel - 36);
							// i is the centre slot; j walks its neighbours and is kept inside 1..8
							// for this band.
							i = (channel / 4) + 1;
							grade[i] += (float) (100 + re.level);
							// 40 MHz reaches ±1 slot at weight 0.5. 80 MHz reaches ±2 slots using
							// the 20 MHz table (0.75, 0.25). Widths other than 0, 1 and 2 reach ±4
							// slots using the 40 MHz table.
							if (re.channelWidth == 1) {//40M
								for (j = i - 1; j <= i + 1; j++) {
									if (j >= 1 && j <= 8) {
										grade[j] += a5g_40mhz[Math.abs(j - i)] * (float) (100 + re.level);
									} else {
										continue;
									}
								}
							} else if (re.channelWidth == 2) {//80M
								for (j = i - 2; j <= i + 2; j++) {
									if (j >= 1 && j <= 8) {
										grade[j] += a2g_20mhz[Math.abs(j - i)] * (float) (100 + re.level);
									} else {
										continue;
									}
								}
							} else if (re.channelWidth != 0) {//160M (20 MHz spreads nowhere)
								for (j = i - 4; j <= i + 4; j++) {
									if (j >= 1 && j <= 8) {
										grade[j] += a2g_40mhz[Math.abs(j - i)] * (float) (100 + re.level);
									} else {
										continue;
									}
								}
							}
						} else if (channel >= 149 && channel <= 165 && freCount == 5) {
							channel = (channel - 149);
							// Trace for channel 157 at 80 MHz and -50 dBm: slot 3 gains 50, slots
							// 2 and 4 gain 37.5, and slots 1 and 5 gain 12.5.
							i = (channel / 4) + 1;
							grade[i] += (float) (100 + re.level);
							if (re.channelWidth == 1) {//40M
								for (j = i - 1; j <= i + 1; j++) {
									if (j >= 1 && j <= 5) {
										grade[j] += a5g_40mhz[Math.abs(j - i)] * (float) (100 + re.level);
									} else {
										continue;
									}
								}
							} else if (re.channelWidth == 2) {//80M
								for (j = i - 2; j <= i + 2; j++) {
									if (j >= 1 && j <= 5) {
										grade[j] += a2g_20mhz[Math.abs(j - i)] * (float) (100 + re.level);
									} else {
										continue;
									}
								}
							} else if (re.channelWidth != 0) {//160M (20 MHz spreads nowhere)
								for (j = i - 4; j <= i + 4; j++) {
									if (j >= 1 && j <= 5) {
										grade[j] += a2g_40mhz[Math.abs(j - i)] * (float) (100 + re.level);
									} else {
										continue;
									}
								}
							}
						} else if (channel >= 100 && channel <= 140 && freCount == 11) {//DFS
							channel = (channel - 100);
							// Same slot scheme over slots 1..11, e.g. channel 116 becomes slot 5.
							i = (channel / 4) + 1;
							grade[i] += (float) (100 + re.level);
							if (re.channelWidth == 1) {//40M
								for (j = i - 1; j <= i + 1; j++) {
									if (j >= 1 && j <= 11) {
										grade[j] += a5g_40mhz[Math.abs(j - i)] * (float) (100 + re.level);
									} else {
										continue;
									}
								}
							} else if (re.channelWidth == 2) {//80M
								for (j = i - 2; j <= i + 2; j++) {
									if (j >= 1 && j <= 11) {
										grade[j] += a2g_20mhz[Math.abs(j - i)] * (float) (100 + re.level);
									} else {
										continue;
									}
								}
							} else if (re.channelWidth != 0) {//160M (20 MHz spreads nowhere)
								for (j = i - 4; j <= i + 4; j++) {
									if (j >= 1 && j <= 11) {
										grade[j] += a2g_40mhz[Math.abs(j - i)] * (float) (100 + re.level);
									} else {
										continue;
									}
								}
							}
						}
					}


			}
		}
		// Every spread loop starts at slot 1, so slot 0 is never reached by a spread.
		return grade;
	}
}
