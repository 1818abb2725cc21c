package cn.com.prirarix.wifibox.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChannelJudgeForWifiCheckTest {

    private static WifiCheckScanResult ap(String bssid, int frequency, int level, int width) {
        WifiCheckScanResult r = new WifiCheckScanResult();
        r.BSSID = bssid;
        r.SSID = "net";
        r.setFrequency(frequency);
        r.setLevel(level);
        r.setChannelWidth(width);
        return r;
    }

    @Test
    public void twoPointFourSpreadsOverNeighboursAndSkipsTheCurrentAp() {
        float[] grade = ChannelJudgeForWifiCheck.getGrade(Arrays.asList(
                ap("aa", 2437, -60, 0),          // channel 6, 20 MHz
                ap("cur", 2412, -30, 0),         // the connected AP: not counted
                ap("bb", 2484, -50, 0)),         // channel 14 has no slot
                1, "cur");
        assertEquals(14, grade.length);
        assertArrayEquals(new float[]{0, 0, 0, 0, 10, 30, 40, 30, 10, 0, 0, 0, 0, 0}, grade, 0.001f);
    }

    @Test
    public void fiveGigaGradesByWidthAndBandGroup() {
        float[] grade = ChannelJudgeForWifiCheck.getGrade(Arrays.asList(
                ap("a", 5180, -60, 0),           // 36, 20 MHz: its slot only
                ap("b", 5240, -70, 1),           // 48, 40 MHz: half weight one slot each side
                ap("c", 5745, -50, 0)),          // 149: another group
                2, null);
        assertArrayEquals(new float[]{0, 40, 0, 15, 30, 15, 0, 0, 0}, grade, 0.001f);

        // the live-scan form gives the same slots for the same band
        assertEquals(6, new ChannelJudge().getGrade(null, Collections.<Integer>emptyList(), 4, null).length);
    }
}
