/*
 * Checks edge cases of the static cellular decoders: LTE EARFCN limits and neighbour-cell band
 * filling, the ends of the GSM ARFCN range, NR ARFCN rasters, and ICCID decoding into operator,
 * region and year text.
 */
package cn.com.prirarix.wifibox.utils.freqband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Map;

import cn.com.prirarix.wifibox.entity.CellInfo;
import cn.com.prirarix.wifibox.utils.IccidInfo;

/** Decoding rules beside FreqBandTablesTest: band edges, neighbour bands, GSM and NR ranges, ICCID operators. */
public class FreqBandRulesTest {

    @Test
    public void lteEdgesTddAndNeighbourBand() {
        assertEquals("1 FDD", FreqAndBand.countEarfcn(599).get("band"));      // last EARFCN of band 1
        assertEquals("38950", FreqAndBand.countEarfcn(38950).get("earfcn"));  // TDD: no uplink number
        // An EARFCN outside every band echoes the number back and has no freq entry.
        Map<String, String> none = FreqAndBand.countEarfcn(70000);
        assertEquals("70000", none.get("earfcn"));
        assertNull(none.get("freq"));

        CellInfo neighbour = new CellInfo();
        neighbour.setEarfcn(1300);
        FreqAndBand.setNeighborFreqAndBand(neighbour);
        assertEquals("3", neighbour.getBand());                               // bare band number
        neighbour.setEarfcn(70000);
        FreqAndBand.setNeighborFreqAndBand(neighbour);
        assertEquals("3", neighbour.getBand());                               // no match: kept
    }

    @Test
    public void gsmAndNrRanges() {
        // 124 is the top of GSM 900: the downlink is 935 + 0.2 × 124 = 959.8 MHz, and the uplink
        // is 45 MHz lower at 914.8.
        Map<String, String> last = GsmFreq.getFreq(124, false);
        assertEquals("GSM 900", last.get("band"));
        assertEquals("959.8/914.8 MHz", last.get("freq"));
        assertEquals("935.2/890.2", GsmFreq.getFreq(1, true).get("freq"));   // text form: no unit
        // 125 is outside the range, so no band key is set.
        assertFalse(GsmFreq.getFreq(125, false).containsKey("band"));

        // 500000 × 5 kHz = 2500.0 MHz.
        Map<String, String> fr1Low = NrFreqAndNrBand.getNrFreqAndNrBand(500000); // 5 kHz raster
        assertEquals("2500.0 MHz", fr1Low.get("nrFreq"));
        assertEquals("41/90 TDD", fr1Low.get("bands"));
        // At 2016667 the 60 kHz raster starts at 24250.08 MHz; no band is listed there, so bands
        // is empty.
        Map<String, String> fr2 = NrFreqAndNrBand.getNrFreqAndNrBand(2016667);   // 60 kHz raster
        assertEquals("24250.08 MHz", fr2.get("nrFreq"));
        assertEquals("", fr2.get("bands"));
        // An ARFCN past the handled ranges yields 0.0 MHz rather than a missing entry.
        assertEquals("0.0 MHz", NrFreqAndNrBand.getNrFreqAndNrBand(3279166).get("nrFreq"));
    }

    @Test
    public void iccidGivesOperatorRegionAndYear() {
        // Numbers with the 8986 prefix are decoded into operator, region and year, and the null
        // second argument is accepted.
        assertEquals("中国移动 广东 2020", IccidInfo.getICCIDInfo("89860000192000000000", null));
        assertEquals("中国联通 广东 2018", IccidInfo.getICCIDInfo("8986011805100000000", null));
        assertEquals("中国电信 广东省 广州市 2019", IccidInfo.getICCIDInfo("89860319000200000000", null));
        // A different country prefix gives an empty string.
        assertEquals("", IccidInfo.getICCIDInfo("89441234567890123456", null));
    }
}
