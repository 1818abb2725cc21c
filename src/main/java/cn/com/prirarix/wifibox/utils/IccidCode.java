package cn.com.prirarix.wifibox.utils;

/**
 * The line's number as far as a China Mobile ICCID gives it.
 */
public class IccidCode {

    /**
     * A China Mobile ICCID (898600 M F SS YY ...) names the network segment and the province, not
     * the subscriber number, so no number can be read from it: the result is "" for every ICCID.
     */
    public static String codeMsisdn(String iccid) {
        return "";
    }
}
