/*
 * Converts an NR ARFCN into a carrier frequency in MHz and lists the band numbers whose uplink
 * range contains that frequency. On the first call, two static lists are built from the arrays:
 * ARFCN ranges with the step and offsets for a linear frequency formula, and band rows with bounds
 * and a duplex mode. getNrFreqAndNrBand computes the frequency first, then groups matching bands
 * by mode and returns both as strings in one map.
 */
package cn.com.prirarix.wifibox.utils.freqband;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NrFreqAndNrBand {

    /**
     * Filled by initTable and shared by all calls; row order follows the source arrays.
     */
    private static final List<NrArfcnTable> nrArfcnTableList = new ArrayList<>();
    private static final List<NrFreqTable> nrFreqTableList = new ArrayList<>();

    /**
     * Each row holds the first ARFCN, last ARFCN, step in kHz, reference ARFCN and reference
     * frequency in MHz.
     */
    static Double[][] nrArfcnData = new Double[][]{
            {0d, 599999d, 5d, 0d, 0d},
            {600000d, 2016666d, 15d, 600000d, 3000d},
            {2016667d, 3279165d, 60d, 2016667d, 24250.08d},
    };

    /**
     * Each row holds the band, uplink low, uplink high, downlink low and downlink high in MHz,
     * with null where the band has no link in that direction.
     */
    static Integer[][] nrFreqData = new Integer[][]{
            {1, 1920, 1980, 2110, 2170},
            {2, 1850, 1910, 1930, 1990},
            {3, 1710, 1785, 1805, 1880},
            {5, 824, 849, 869, 894},
            {7, 2500, 2570, 2620, 2690},
            {8, 880, 915, 925, 960},
            {12, 699, 716, 729, 746},
            {20, 832, 862, 791, 821},
            {25, 1850, 1915, 1930, 1995},
            {28, 703, 748, 758, 803},
            {34, 2010, 2025, 2010, 2025},
            {38, 2570, 2620, 2570, 2620},
            {39, 1880, 1920, 1880, 1920},
            {40, 2300, 2400, 2300, 2400},
            {41, 2496, 2690, 2496, 2690},
            {50, 1432, 1517, 1432, 1517},
            {51, 1427, 1432, 1427, 1432},
            {65, 1920, 2010, 2110, 2200},
            {66, 1710, 1780, 2110, 2200},
            {70, 1695, 1710, 1995, 2020},
            {71, 663, 698, 617, 652},
            {74, 1427, 1470, 1475, 1518},
            {75, null, null, 1432, 1517},
            {76, null, null, 1427, 1432},
            {77, 3300, 4200, 3300, 4200},
            {78, 3300, 3800, 3300, 3800},
            {79, 4400, 5000, 4400, 5000},
            {80, 1710, 1785, null, null},
            {81, 880, 915, null, null},
            {82, 832, 862, null, null},
            {83, 703, 748, null, null},
            {84, 1920, 1980, null, null},
            {86, 1710, 1780, null, null},
            {90, 2496, 2690, 2496, 2690},
    };

    /**
     * Each list is filled only while it is empty, so later calls skip the copy. The mode is
     * derived from the band number alone, and every band in nrFreqData falls into one of the four
     * branches.
     */
    private static void initTable() {
        if (nrArfcnTableList.size() == 0) {
            for (Double[] nrArfcnDatum : nrArfcnData) {
                NrArfcnTable nrArfcnTable = new NrArfcnTable();
                nrArfcnTable.setDownRange(nrArfcnDatum[0]);
                nrArfcnTable.setUpRange(nrArfcnDatum[1]);
                nrArfcnTable.setfGlobal(nrArfcnDatum[2]);
                nrArfcnTable.setOffsNref(nrArfcnDatum[3]);
                nrArfcnTable.setOffsFref(nrArfcnDatum[4]);
                nrArfcnTableList.add(nrArfcnTable);
            }
        }
        if (nrFreqTableList.size() == 0) {
            for (Integer[] nrFreqDatum : nrFreqData) {
                NrFreqTable nrFreqTable = new NrFreqTable();
                nrFreqTable.setBand(nrFreqDatum[0]);
                nrFreqTable.setLowFul(nrFreqDatum[1]);
                nrFreqTable.setHighFul(nrFreqDatum[2]);
                nrFreqTable.setLowFdl(nrFreqDatum[3]);
                nrFreqTable.setHighFdl(nrFreqDatum[4]);
                if (nrFreqDatum[0] <= 28 || (nrFreqDatum[0] >= 65 && nrFreqDatum[0] <= 74)) {
                    nrFreqTable.setMode("FDD");
                } else if ((nrFreqDatum[0] >= 34 && nrFreqDatum[0] <= 51) || (nrFreqDatum[0] >= 77 && nrFreqDatum[0] <= 79) || nrFreqDatum[0] == 90) {
                    nrFreqTable.setMode("TDD");
                } else if (nrFreqDatum[0] >= 75 && nrFreqDatum[0] <= 76) {
                    nrFreqTable.setMode("SDL");
                } else if (nrFreqDatum[0] >= 80 && nrFreqDatum[0] <= 86) {
                    nrFreqTable.setMode("SUL");
                }
                nrFreqTableList.add(nrFreqTable);
            }
        }
    }

    public static Map<String, String> getNrFreqAndNrBand(Integer nrArfcn) {
        Map<String, String> result = new HashMap<>();

        initTable();
        double nrFreq = 0;

        for (NrArfcnTable nrArfcnTable : nrArfcnTableList) {
            // Bounds are inclusive. An ARFCN outside every row leaves nrFreq at 0, which is
            // reported as "0.0 MHz" and then matches no band.
            if (nrArfcnTable.getDownRange().intValue() <= nrArfcn && nrArfcn <= nrArfcnTable.getUpRange().intValue()) {
                // Step times ARFCN offset gives kHz, and dividing by 1000 gives MHz. For example,
                // 630000 falls in the second row: 15*(630000-600000)/1000.0+3000 = 3450.0.
                nrFreq = nrArfcnTable.getfGlobal().intValue() * (nrArfcn - nrArfcnTable.getOffsNref().intValue()) / 1000.0 + nrArfcnTable.getOffsFref();
                break;
            }
        }

        result.put("nrFreq", nrFreq + " MHz");

        Map<String, List<Integer>> nrBandMap = new HashMap<>();
        for (NrFreqTable nrFreqTable : nrFreqTableList) {
            // Only uplink bounds are matched, so rows without them, such as 75 and 76, are
            // skipped.
            if (nrFreqTable.getLowFul() == null || nrFreqTable.getHighFul() == null) {
                continue;
            }
            // Both bounds are exclusive, so a frequency exactly on an edge does not match that
            // band. For example, 3450.0 falls in 77 (3300 to 4200) and 78 (3300 to 3800), giving
            // TDD with bands 77 and 78.
            if (nrFreqTable.getLowFul() < nrFreq && nrFreq < nrFreqTable.getHighFul()) {
                List<Integer> nrBands;
                if (nrBandMap.containsKey(nrFreqTable.getMode())) {
                    nrBands = nrBandMap.get(nrFreqTable.getMode());
                } else {
                    nrBands = new ArrayList<>();
                }
                if (nrBands != null) {
                    nrBands.add(nrFreqTable.getBand());
                }
                nrBandMap.put(nrFreqTable.getMode(), nrBands);
            }
        }

        // Only the first mode entry is formatted
        StringBuilder nrBandStr = new StringBuilder();
        // Which mode comes first depends on HashMap order. For example, 1750 MHz matches 3 and 66
        // (FDD) and 80 and 86 (SUL), yet only one of these groups is printed.
        for (Map.Entry<String, List<Integer>> entry : nrBandMap.entrySet()) {
            List<Integer> value = entry.getValue();
            Collections.sort(value);
            // Bands are joined by "/", and the last one is followed by a space and the mode, as in
            // "77/78 TDD". If nothing matches, the result is an empty string.
            for (int i = 0; i < value.size(); i++) {
                if (i != value.size() - 1) {
                    nrBandStr.append(value.get(i)).append("/");
                } else {
                    nrBandStr.append(value.get(i)).append(" ").append(entry.getKey());
                }
            }
            break;
        }
        result.put("bands", nrBandStr.toString());
        return result;
    }

}
