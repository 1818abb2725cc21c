/*
 * Truncates strings over 15 characters to their first 13 plus "...", 16 characters in all; shorter
 * strings come back unchanged.
 */
package cn.com.prirarix.wifibox.utils;

public class StringTransUtils {
    private static final int MaxLength = 15;
    public static String MaxLengthShow(String Initstring){
        if (Initstring.length() > MaxLength) {
            String diffString = Initstring.substring(0, MaxLength - 2);
            return diffString += "...";
        }else{
            return Initstring;
        }
    }
}
