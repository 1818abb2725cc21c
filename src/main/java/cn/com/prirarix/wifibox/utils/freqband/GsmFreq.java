/*
 * Looks up the uplink and downlink frequency for a GSM channel number and labels its band.
 * initTable builds a shared static list from gsmFreqData on first use, numbering rows from 1, and
 * getFreq scans that list for the row whose number equals the input. The result is a map with up
 * to two keys: "freq", holding "uplink/downlink" optionally followed by " MHz", and "band".
 */
package cn.com.prirarix.wifibox.utils.freqband;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsmFreq {
    /**
     * Rows are numbered 1..124 in gsmFreqData order; the list is empty until initTable first runs.
     */
    private static final List<GsmFreqTable> gsmFreqTableList = new ArrayList<>();

    /**
     * Fills the list only when it is empty, so a repeat call costs one size check. Channel numbers
     * come from the row index plus one, not from the data, so row 0 {890.2, 935.2} becomes channel
     * 1.
     */
    private static void initTable(){
        if(gsmFreqTableList.size()==0){
            for(int i=0;i<gsmFreqData.length; i++){
                GsmFreqTable gsmFreqTable = new GsmFreqTable();
                gsmFreqTable.setArfcn(i+1);
                gsmFreqTable.setDownlink(gsmFreqData[i][0]);
                gsmFreqTable.setUplink(gsmFreqData[i][1]);
                gsmFreqTableList.add(gsmFreqTable);
            }
        }
    }

    /**
     * num must be non-null, since num.equals is called on it. stringType true drops the " MHz"
     * suffix. "freq" is present only on a row hit, and "band" only for num up to 124.
     */
    public static Map<String,String> getFreq(Integer num,boolean stringType){
        // Must run before the scan, since no channel can match on an empty list.
        initTable();
        Map<String,String> map = new HashMap<>();
        String bandStr="";
        if(!stringType) {
            bandStr = " MHz";
        }
        DecimalFormat df = new DecimalFormat("#.#");

        // Every row is checked with no break; the numbers are unique, so at most one row writes
        // "freq".
        for (GsmFreqTable gsmFreqTable:gsmFreqTableList){
            if(num.equals(gsmFreqTable.getArfcn())){
                // Uplink comes first even though it is the second column. Example: num 1 gives
                // "890.2/935.2 MHz", and num 5 gives "891/936 MHz" because "#.#" drops the .0.
                String gsmStr = df.format(gsmFreqTable.getUplink()) + "/" + df.format(gsmFreqTable.getDownlink()) + bandStr;
                map.put("freq",gsmStr);
            }
        }
        // ARFCN 1 to 124 get both; 0 or negatives get "band" but no "freq".
        if(num<=124){
            map.put("band","GSM 900");
        }
        return map;
    }

    /**
     * Each row is {downlink, uplink} in MHz, matching setDownlink and setUplink in initTable; rows
     * step by 0.2 MHz with a fixed 45 MHz gap between the two columns.
     */
    static Double gsmFreqData[][]={
            {890.2,935.2},
            {890.4,935.4},
            {890.6,935.6},
            {890.8,935.8},
            {891.0,936.0},
            {891.2,936.2},
            {891.4,936.4},
            {891.6,936.6},
            {891.8,936.8},
            {892.0,937.0},
            {892.2,937.2},
            {892.4,937.4},
            {892.6,937.6},
            {892.8,937.8},
            {893.0,938.0},
            {893.2,938.2},
            {893.4,938.4},
            {893.6,938.6},
            {893.8,938.8},
            {894.0,939.0},
            {894.2,939.2},
            {894.4,939.4},
            {894.6,939.6},
            {894.8,939.8},
            {895.0,940.0},
            {895.2,940.2},
            {895.4,940.4},
            {895.6,940.6},
            {895.8,940.8},
            {896.0,941.0},
            {896.2,941.2},
            {896.4,941.4},
            {896.6,941.6},
            {896.8,941.8},
            {897.0,942.0},
            {897.2,942.2},
            {897.4,942.4},
            {897.6,942.6},
            {897.8,942.8},
            {898.0,943.0},
            {898.2,943.2},
            {898.4,943.4},
            {898.6,943.6},
            {898.8,943.8},
            {899.0,944.0},
            {899.2,944.2},
            {899.4,944.4},
            {899.6,944.6},
            {899.8,944.8},
            {900.0,945.0},
            {900.2,945.2},
            {900.4,945.4},
            {900.6,945.6},
            {900.8,945.8},
            {901.0,946.0},
            {901.2,946.2},
            {901.4,946.4},
            {901.6,946.6},
            {901.8,946.8},
            {902.0,947.0},
            {902.2,947.2},
            {902.4,947.4},
            {902.6,947.6},
            {902.8,947.8},
            {903.0,948.0},
            {903.2,948.2},
            {903.4,948.4},
            {903.6,948.6},
            {903.8,948.8},
            {904.0,949.0},
            {904.2,949.2},
            {904.4,949.4},
            {904.6,949.6},
            {904.8,949.8},
            {905.0,950.0},
            {905.2,950.2},
            {905.4,950.4},
            {905.6,950.6},
            {905.8,950.8},
            {906.0,951.0},
            {906.2,951.2},
            {906.4,951.4},
            {906.6,951.6},
            {906.8,951.8},
            {907.0,952.0},
            {907.2,952.2},
            {907.4,952.4},
            {907.6,952.6},
            {907.8,952.8},
            {908.0,953.0},
            {908.2,953.2},
            {908.4,953.4},
            {908.6,953.6},
            {908.8,953.8},
            {909.0,954.0},
            {909.2,954.2},
            {909.4,954.4},
            {909.6,954.6},
            {909.8,954.8},
            {910.0,955.0},
            {910.2,955.2},
            {910.4,955.4},
            {910.6,955.6},
            {910.8,955.8},
            {911.0,956.0},
            {911.2,956.2},
            {911.4,956.4},
            {911.6,956.6},
            {911.8,956.8},
            {912.0,957.0},
            {912.2,957.2},
            {912.4,957.4},
            {912.6,957.6},
            {912.8,957.8},
            {913.0,958.0},
            {913.2,958.2},
            {913.4,958.4},
            {913.6,958.6},
            {913.8,958.8},
            {914.0,959.0},
            {914.2,959.2},
            {914.4,959.4},
            {914.6,959.6},
            {914.8,959.8}
    };

}
