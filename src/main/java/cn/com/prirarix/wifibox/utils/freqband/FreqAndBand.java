/*
 * Converts an LTE channel number into display strings for band and frequency, and tags a CellInfo
 * with its band. Both public methods first fill the shared static list from the data rows if it is
 * empty, then scan every row for one whose inclusive downlink range holds the number. countEarfcn
 * returns a map with "earfcn", "freq" and "band", while setNeighborFreqAndBand writes only the
 * band number into the cell. The list is filled once, by whichever of the two methods runs first.
 */
package cn.com.prirarix.wifibox.utils.freqband;

import cn.com.prirarix.wifibox.entity.CellInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreqAndBand {
    /**
     * Built lazily from data and empty until the first call of either public method.
     */
    private static final List<FreaqTable> freaqTableList = new ArrayList<>();

    /**
     * upload frequency fddulFreq=fddlowFreq+0.1*(uploadEarfcnNum-fddulOffs);        FDD LTE
     * download frequency fdduFreq=fddlowFreq+0.1*(hEarfcnNum-fdddlOffs);
     *
     * upload frequency tddulFreq=tddlowFreq+0.1*(uploadEarfcnNum-tddOffs);          TDD LTE
     * download frequency tdduFreq=tddlowFreq+0.1*(hEarfcnNum-tddOffs);
     *
     * FrequencyNumber Range: Download frequency number range:[Download =10×低频下限+ eNB_Offset_DL, Download = 10×高频上限+ eNB_Offset_DL]
     *                           Upload frequency number:     [Upload =10×低频下限+eNB_Offset_UP, Upload = 10×高频上限 + eNB_Offset_UP]
     *
     * */
    static float data[][]= {
            {1,2110.0f,0,0,599,1920.0f,18000,18000,18599},
            {2,1930.0f,600,600,1199,1850.0f,18600,18600,19199},
            {3,1805.0f,1200,1200,1949,1710.0f,19200,19200,19949},
            {4,2110.0f,1950,1950,2399,1710.0f,19950,19950,20399},
            {5,869.0f,2400,2400,2649,824.0f,20400,20400,20649},
            {6,875.0f,2650,2650,2749,830.0f,20650,20650,20749},
            {7,2620.0f,2750,2750,3449,2500.0f,20750,20750,21449},
            {8,925.0f,3450,3450,3799,880.0f,21450,21450,21799},
            {9,1844.9f,3800,3800,4149,1749.9f,21800,21800,22149},
            {10,2110.0f,4150,4150,4749,1710.0f,22150,22150,22749},
            {11,1475.9f,4750,4750,4949,1427.9f,22750,22750,22949},
            {12,729.0f,5010,5010,5179,699.0f,23010,23010,23179},
            {13,746.0f,5180,5180,5279,777.0f,23180,23180,23279},
            {14,758.0f,5280,5280,5379,788.0f,23280,23280,23379},
            {17,734.0f,5730,5730,5849,704.0f,23730,23730,23849},
            {18,860.0f,5850,5850,5999,815.0f,23850,23850,23999},
            {19,875.0f,6000,6000,6149,830.0f,24000,24000,24149},
            {20,791.0f,6150,6150,6449,832.0f,24150,24150,24449},
            {21,1495.9f,6450,6450,6599,1447.9f,24450,24450,24599},
            {22,3510.0f,6600,6600,7399,3410.0f,24600,24600,25399},
            {23,2180.0f,7500,7500,7699,2000.0f,25500,25500,25699},
            {24,1525.0f,7700,7700,8039,1626.5f,25700,25700,26039},
            {25,1930.0f,8040,8040,8689,1850.0f,26040,26040,26689},

            {33,1900.0f,36000,36000,36199,1900.0f,36000,36000,36199},
            {34,2010.0f,36200,36200,36349,2010.0f,36200,36200,36349},
            {35,1850.0f,36350,36350,36949,1850.0f,36350,36350,36949},
            {36,1930.0f,36950,36950,37549,1930.0f,36950,36950,37549},
            {37,1910.0f,37550,37550,37749,1910.0f,37550,37550,37749},
            {38,2570.0f,37750,37750,38249,2570.0f,37750,37750,38249},
            {39,1880.0f,38250,38250,38649,1880.0f,38250,38250,38649},
            {40,2300.0f,38650,38650,39649,2300.0f,38650,38650,39649},
            {41,2496.0f,39650,39650,41589,2496.0f,39650,39650,41589},
            {42,3400.0f,41590,41590,43589,3400.0f,41590,41590,43589},
            {43,3600.0f,43590,43590,45589,3600.0f,43590,43590,45589}
    };

    /**
     * With no matching row, earfcn is the bare number, freq is null and band is empty. Example:
     * 1300 falls in band 3 (1200..1949), so the downlink is 1805 + 0.1*(1300-1200) = 1815, the
     * uplink number is 1300-1200+19200 = 19300 and the uplink is 1710 + 0.1*100 = 1720, giving
     * "1300/19300", "1815/1720 MHz" and "3 FDD".
     */
    public static Map<String, String> countEarfcn(int hEarfcnNum){
        // Later calls skip this because the list is then non-empty.
        if(freaqTableList.size()==0) {
            for (float[] earfcnArr : data) {
                FreaqTable freaqTable = new FreaqTable();
                freaqTable.setBand((int) earfcnArr[0]);
                freaqTable.setLowFdl(earfcnArr[1]);
                freaqTable.setOffsNdl((int) earfcnArr[2]);
                freaqTable.setMinRangerNdl((int) earfcnArr[3]);
                freaqTable.setMaxRangerNdl((int) earfcnArr[4]);
                freaqTable.setLowFul(earfcnArr[5]);
                freaqTable.setOffsNul((int) earfcnArr[6]);
                freaqTable.setMinRangerNul((int) earfcnArr[7]);
                freaqTable.setMaxRangerNul((int) earfcnArr[8]);
                freaqTableList.add(freaqTable);
            }
        }
        double fddulFreq = 0d;
        Double fdduFreq = 0d;
        Double tdduFreq = 0d;
        int uploadEarfcnNum = 0;
        // "#.#" keeps at most one decimal and drops a trailing .0, so 1815.0 prints as "1815".
        DecimalFormat df = new DecimalFormat("#.#");
        String freq = null;
        String band ="";
        String earfcnStr = String.valueOf(hEarfcnNum);
        Map<String,String> map = new HashMap<>();

        for (FreaqTable freaqTable:freaqTableList){
            // Both bounds are inclusive (band 1 is 0..599). Ranges in data don't overlap, so at
            // most one row writes the results even without a break.
            if (freaqTable.getMinRangerNdl() <= hEarfcnNum && hEarfcnNum <= freaqTable.getMaxRangerNdl()) {
                //fddulFreq和fdduFreq显示
                if(freaqTable.getBand()<26){
                    // For FDD the downlink number is offset from the band's start and scaled by
                    // 0.1 MHz.
                    fdduFreq = freaqTable.getLowFdl() + 0.1 * (hEarfcnNum - freaqTable.getOffsNdl());

                    band = freaqTable.getBand() + " FDD";

                    // The uplink number keeps the same distance from the band's start, shifted
                    // onto the uplink offset; for example, 300 in band 1 gives 300-0+18000 =
                    // 18300.
                    uploadEarfcnNum = hEarfcnNum - freaqTable.getOffsNdl() + freaqTable.getOffsNul();
                    earfcnStr = hEarfcnNum+"/"+uploadEarfcnNum;
                    // The float cast narrows the sum before it is stored back in a double, and the
                    // value is only shown through the one-decimal format.
                    fddulFreq = (float)(freaqTable.getLowFul() + 0.1 * (uploadEarfcnNum - freaqTable.getOffsNul()));
                    freq = df.format(fdduFreq) +"/" + df.format(fddulFreq) + " MHz";
                }
                else {//tdduFreq显示
                    // For TDD only the downlink value is computed and earfcn stays the bare
                    // number. Example: 38000 in band 38 gives 2570 + 0.1*(38000-37750) = 2595 MHz.
                    tdduFreq = freaqTable.getLowFdl() + 0.1 * (hEarfcnNum - freaqTable.getOffsNdl());

                    band = freaqTable.getBand() + " TDD";

                    double sumVal = tdduFreq;
                    freq = df.format(sumVal) + " MHz";
                }
            }
        }
        // All three keys are always put, even when no row matched.
        map.put("earfcn",earfcnStr);
        map.put("freq",freq);
        map.put("band",band);
        return  map;
    }

    /**
     * Sets the band to the bare band number, with no FDD or TDD suffix. getEarfcn() must be
     * non-null, because intValue() is taken from it before any lookup.
     */
    public static void setNeighborFreqAndBand(CellInfo cellInfo){
        Integer earfcn = cellInfo.getEarfcn().intValue();
        // Same lazy fill as in countEarfcn.
        if( freaqTableList==null || freaqTableList.size()==0) {
            for (float[] earfcnArr : data) {
                FreaqTable freaqTable = new FreaqTable();
                freaqTable.setBand((int) earfcnArr[0]);
                freaqTable.setLowFdl(earfcnArr[1]);
                freaqTable.setOffsNdl((int) earfcnArr[2]);
                freaqTable.setMinRangerNdl((int) earfcnArr[3]);
                freaqTable.setMaxRangerNdl((int) earfcnArr[4]);
                freaqTable.setLowFul(earfcnArr[5]);
                freaqTable.setOffsNul((int) earfcnArr[6]);
                freaqTable.setMinRangerNul((int) earfcnArr[7]);
                freaqTable.setMaxRangerNul((int) earfcnArr[8]);
                freaqTableList.add(freaqTable);
            }
        }
        for (FreaqTable freaqTable:freaqTableList){
            if (freaqTable.getMinRangerNdl() <= earfcn && earfcn <= freaqTable.getMaxRangerNdl()) {
                // Uses the same inclusive bounds as countEarfcn. Without a match, cellInfo's band
                // is left unchanged.
                cellInfo.setBand(String.valueOf(freaqTable.getBand()));
            }
        }
    }
}
