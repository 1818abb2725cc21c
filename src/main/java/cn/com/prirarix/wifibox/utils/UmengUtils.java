/*
 * Defines custom analytics event IDs and builds the parameter maps sent with them. Each register
 * method collects values and passes them with its event ID to onEvent. These values are the Wi-Fi
 * MAC address, an accept or refuse choice, or a notice title. CUSTOM_EVENT_DEALER_DIAL is the only
 * event ID exposed to callers.
 */
package cn.com.prirarix.wifibox.utils;

import android.content.Context;

import cn.com.prirarix.wifibox.common.WifiUtil;

import java.util.HashMap;
import java.util.Map;

public class UmengUtils {
    public static final String CUSTOM_EVENT_DEALER_DIAL = "dealer_dial";
    private static final String CUSTOM_EVENT_AUTO_GO_TO_MARKET = "auto_go_to_market";
    private static final String CUSTOM_EVENT_GO_TO_MARKET = "go_to_market";
    private static final String CUSTOM_EVENT_READ_NOTICE = "read_notice";

    private static final String WIS = "google";

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {

    }

    public static void setDebugMode(boolean isDebug) {
    }

    public static void onEvent(Context mContext, String eventID, Map<String, String> map) {
    }

    public static void registerAutoGoToMarket(Context context, boolean isAccept) {
        Map<String, String> map = new HashMap<>();
        // The application context is passed so the MAC lookup holds no reference to an activity.
        String mac = WifiUtil.getMacAddress(context.getApplicationContext());
        // Records the user's answer to the automatic market prompt as "accept" or "refuse".
        map.put("type", isAccept ? "accept" : "refuse");
        map.put("mac", mac);
        onEvent(context, CUSTOM_EVENT_AUTO_GO_TO_MARKET, map);
    }

    public static void registerGoToMarket(Context context) {
        Map<String, String> map = new HashMap<>();
        String mac = WifiUtil.getMacAddress(context.getApplicationContext());
        map.put("mac", mac);
        onEvent(context, CUSTOM_EVENT_GO_TO_MARKET, map);
    }

    public static void registerReadNotice(Context context, String title) {
        Map<String, String> map = new HashMap<>();
        // Only the notice title is sent; unlike the market events, no MAC is included.
        map.put("title", title);
        onEvent(context, CUSTOM_EVENT_READ_NOTICE, map);
    }
}
