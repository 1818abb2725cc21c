package cn.com.prirarix.wifibox.constants;

import java.util.Arrays;
import java.util.List;

/**
 * Two-digit mobile network codes (MCC 460) of the three Chinese operators.
 */
public class Mnc {
    public static final List<String> mobileList = Arrays.asList("00", "02", "04", "07", "08");
    public static final List<String> unicomList = Arrays.asList("01", "06", "09");
    public static final List<String> telecomList = Arrays.asList("03", "05", "11");
}
