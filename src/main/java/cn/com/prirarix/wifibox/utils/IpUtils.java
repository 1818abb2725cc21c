package cn.com.prirarix.wifibox.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subnet helpers for the LAN scan.
 */
public class IpUtils {

    /**
     * The prefix length of a dotted mask: "255.255.255.0" gives 24.
     */
    public static int getNetMask(String netmask) {
        int bits = 0;
        for (String part : netmask.split("\\.")) {
            bits += Integer.bitCount(Integer.parseInt(part) & 0xFF);
        }
        return bits;
    }

    /**
     * Every host address of the subnet of ip with the given prefix length, without the network
     * and broadcast addresses: ("192.168.1.7", "24") gives 192.168.1.1 .. 192.168.1.254.
     */
    public static List<String> parseIpMaskRange(String ip, String mask) {
        List<String> list = new ArrayList<String>();
        if (ip == null || ip.length() == 0) {
            return list;
        }
        int bits = Integer.parseInt(mask);
        String[] parts = ip.split("\\.");
        long address = 0;
        for (String part : parts) {
            address = (address << 8) | (Integer.parseInt(part) & 0xFF);
        }
        long maskValue = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
        long network = address & maskValue;
        long broadcast = network | (~maskValue & 0xFFFFFFFFL);
        for (long a = network + 1; a < broadcast; a++) {
            list.add(((a >> 24) & 0xFF) + "." + ((a >> 16) & 0xFF) + "." + ((a >> 8) & 0xFF) + "." + (a & 0xFF));
        }
        return list;
    }
}
