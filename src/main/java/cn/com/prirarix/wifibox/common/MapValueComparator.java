/*
 * Orders map entries by integer value, largest first: compare negates the ascending result, so
 * values 5 and 3 give -1 and 5 sorts first.
 */
package cn.com.prirarix.wifibox.common;

import java.util.Comparator;
import java.util.Map;

/**
 * 功能:MapValueComparator 部署测试-Map按照值排序
 */

public class MapValueComparator implements Comparator<Map.Entry<String, Integer>> {
    @Override
    public int compare(Map.Entry<String, Integer> object1, Map.Entry<String, Integer> object2) {
        return -(object1.getValue().compareTo(object2.getValue()));
    }
}
