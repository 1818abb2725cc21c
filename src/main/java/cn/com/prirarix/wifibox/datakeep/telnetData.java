package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the telnet address screen still has to show its one-time prompt.
 */
public class telnetData {

    private static final String TELNETDATA = "TELNETDATA";
    private static final String TELNET_PROMPT = "telnet_prompt";

    /**
     * True until writeServerChoice stores false.
     */
    public static boolean readServerChoice(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TELNETDATA, 0);
        return sp.getBoolean(TELNET_PROMPT, true);
    }

    public static void writeServerChoice(Context context, boolean choice) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TELNETDATA, 0).edit();
        editor.putBoolean(TELNET_PROMPT, choice);
        editor.commit();
    }
}
