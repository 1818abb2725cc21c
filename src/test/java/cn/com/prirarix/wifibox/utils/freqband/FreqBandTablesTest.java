/*
 * Checks the table lookups for LTE, GSM and NR channel numbers, each of which returns a map of
 * display strings.
 */
package cn.com.prirarix.wifibox.utils.freqband;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FreqBandTablesTest {

    @Test
    public void lteEarfcnGivesBandAndFrequencies() {
        Map<String, String> fdd = FreqAndBand.countEarfcn(1300);
        assertEquals("3 FDD", fdd.get("band"));
        // The downlink is 1805 + 0.1 × (1300 − 1200) = 1815 MHz and the uplink 95 MHz below at
        // 1720; the uplink EARFCN is 1300 + 18000.
        assertEquals("1815/1720 MHz", fdd.get("freq"));
        assertEquals("1300/19300", fdd.get("earfcn"));

        assertEquals("1 FDD", FreqAndBand.countEarfcn(0).get("band"));       // band edges belong to the band
        assertEquals("40 TDD", FreqAndBand.countEarfcn(38950).get("band"));
        // TDD gives a single frequency: 2300 + 0.1 × (38950 − 38650) = 2330 MHz.
        assertEquals("2330 MHz", FreqAndBand.countEarfcn(38950).get("freq"));
        assertEquals("", FreqAndBand.countEarfcn(70000).get("band"));
    }

    @Test
    public void gsmAndNrTables() {
        Map<String, String> gsm = GsmFreq.getFreq(1, false);
        assertEquals("935.2/890.2 MHz", gsm.get("freq"));
        assertEquals("GSM 900", gsm.get("band"));
        assertFalse(GsmFreq.getFreq(0, true).containsKey("freq"));

        Map<String, String> nr = NrFreqAndNrBand.getNrFreqAndNrBand(630000);
        // 3000 + 0.015 × (630000 − 600000) = 3450 MHz on the 15 kHz raster.
        assertEquals("3450.0 MHz", nr.get("nrFreq"));
        assertEquals("77/78 TDD", nr.get("bands"));
    }
}
