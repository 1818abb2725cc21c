/*
 * Integer codes 0 through 16, one per signal measurement: the generic RSSI, RSRP, RSRQ, SINR and
 * RXLEV readings, the CDMA and EVDO readings, and the CSI and SS variants. The values run from 0
 * with no gaps, so a code can double as an array index.
 */
package cn.com.prirarix.wifibox.constants;

public class LineState {
    public static final int RSSI_LINE_STATE = 0;
    public static final int RSRP_LINE_STATE = 1;
    public static final int RSRQ_LINE_STATE = 2;
    public static final int SINR_LINE_STATE = 3;
    public static final int RXLEV_LINE_STATE = 4;
    public static final int CDMA_DBM_LINE_STATE = 5;
    public static final int CDMA_ECIO_LINE_STATE = 6;
    public static final int EVDO_DBM_LINE_STATE = 7;
    public static final int EVDO_ECIO_LINE_STATE = 8;
    public static final int EVDO_SINR_LINE_STATE = 9;
    public static final int CSI_RSRP_LINE_STATE = 10;
    public static final int CSI_RSRQ_LINE_STATE = 11;
    public static final int CSI_SINR_LINE_STATE = 12;
    public static final int SS_RSSI_LINE_STATE = 13;
    public static final int SS_RSRP_LINE_STATE = 14;
    public static final int SS_RSRQ_LINE_STATE = 15;
    public static final int SS_SINR_LINE_STATE = 16;
}
