package cn.com.prirarix.wifibox.utils;

/**
 * The number segment (first seven digits) of a China Mobile line, derived from its IMSI when the
 * SIM does not report its number.
 */
public class CMCCPhone {

    /**
     * 46000 H1H2H3 S H0...: S 5..9 gives 13S0H1H2H3, S 0..4 gives 13(S+5)H0H1H2H3. For 46002 and
     * 46007 the digit after the MNC picks the prefix, followed by the next four digits. Anything else
     * gives "".
     */
    public static String getMobileAll(String imsi) {
        if (imsi == null || imsi.length() < 11 || !imsi.startsWith("460")) {
            return "";
        }
        String mnc = imsi.substring(3, 5);
        if ("00".equals(mnc)) {
            String h123 = imsi.substring(5, 8);
            int s = imsi.charAt(8) - '0';
            if (s >= 5 && s <= 9) {
                return "13" + s + "0" + h123;
            } else if (s >= 0 && s <= 4) {
                return "13" + (s + 5) + imsi.charAt(9) + h123;
            }
            return "";
        }
        String prefix = null;
        char m = imsi.charAt(5);
        if ("02".equals(mnc)) {
            switch (m) {
                case '0': prefix = "134"; break;
                case '1': prefix = "151"; break;
                case '2': prefix = "152"; break;
                case '3': prefix = "150"; break;
                case '5': prefix = "183"; break;
                case '6': prefix = "182"; break;
                case '7': prefix = "187"; break;
                case '8': prefix = "158"; break;
                case '9': prefix = "159"; break;
            }
        } else if ("07".equals(mnc)) {
            switch (m) {
                case '7': prefix = "157"; break;
                case '8': prefix = "188"; break;
                case '9': prefix = "147"; break;
            }
        }
        return prefix == null ? "" : prefix + imsi.substring(6, 10);
    }
}
