/*
 * Gathers radio measurements for one SIM slot and records them. onSignalStrengthsChanged applies
 * the latest location with setPosition and refreshes device, subscriber and network data with
 * getPhoneInfo. Only when a position is known does it read the serving and neighbour cells
 * (getServerCellInfo) and the strength fields for the current RAT type; otherwise it asks the
 * location helper for a fix. The set* helpers keep each metric within a range or null it. getInfo
 * is the polling side: it pushes each metric into a 61-point history, ages the cell-change
 * counter, writes a row to SQLite, prunes old rows and returns a map for display. The two sides
 * share phoneInfo, currentCell/historyCell, lineChartStateList and the init flags.
 */
package cn.com.prirarix.wifibox.signal5g;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.com.prirarix.wifibox.constants.Mnc;
import cn.com.prirarix.wifibox.database.Signal5gDBHelper;
import cn.com.prirarix.wifibox.database.Signal5gDBService;
import cn.com.prirarix.wifibox.entity.CellInfo;
import cn.com.prirarix.wifibox.entity.PhoneInfo;
import cn.com.prirarix.wifibox.utils.CMCCPhone;
import cn.com.prirarix.wifibox.utils.IccidCode;
import cn.com.prirarix.wifibox.utils.LocationUtil;
import cn.com.prirarix.wifibox.utils.ReflectUtil;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class MyPhoneStateListener extends PhoneStateListener {

    private final TelephonyManager phoneManager;
    private final Integer subId;
    private final PhoneInfo phoneInfo;
    private final int slotSn;
    private final Context context;
    private final int numSlots;
    private final Signal5gDBHelper dbHelper;
    private final Signal5gDBService service;
    private final LocationUtil locationUtil;
    /**
     * Snapshot of the previous serving cell, taken by updateHistoryCell when the serving cell's
     * identity changes. It starts as an empty object, so getInfo has a value to report before any
     * change.
     */
    private CellInfo historyCell = new CellInfo();
    /**
     * Serving cell as last recorded by updateHistoryCell, held as a clone of phoneInfo's cell. It
     * is replaced only on the first call or when the identity changes.
     */
    private CellInfo currentCell;
    /**
     * -1 means no recent cell change. A change sets it to 0, updateHistoryTimeCount raises it once
     * per getInfo call, and it goes back to -1 after 60.
     */
    private int historyTimeCount = -1;
    /**
     * Set by setPosition from the location map. It chooses whether onSignalStrengthsChanged reads
     * cell data or requests a location fix.
     */
    private boolean isPosition;
    private String cityName;
    /**
     * Taken once from phoneInfo's RAT type in getPhoneInfo, and only while it is still null.
     */
    private Integer networkType;
    /**
     * Network type recorded as the baseline the last time initNet was true. getPhoneInfo compares
     * each new reading against it.
     */
    private Integer bRatType;
    /**
     * True until getInfo has reported "init" once. setLineChartList sets it back to true when a
     * series empties.
     */
    private boolean init = true;
    /**
     * When true, the next getPhoneInfo call takes the current network type as the new baseline
     * instead of comparing against the old one.
     */
    private boolean initNet = true;
    /**
     * Indexes 0..16 of the metric series that currently hold data, in the order they were added.
     * The numbering matches the third argument of setLineChartList and the array order in
     * restoreLineChartStates.
     */
    private final List<Integer> lineChartStateList = new ArrayList<>();
    /**
     * Runs each cell-info callback directly on the thread that delivers it. The callback only
     * releases the latch that updateCellInfo is waiting on, so no hand-off is needed.
     */
    Executor mRequestCellExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    /**
     * Legacy cell location. getPhoneInfo caches it on a call where it was null and reads it on
     * later calls.
     */
    private CellLocation cellLocation;

    /**
     * One instance serves one slot. It owns its own database helper and service and shares
     * phoneInfo and locationUtil with whoever created it.
     */
    public MyPhoneStateListener(Context context, int slotSn, int subId, int numSlots, LocationUtil locationUtil, TelephonyManager phoneManager, PhoneInfo phoneInfo) {
        this.context = context;
        this.slotSn = slotSn;
        // Stores subId in the inherited field named mSubId through ReflectUtil. The listener's own
        // subId field below keeps the same value for the data-slot test in getPhoneInfo.
        ReflectUtil.setFieldValue(this, "mSubId", subId);
        dbHelper = new Signal5gDBHelper(context);
        service = new Signal5gDBService(context);
        this.phoneManager = phoneManager;
        this.numSlots = numSlots;
        this.locationUtil = locationUtil;
        this.phoneInfo = phoneInfo;
        this.subId = subId;
    }

    /**
     * Main update path, run for each signal-strength callback. The order matters: setPosition sets
     * isPosition, and getPhoneInfo refreshes the RAT type (from API N), before either is read
     * below.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onSignalStrengthsChanged(@SuppressLint("RestrictedApi") SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        // Reuses phoneInfo's cell when there is one, so it is changed in place. Values written
        // before an early return in a catch below therefore stay visible even though setCell is
        // skipped.
        CellInfo cellInfo = phoneInfo.getCell() == null ? new CellInfo() : phoneInfo.getCell();

        phoneInfo.setSlotSn(slotSn);
        Map<String, Object> map = locationUtil.showLocation();
        setPosition(map);
        getPhoneInfo(phoneInfo, cellInfo);//手机基本信息设置像 imsi imei
        // Without a position, no cell or strength data is read this round. The else branch
        // requests a fix, and cellInfo still goes through updateHistoryCell and setCell unchanged.
        if (isPosition) {
            // Fills the serving cell and neighbour list first. The RAT-specific block below then
            // overwrites the strength fields it covers with SignalStrength readings.
            getServerCellInfo(phoneInfo, cellInfo);
            if (phoneInfo.getRatType() == TelephonyManager.NETWORK_TYPE_LTE) {
                try {
                    Object temp;
                    // Before Q, the LTE and CDMA getters are called by name. A null result fails
                    // when it is unboxed into the int parameter of a set* helper, which ends the
                    // callback through the catch.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        temp = ReflectUtil.reflexMethod(signalStrength, "getLteRsrp", null, null);
                        setRsrp(cellInfo, (Integer) temp);
                        temp = ReflectUtil.reflexMethod(signalStrength, "getLteRsrq", null, null);
                        setRsrq(cellInfo, (Integer) temp);
                        temp = ReflectUtil.reflexMethod(signalStrength, "getLteRssnr", null, null);
                        setSinr(cellInfo, (Integer) temp);
                        temp = ReflectUtil.reflexMethod(signalStrength, "getLteCqi", null, null);
                        cellInfo.setCqi((Integer) temp);

                        temp = ReflectUtil.reflexMethod(signalStrength, "getCdmaDbm", null, null);
                        setCdmadbm(cellInfo, (Integer) temp);
                        temp = ReflectUtil.reflexMethod(signalStrength, "getCdmaEcio", null, null);
                        setCdmaecio(cellInfo, (Integer) temp);
                        temp = ReflectUtil.reflexMethod(signalStrength, "getEvdoSnr", null, null);
                        setEvdosinr(cellInfo, (Integer) temp);
                    } else {
                        // From Q, the per-technology list is scanned. LTE entries fill
                        // RSSI/RSRP/RSRQ/SNR, CDMA entries fill the CDMA and EVDO fields, and
                        // other kinds are ignored. If the list holds several entries of one kind,
                        // the last one wins.
                        List<CellSignalStrength> lteStr = signalStrength.getCellSignalStrengths();
                        CellSignalStrengthLte signalStrengthLte;
                        CellSignalStrengthCdma cdma;
                        for (CellSignalStrength sStr : lteStr) {
                            if (sStr instanceof CellSignalStrengthLte) {
                                signalStrengthLte = (CellSignalStrengthLte) sStr;
                                setRssi(cellInfo, signalStrengthLte.getRssi());
                                setRsrp(cellInfo, signalStrengthLte.getRsrp());
                                setRsrq(cellInfo, signalStrengthLte.getRsrq());
                                setSinr(cellInfo, signalStrengthLte.getRssnr());
                            } else if (sStr instanceof CellSignalStrengthCdma) {
                                cdma = (CellSignalStrengthCdma) sStr;
                                setCdmadbm(cellInfo, cdma.getCdmaDbm());
                                setCdmaecio(cellInfo, cdma.getCdmaEcio());
                                setEvdodbm(cellInfo, cdma.getEvdoDbm());
                                setEvdoecio(cellInfo, cdma.getEvdoEcio());
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else if (phoneInfo.getRatType() == TelephonyManager.NETWORK_TYPE_1xRTT ||
                    phoneInfo.getRatType() == TelephonyManager.NETWORK_TYPE_EDGE ||
                    phoneInfo.getRatType() == TelephonyManager.NETWORK_TYPE_GPRS) {
                try {
                    // The raw reading is in ASU. The inner test repeats the outer one, so every
                    // value on this path is converted before setRxlev.
                    int asuLevel = signalStrength.getGsmSignalStrength();
                    if (phoneInfo.getRatType() == TelephonyManager.NETWORK_TYPE_GPRS ||
                            phoneInfo.getRatType() == TelephonyManager.NETWORK_TYPE_EDGE ||
                            phoneInfo.getRatType() == TelephonyManager.NETWORK_TYPE_1xRTT) {
                        // These readings arrive as ASU and are converted to dBm: ASU 20 gives
                        // 20*2-113 = -73. setRxlev keeps only -110..-48 dBm and clears anything
                        // else.
                        asuLevel = asuLevel * 2 - 113;
                    }


                    setRxlev(cellInfo, asuLevel);

                    // The CDMA and EVDO fields are read from SignalStrength on all three of these
                    // RAT types. Their setters null the values that do not apply.
                    setCdmadbm(cellInfo, signalStrength.getCdmaDbm());
                    setCdmaecio(cellInfo, signalStrength.getCdmaEcio());
                    setEvdodbm(cellInfo, signalStrength.getEvdoDbm());
                    setEvdosinr(cellInfo, signalStrength.getEvdoSnr());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            } else if (phoneInfo.getRatType() == TelephonyManager.NETWORK_TYPE_GSM) {
                try {
                    // For GSM the raw ASU reading goes into rssi with no range check. The dBm and
                    // ASU level are looked up with getMethod, so a missing method throws and ends
                    // the callback.
                    cellInfo.setRssi(signalStrength.getGsmSignalStrength());

                    Object temp;
                    temp = signalStrength.getClass().getMethod("getGsmDbm").invoke(signalStrength);
                    cellInfo.setRsrp((Integer) temp);
                    temp = signalStrength.getClass().getMethod("getAsuLevel").invoke(signalStrength);
                    cellInfo.setAsulevel((Integer) temp);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else if (phoneInfo.getRatType() == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                Object temp;
                try {
                    // For TD-SCDMA the level is stored as rssi and the dBm value as rsrp, reusing
                    // the LTE fields.
                    temp = signalStrength.getClass().getMethod("getTdScdmaLevel").invoke(signalStrength);
                    cellInfo.setRssi((Integer) temp);
                    temp = signalStrength.getClass().getMethod("getTdScdmaDbm").invoke(signalStrength);
                    cellInfo.setRsrp((Integer) temp);
                    temp = signalStrength.getClass().getMethod("getAsuLevel").invoke(signalStrength);
                    cellInfo.setAsulevel((Integer) temp);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else if (phoneInfo.getRatType() == TelephonyManager.NETWORK_TYPE_NR) {
                try {
                    // NR strengths are read only from Q. Below Q this branch changes nothing. An
                    // LTE entry in the same list also fills the LTE fields, so both sets can be
                    // present at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        List<CellSignalStrength> nrStr = signalStrength.getCellSignalStrengths();
                        CellSignalStrengthNr signalStrengthNr;
                        CellSignalStrengthCdma cdma;
                        for (CellSignalStrength sStr : nrStr) {
                            if (sStr instanceof CellSignalStrengthNr) {
                                signalStrengthNr = (CellSignalStrengthNr) sStr;
                                setCsiRsrp(cellInfo, signalStrengthNr.getCsiRsrp());
                                setCsiRsrq(cellInfo, signalStrengthNr.getCsiRsrq());
                                setCsiSinr(cellInfo, signalStrengthNr.getCsiSinr());
                                setSsRsrp(cellInfo, signalStrengthNr.getSsRsrp());
                                setSsRsrq(cellInfo, signalStrengthNr.getSsRsrq());
                                setSsSinr(cellInfo, signalStrengthNr.getSsSinr());
                            } else if (sStr instanceof CellSignalStrengthCdma) {
                                cdma = (CellSignalStrengthCdma) sStr;
                                setCdmadbm(cellInfo, cdma.getCdmaDbm());
                                setCdmaecio(cellInfo, cdma.getCdmaEcio());
                                setEvdodbm(cellInfo, cdma.getEvdoDbm());
                                setEvdoecio(cellInfo, cdma.getEvdoEcio());
                            } else if (sStr instanceof CellSignalStrengthLte) {
                                CellSignalStrengthLte signalStrengthLte = (CellSignalStrengthLte) sStr;
                                setRssi(cellInfo, signalStrengthLte.getRssi());
                                setRsrp(cellInfo, signalStrengthLte.getRsrp());
                                setRsrq(cellInfo, signalStrengthLte.getRsrq());
                                setSinr(cellInfo, signalStrengthLte.getRssnr());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else {//获取定位
            locationUtil.getLocation();

        }
        // Runs before setCell so the comparison uses this round's identifiers against the cell
        // recorded earlier.
        updateHistoryCell(cellInfo);
        phoneInfo.setCell(cellInfo);
    }

    /**
     * Integer.MAX_VALUE is the platform's "unavailable" value and is stored as null. Every other
     * value is kept with no range check.
     */
    public void setRssi(CellInfo cellInfo, int rssi) {
        if (rssi < 2147483647) {
            cellInfo.setRssi(rssi);
        } else {
            cellInfo.setRssi(null);
        }
    }

    /**
     * Keeps -140..-44 dBm. For example, -95 is stored and -30 is cleared. Integer.MAX_VALUE
     * matches neither branch, so the previous RSRP stays in place.
     */
    public void setRsrp(CellInfo cellInfo, int rsrp) {//signalStrengthLte.getRsrp()
        if (rsrp < 2147483647) {
            if (rsrp <= -44 && rsrp >= -140) {
                cellInfo.setRsrp(rsrp);
            } else {
                cellInfo.setRsrp(null);
            }
        }

    }

    /**
     * Keeps -20..-3 dB. For example, -10 is stored and -25 is cleared. Integer.MAX_VALUE leaves
     * the previous value untouched.
     */
    public void setRsrq(CellInfo cellInfo, int rsrq) {//signalStrengthLte.getRsrq()
        if (rsrq < 2147483647) {
            if (rsrq <= -3 && rsrq >= -20) {
                cellInfo.setRsrq(rsrq);
            } else {
                cellInfo.setRsrq(null);
            }
        }
    }

    /**
     * Zero and Integer.MAX_VALUE clear the field. Readings above 40 are taken as tenths of a dB:
     * 135 becomes 13.5, while 40 stays 40. Negative values are kept as they are.
     */
    public void setSinr(CellInfo cellInfo, double rssnr) { //signalStrengthLte.getRssnr()
        if (rssnr < 2147483647 && rssnr != 0) {
            if (rssnr > 40) {
                rssnr = rssnr / 10;
            }
            cellInfo.setSinr(rssnr);
        } else {
            cellInfo.setSinr(null);
        }
    }

    /**
     * Clears Integer.MAX_VALUE, 0 and -1. Any other value is stored with no range check.
     */
    public void setCdmadbm(CellInfo cellInfo, int cdmadbm) {
        if (cdmadbm < 2147483647 && cdmadbm != 0 && cdmadbm != -1) {
            cellInfo.setCdmadbm(cdmadbm);
        } else {
            cellInfo.setCdmadbm(null);
        }
    }

    /**
     * Accepts values above -160 except 0, -1 and Integer.MAX_VALUE. Values below -31.5 are taken
     * as tenths: -120 becomes -12.0, while -20 is kept.
     */
    public void setCdmaecio(CellInfo cellInfo, double cdmaecio) {
        if (cdmaecio < 2147483647 && cdmaecio != 0 && cdmaecio != -1 && cdmaecio > -160) {
            if (cdmaecio < -31.5) {
                cdmaecio = cdmaecio / 10;
            }
            cellInfo.setCdmaecio(cdmaecio);
        } else {
            cellInfo.setCdmaecio(null);
        }
    }

    /**
     * Uses 32767 as the upper cutoff rather than Integer.MAX_VALUE. Anything from -119 to 32766 is
     * accepted except -1.
     */
    public void setEvdodbm(CellInfo cellInfo, int evdodbm) {
        if (evdodbm < 32767 && evdodbm != -1 && evdodbm > -120) {
            cellInfo.setEvdoDbm(evdodbm);
        } else {
            cellInfo.setEvdoDbm(null);
        }
    }

    /**
     * Every accepted value is divided by 10. For example, -85 is stored as -8.5. Values at -160 or
     * below, -1, and 32767 or above are cleared.
     */
    public void setEvdoecio(CellInfo cellInfo, double evdoecio) {
        if (evdoecio < 32767 && evdoecio != -1 && evdoecio > -160) {
            cellInfo.setEvdoEcio(evdoecio / 10);
        } else {
            cellInfo.setEvdoEcio(null);
        }

    }

    /**
     * Clears -1 and anything at or above 32767. All other values are stored unchanged.
     */
    public void setEvdosinr(CellInfo cellInfo, int evdosinr) {
        if (evdosinr < 32767 && evdosinr != -1) {
            cellInfo.setEvdoSinr(evdosinr);
        } else {
            cellInfo.setEvdoSinr(null);
        }

    }

    /**
     * Expects dBm, not ASU. Converted readings: ASU 2 gives -109 and is kept, ASU 1 gives -111 and
     * is cleared, and ASU 99 gives 85 and is cleared.
     */
    public void setRxlev(CellInfo cellInfo, int asuLevel) {
        if (asuLevel >= -110 && asuLevel <= -48) {
            cellInfo.setRxlev(asuLevel);
        } else {
            cellInfo.setRxlev(null);
        }
    }

    /**
     * Keeps -140..-44 dBm inclusive. Integer.MAX_VALUE falls outside the range, so it clears the
     * field.
     */
    public void setCsiRsrp(CellInfo cellInfo, int csiRsrp) {
        if (csiRsrp <= -44 && csiRsrp >= -140) {
            cellInfo.setCsiRsrp(csiRsrp);
        } else {
            cellInfo.setCsiRsrp(null);
        }
    }

    /**
     * Keeps -20..-3 dB inclusive. Anything else, including Integer.MAX_VALUE, clears the field.
     */
    public void setCsiRsrq(CellInfo cellInfo, int csiRsrq) {
        if (csiRsrq <= -3 && csiRsrq >= -20) {
            cellInfo.setCsiRsrq(csiRsrq);

        } else {
            cellInfo.setCsiRsrq(null);
        }
    }

    /**
     * Both bounds are exclusive, so -22..39 is stored and -23 or 40 is cleared.
     */
    public void setCsiSinr(CellInfo cellInfo, int csiSinr) {
        if (csiSinr > -23 && csiSinr < 40) {
            cellInfo.setCsiSinr(csiSinr);
        } else {
            cellInfo.setCsiSinr(null);
        }
    }

    /**
     * The upper bound is exclusive here, so -44 is cleared even though setCsiRsrp accepts it.
     */
    public void setSsRsrp(CellInfo cellInfo, int ssRsrp) {
        if (ssRsrp < -44 && ssRsrp >= -140) {
            cellInfo.setSsRsrp(ssRsrp);
        } else {
            cellInfo.setSsRsrp(null);
        }
    }

    /**
     * The upper bound is exclusive, so -3 is cleared. The range accepted is -20..-4.
     */
    public void setSsRsrq(CellInfo cellInfo, int ssRsrq) {
        if (ssRsrq < -3 && ssRsrq >= -20) {
            cellInfo.setSsRsrq(ssRsrq);
        } else {
            cellInfo.setSsRsrq(null);
        }
    }

    /**
     * Keeps -22..39. Integer.MAX_VALUE skips both branches and leaves the previous SS-SINR in
     * place.
     */
    public void setSsSinr(CellInfo cellInfo, int ssSinr) {
        if (ssSinr < 2147483647) {
            if (ssSinr > -23 && ssSinr < 40) {
                cellInfo.setSsSinr(ssSinr);
            } else {
                cellInfo.setSsSinr(null);
            }
        }
    }

    /**
     * Refreshes cell identifiers, device and subscriber data, network labels and the data-slot
     * flags. It also detects a change of network type against the bRatType baseline. With no
     * cached cell location and no fine-location permission it returns before setting any of the
     * other fields.
     */
    @SuppressLint("MissingPermission")
    public void getPhoneInfo(PhoneInfo phoneInfo, CellInfo cellInfo) {
        if (cellLocation != null) {
            // A GSM-style location supplies LAC, cell id and PSC directly.
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation location = (GsmCellLocation) cellLocation;
                setLac(cellInfo, location.getLac());
                cellInfo.setCi((long) location.getCid());
                cellInfo.setPsc(location.getPsc());
            } else if (cellLocation instanceof CdmaCellLocation) {
                // The CDMA location is read only when the MNC is in Mnc.telecomList. A base
                // station id of -1 is skipped, so the earlier bid is kept.
                if (Mnc.telecomList.contains(phoneInfo.getMnc())) {
                    CdmaCellLocation location = (CdmaCellLocation) cellLocation;
                    cellInfo.setNid(location.getNetworkId());
                    int bid = location.getBaseStationId();
                    if (bid != -1) {
                        cellInfo.setBid(bid);
                    }
                    cellInfo.setSid(location.getSystemId());
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(location);

                    // Cell id and LAC are read from the serialized private fields
                    int sNumber;
                    int eNumber;
                    if (cellInfo.getCi() == null) {
                        // The offset 6 skips the key, its closing quote and the colon. In
                        // {"mCid":4567,"mLac":12}, "mCid" starts at 2, so the value spans 8 up to
                        // the next comma, giving "4567". Cell id and LAC are filled this way only
                        // while still null.
                        sNumber = jsonStr.indexOf("mCid");
                        if (sNumber != -1) {
                            eNumber = jsonStr.indexOf(",", sNumber + 6);
                            String ciStr = jsonStr.substring(sNumber + 6, eNumber);

                            cellInfo.setCi(Long.parseLong(ciStr));
                        }
                    }
                    if (cellInfo.getLac() == null) {
                        sNumber = jsonStr.indexOf("mLac");
                        if (sNumber != -1) {
                            eNumber = jsonStr.indexOf(",", sNumber + 6);
                            String lacStr = jsonStr.substring(sNumber + 6, eNumber);
                            setLac(cellInfo, Integer.parseInt(lacStr));
                        }
                    }
                }
            }
        } else {
            // The location fetched here is only cached. Its fields are read on the next call,
            // through the branch above.
            int hasPermission1 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasPermission1 != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            CellLocation cellLocation1 = phoneManager.getCellLocation();
            if (cellLocation1 != null)
                this.cellLocation = cellLocation1;
        }
        phoneInfo.setSdk(Build.VERSION.SDK_INT);
        phoneInfo.setDeviceSoftwareVersion(Build.VERSION.RELEASE);
        phoneInfo.setNetworkoperator(phoneManager.getNetworkOperatorName());
        // Up to P, IMEI and IMSI are read by name. MCC is the first three IMSI digits and MNC the
        // next two: for example, "001010123456789" gives MCC "001" and MNC "01".
        if (phoneInfo.getSdk() <= Build.VERSION_CODES.P) {
            Object values;
            values = ReflectUtil.reflexMethod(phoneManager, "getImei", null, null);
            phoneInfo.setImei((String) values);
            values = ReflectUtil.reflexMethod(phoneManager, "getSubscriberId", null, null);
            phoneInfo.setImsi((String) values);
            phoneInfo.setIccid(phoneManager.getSimSerialNumber());
            if (values != null) {
                String mcc = ((String) values).substring(0, 3);
                String mnc = ((String) values).substring(3, 5);
                phoneInfo.setMnc(mnc);
                phoneInfo.setMcc(mcc);
                // The operator label comes from whichever Mnc list contains the MNC. If none
                // matches, the earlier simoperator value is kept.
                if (Mnc.mobileList.contains(mnc)) {
                    phoneInfo.setSimoperator("中国移动");
                } else if (Mnc.telecomList.contains(mnc)) {
                    phoneInfo.setSimoperator("中国电信");
                } else if (Mnc.unicomList.contains(mnc)) {
                    phoneInfo.setSimoperator("中国联通");
                }
            }
        } else {
            // From Q, three SIM operator codes are mapped to labels. Any other name is stored
            // unchanged.
            String simOperator = phoneManager.getSimOperatorName();
            switch (simOperator) {
                case "CMCC":
                    simOperator = "中国移动";
                    break;
                case "CUCC":
                    simOperator = "中国联通";
                    break;
                case "CNCC":
                    simOperator = "中国电信";
                    break;
            }
            phoneInfo.setSimoperator(simOperator);
            // The network operator string is MCC then MNC: "00101" gives MCC "001" and MNC "01". A
            // string of exactly three characters yields an empty MNC.
            String operator = phoneManager.getNetworkOperator();
            phoneInfo.setOperaterId(operator);
            if (operator.length() >= 3) {
                phoneInfo.setMnc(operator.substring(3));
                phoneInfo.setMcc(operator.substring(0, 3));

            }

        }

        String msisdn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int result = phoneManager.getNetworkType();
            // This slot counts as the data slot when its subId equals the default data
            // subscription. The voice flag is set to the same value.
            boolean isDataSubscription = Integer.valueOf(SubscriptionManager.getDefaultDataSubscriptionId()).equals(subId);
            if (networkType == null) {
                networkType = phoneInfo.getRatType();
            }
            if (isDataSubscription) {
                phoneInfo.setIsDataSlot(1);
                phoneInfo.setIsVoiceSlot(1);
            } else {
                phoneInfo.setIsDataSlot(0);
                phoneInfo.setIsVoiceSlot(0);
            }
            // Example: the baseline is LTE (13) and the reading becomes NR (20). Since 20 differs
            // from 13, the metrics are cleared and fresh cell info is awaited, and the reset
            // initNet makes the next call take 20 as the new baseline.
            if (initNet) {
                bRatType = result;
                initNet = false;
            }
            if (result != bRatType) {
                initNet = true;
                // changeNetwork reads phoneInfo's cell directly, so it expects the cell to have
                // been stored by an earlier callback.
                changeNetwork();
                updateCellInfo(phoneManager);
            }
            // Both labels come from networkType(result). ratType is set last so that
            // onSignalStrengthsChanged branches on the type just read.
            phoneInfo.setDatanet(networkType(result));
            phoneInfo.setVoicenet(networkType(result));
            phoneInfo.setRatType(result);

        }
        // If the number read by name is empty, it is derived instead. It comes from the IMSI when
        // the MNC is not in telecomList and an IMSI exists; otherwise it comes from the ICCID when
        // the MNC is in mobileList and an ICCID exists.
        msisdn = (String) ReflectUtil.reflexMethod(phoneManager, "getMsisdn", null, null);
        if (msisdn == null || msisdn.equals("")) {
            if (!Mnc.telecomList.contains(phoneInfo.getMnc()) && phoneInfo.getImsi() != null && !"".equals(phoneInfo.getImsi())) {
                phoneInfo.setMsisdn(CMCCPhone.getMobileAll(phoneInfo.getImsi()));
            } else {
                if (Mnc.mobileList.contains(phoneInfo.getMnc()) && phoneInfo.getIccid() != null && !"".equals(phoneInfo.getIccid())) {
                    phoneInfo.setMsisdn(IccidCode.codeMsisdn(phoneInfo.getIccid()));
                }
            }
        } else {
            phoneInfo.setMsisdn(msisdn);
        }
        // Only the phone model depends on this permission. Everything above has already been set
        // whatever the result.
        int hasPermission = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        phoneInfo.setPhoneModel(Build.MODEL);
    }

    /**
     * Index 0 of the slot's cell list is treated as the serving cell and written into cellInfo.
     * Later GSM, LTE and NR entries become neighbour records, and WCDMA neighbours are ignored. A
     * null list (no fine-location permission) or any other exception ends the method in the empty
     * catch, leaving phoneInfo's cell and neighbour list as they were.
     */
    public void getServerCellInfo(PhoneInfo phoneInfo, CellInfo cellInfo) {
        try {
            List<CellInfo> ncelllist = new ArrayList<>();
            List<android.telephony.CellInfo> cellInfosList = updateCurrentCellList(slotSn);
            for (int i = 0; i < cellInfosList.size(); i++) {
                android.telephony.CellInfo cell = cellInfosList.get(i);
                // Set on every pass, whatever the cell kind, so it is 1 whenever the list is
                // non-empty.
                cellInfo.setInfoType(1);
                if (cell instanceof CellInfoGsm) {
                    CellInfoGsm cellInfoGsm = (CellInfoGsm) cell;
                    CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                    CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                    if (i == 0) {
                        cellInfo.setCi((long) cellIdentityGsm.getCid());
                        cellInfo.setAsulevel(cellSignalStrengthGsm.getAsuLevel());
                        setLac(cellInfo, cellIdentityGsm.getLac());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cellInfo.setBsic(cellIdentityGsm.getBsic());
                            cellInfo.setArfcn(cellIdentityGsm.getArfcn());
                        }
                        // The GSM RAT type is recorded only from N_MR1. The type label is set on
                        // all versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            cellInfo.setRatType(TelephonyManager.NETWORK_TYPE_GSM);
                        }
                        cellInfo.setType("GSM");
                    } else {
                        // GSM neighbours are read only from N and skipped when ARFCN is 0. RxLev
                        // is converted from ASU: 31 gives 31*2-113 = -51.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            int arfcn = cellIdentityGsm.getArfcn();
                            if (arfcn != 0) {
                                CellInfo ncellInfo = new CellInfo();
                                long cid = cellIdentityGsm.getCid();
                                if (cid < 2147483647) {
                                    ncellInfo.setCi(cid);
                                }
                                setLac(ncellInfo, cellIdentityGsm.getLac());
                                ncellInfo.setArfcn(arfcn);
                                ncellInfo.setType("GSM");
                                ncellInfo.setBsic(cellIdentityGsm.getBsic());
                                int asuLevel = cellSignalStrengthGsm.getAsuLevel();
                                if (asuLevel < Integer.MAX_VALUE) {
                                    ncellInfo.setRxlev(asuLevel * 2 - 113);
                                }
                                ncelllist.add(ncellInfo);
                            }
                        }
                    }
                } else if (cell instanceof CellInfoWcdma) {
                    CellInfoWcdma wcdma;
                    wcdma = (CellInfoWcdma) cell;
                    if (i == 0) {
                        // The WCDMA cell id goes into the eci field and its dBm value into rsrp,
                        // sharing the LTE fields.
                        cellInfo.setEci((long) wcdma.getCellIdentity().getCid());
                        cellInfo.setPsc(wcdma.getCellIdentity().getPsc());

                        setLac(cellInfo, wcdma.getCellIdentity().getLac());
                        cellInfo.setRsrp(wcdma.getCellSignalStrength().getDbm());
                        cellInfo.setAsulevel(wcdma.getCellSignalStrength().getAsuLevel());
                        cellInfo.setRatType(TelephonyManager.NETWORK_TYPE_UMTS);
                    }
                } else if (cell instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte) cell;
                    CellSignalStrengthLte signalStrengthLte = cellInfoLte.getCellSignalStrength();
                    CellIdentityLte lteIdentity = cellInfoLte.getCellIdentity();
                    // Serving LTE cell: EARFCN and bandwidth are read by name. Bandwidth is stored
                    // only when it is present and below Integer.MAX_VALUE.
                    if (i == 0) {
                        cellInfo.setType("LTE");
                        cellInfo.setEci((long) cellInfoLte.getCellIdentity().getCi());
                        cellInfo.setPci(cellInfoLte.getCellIdentity().getPci());
                        cellInfo.setTac(cellInfoLte.getCellIdentity().getTac());
                        Object temp = ReflectUtil.reflexMethod(lteIdentity, "getEarfcn", null, null);
                        cellInfo.setEarfcn((Integer) temp);

                        temp = ReflectUtil.reflexMethod(lteIdentity, "getBandwidth", null, null);
                        if (temp != null) {
                            if ((int) temp < Integer.MAX_VALUE) {
                                cellInfo.setBandWidth((Integer) temp);
                            }
                        }
                        cellInfo.setAsulevel(cellInfoLte.getCellSignalStrength().getAsuLevel());
                        cellInfo.setRatType(TelephonyManager.NETWORK_TYPE_LTE);

                        // Below P, if RSSI is missing or unavailable it is parsed from the
                        // toString text. For example, "ss=25 rsrp=..." gives 25*2-113 = -63, with
                        // the number ending at the next space.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            temp = ReflectUtil.reflexMethod(signalStrengthLte, "getRssi", null, null);
                            Integer rssi = (Integer) temp;
                            if (rssi == null || rssi >= 2147483647) {
                                // Fall back to the signal strength printed by toString()
                                String outPut = signalStrengthLte.toString();
                                int ssnr = outPut.indexOf("ss=");
                                if (ssnr != -1) {
                                    int enssnr = outPut.indexOf(" ", ssnr + 3);
                                    int ss = Integer.parseInt(outPut.substring(ssnr + 3, enssnr));
                                    rssi = ss * 2 - 113;
                                }
                            }
                            cellInfo.setRssi(rssi);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int cqi = signalStrengthLte.getCqi();
                            if (cqi < Integer.MAX_VALUE) {
                                cellInfo.setCqi(cqi);
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            phoneInfo.setDatanet("LTE");
                            phoneInfo.setVoicenet("LTE");
                        }
                    } else {
                        // LTE neighbours keep PCI, EARFCN, RSRQ, RSRP and RSSI exactly as read by
                        // name, with none of the range checks used for the serving cell.
                        CellInfo ncellInfo = new CellInfo();
                        int pci = cellInfoLte.getCellIdentity().getPci();
                        ncellInfo.setType("LTE");
                        ncellInfo.setPci(pci);
                        Object temp = ReflectUtil.reflexMethod(lteIdentity, "getEarfcn", null, null);
                        ncellInfo.setEarfcn((Integer) temp);
                        temp = ReflectUtil.reflexMethod(signalStrengthLte, "getRsrq", null, null);
                        ncellInfo.setRsrq((Integer) temp);
                        temp = ReflectUtil.reflexMethod(signalStrengthLte, "getRsrp", null, null);
                        ncellInfo.setRsrp((Integer) temp);
                        temp = ReflectUtil.reflexMethod(signalStrengthLte, "getRssi", null, null);
                        ncellInfo.setRssi((Integer) temp);
                        ncelllist.add(ncellInfo);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cell instanceof CellInfoNr) {
                    CellIdentityNr cellIdentity = (CellIdentityNr) ((CellInfoNr) cell).getCellIdentity();
                    CellSignalStrengthNr cellSignalStrength = (CellSignalStrengthNr) ((CellInfoNr) cell).getCellSignalStrength();
                    if (i == 0) {
                        setSsRsrp(cellInfo, cellSignalStrength.getSsRsrp());
                        setSsRsrq(cellInfo, cellSignalStrength.getSsRsrq());
                        setSsSinr(cellInfo, cellSignalStrength.getSsSinr());
                        // The NR RAT type is written to phoneInfo only when none is set yet.
                        // cellInfo is always marked NR.
                        if (phoneInfo.getRatType() == null) {
                            phoneInfo.setRatType(TelephonyManager.NETWORK_TYPE_NR);
                        }
                        cellInfo.setNci(cellIdentity.getNci());
                        cellInfo.setNrPci(cellIdentity.getPci());
                        cellInfo.setNrTac(cellIdentity.getTac());
                        cellInfo.setNrarfcn(cellIdentity.getNrarfcn());
                        // Band numbers are available from R and are copied into a list in the
                        // order returned.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            List<Integer> bandList = new ArrayList<>();
                            int[] bands = cellIdentity.getBands();
                            for (int b : bands) {
                                bandList.add(b);
                            }
                            cellInfo.setNrBand(bandList);
                        }

                        cellInfo.setRatType(TelephonyManager.NETWORK_TYPE_NR);
                        phoneInfo.setDatanet("NR");
                        phoneInfo.setVoicenet("NR");
                        cellInfo.setType("NR");
                    } else {
                        CellInfo ncellInfo = new CellInfo();
                        ncellInfo.setNrPci(cellIdentity.getPci());
                        ncellInfo.setNrarfcn(cellIdentity.getNrarfcn());
                        setSsRsrp(ncellInfo, cellSignalStrength.getSsRsrp());
                        setSsRsrq(ncellInfo, cellSignalStrength.getSsRsrq());
                        setSsSinr(ncellInfo, cellSignalStrength.getSsSinr());
                        ncellInfo.setType("NR");
                        ncelllist.add(ncellInfo);
                    }
                }
            }
            phoneInfo.setCell(cellInfo);
            phoneInfo.setNcells(ncelllist);
        } catch (Exception e) {
        }
    }

    /**
     * Integer.MAX_VALUE, the platform's unavailable marker, is stored as null.
     */
    public void setLac(CellInfo cellInfo, int lac) {
        if (lac < Integer.MAX_VALUE) {
            cellInfo.setLac(lac);
        } else {
            cellInfo.setLac(null);
        }
    }

    /**
     * On the first call, or while currentCell has no type, it just clones the cell. Afterwards it
     * compares the identifier that matches currentCell's type: CI for GSM/CDMA, ECI for LTE, NCI
     * for NR. A differing or missing new identifier counts as a change. Unknown types never count
     * as a change.
     */
    void updateHistoryCell(CellInfo cell) {
        boolean bChange = false;
        if (currentCell != null && currentCell.getType() != null) {
            switch (currentCell.getType()) {
                case "GSM":
                case "CDMA":
                    if (currentCell.getCi() != null)
                        bChange = !currentCell.getCi().equals(cell.getCi());
                    break;
                case "LTE":
                    if (currentCell.getEci() != null)
                        bChange = !currentCell.getEci().equals(cell.getEci());
                    break;
                case "NR":
                    if (currentCell.getNci() != null)
                        bChange = !currentCell.getNci().equals(cell.getNci());
                    break;
            }
        } else {
            currentCell = (CellInfo) cell.clone();
        }

        if (bChange) {
            // On a change, the old serving cell becomes historyCell, the counter restarts at 0 and
            // the new cell becomes current. Both band strings are cut to their first
            // space-separated token, so "A B" becomes "A".
            historyCell = (CellInfo) currentCell.clone();

            if (historyCell.getBand() != null) {
                String band = historyCell.getBand();
                String[] split = band.split(" ");
                historyCell.setBand(split[0]);
            }
            historyTimeCount = 0;
            currentCell = (CellInfo) cell.clone();
            if (currentCell.getBand() != null) {
                String band = currentCell.getBand();
                String[] split = band.split(" ");
                currentCell.setBand(split[0]);
            }

        }
    }

    @SuppressLint("MissingPermission")
    List<android.telephony.CellInfo> updateCurrentCellList(int slotId) {
        List<android.telephony.CellInfo> currCellList = new ArrayList<>();
        int hasPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<android.telephony.CellInfo> cellInfos = phoneManager.getAllCellInfo();
        for (int i = cellInfos.size() - 1; i >= 0; i--) {
            if (cellInfos.get(i) instanceof CellInfoCdma) {
                cellInfos.remove(i);
            }
        }
        //首先将服务小区加入
        if (numSlots == 1) {
            return cellInfos;
        } else if (numSlots == 2) {
            // Example: for [registered, n, n, registered, n], slot 0 takes indexes 0-2 and slot 1
            // takes 3-4. With no second registered entry, slot 0 gets everything and slot 1 gets
            // nothing.
            if (slotId == 0) {
                for (int i = 0; i < cellInfos.size(); i++) {
                    if (cellInfos.get(i).isRegistered() && i != 0) {
                        break;
                    }
                    currCellList.add(cellInfos.get(i));
                }
            }
            if (slotId == 1) {
                boolean isAdd = false;
                for (int i = 0; i < cellInfos.size(); i++) {
                    if (cellInfos.get(i).isRegistered() && i != 0) {
                        isAdd = true;
                    }
                    if (isAdd) {
                        currCellList.add(cellInfos.get(i));
                    }
                }
            }
        }
        return currCellList;
    }

    /**
     * Types not listed here yield an empty label. For 1xRTT it also marks phoneInfo's cell as CDMA
     * when the cell has no type yet.
     */
    private String networkType(int netWorkTag) {
        String netType = "";
        if (netWorkTag == TelephonyManager.NETWORK_TYPE_GPRS) {
            netType = "GPRS";
        } else if (netWorkTag == TelephonyManager.NETWORK_TYPE_UMTS) {
            netType = "UMTS";
        } else if (netWorkTag == TelephonyManager.NETWORK_TYPE_EDGE) {
            netType = "EDGE";
        } else if (netWorkTag == TelephonyManager.NETWORK_TYPE_1xRTT) { //7
            if (phoneInfo.getCell() != null && phoneInfo.getCell().getType() == null) {
                phoneInfo.getCell().setType("CDMA");
            }
            netType = "CDMA - 1xRTT";

        } else if (netWorkTag == TelephonyManager.NETWORK_TYPE_GSM) {//16
            netType = "GSM";
        } else if (netWorkTag == TelephonyManager.NETWORK_TYPE_LTE) {//13
            netType = "LTE";
        } else if (netWorkTag == TelephonyManager.NETWORK_TYPE_NR) {//20
            netType = "NR";
        } else if (netWorkTag == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            netType = "UNKNOWN";
        }
        return netType;
    }

    /**
     * Each metric that has a value or an existing history is pushed into its series, using indexes
     * 0..16. A metric with neither is skipped, so no null is added. SINR and the two EC/IO values
     * are truncated to int, so 13.5 is recorded as 13.
     */
    public void updateLineChartList() {
        CellInfo cellInfo = phoneInfo.getCell();
        if (cellInfo != null) {
            if (cellInfo.getRssi() != null || cellInfo.getRssiList() != null) {
                List<Integer> rssiList = setLineChartList(cellInfo.getRssi(), cellInfo.getRssiList(), 0);
                cellInfo.setRssiList(rssiList);
                // A null result means every entry in the series was null, and setLineChartList has
                // cleared the state list. The indexes of the series that still hold data are then
                // added back.
                if (cellInfo.getRssiList() == null) {
                    restoreLineChartStates(cellInfo);
                }
            }
            if (cellInfo.getRsrp() != null || cellInfo.getRsrpList() != null) {
                List<Integer> rsrpList = setLineChartList(cellInfo.getRsrp(), cellInfo.getRsrpList(), 1);
                cellInfo.setRsrpList(rsrpList);
            }
            if (cellInfo.getRsrq() != null || cellInfo.getRsrqList() != null) {
                List<Integer> rsrqList = setLineChartList(cellInfo.getRsrq(), cellInfo.getRsrqList(), 2);
                cellInfo.setRsrqList(rsrqList);
            }
            if (cellInfo.getSinr() != null || cellInfo.getSinrList() != null) {
                List<Integer> sinrList = setLineChartList(cellInfo.getSinr() != null ? cellInfo.getSinr().intValue() : null, cellInfo.getSinrList(), 3);
                cellInfo.setSinrList(sinrList);
            }
            if (cellInfo.getRxlev() != null || cellInfo.getRxlevList() != null) {
                List<Integer> rxlevList = setLineChartList(cellInfo.getRxlev(), cellInfo.getRxlevList(), 4);
                cellInfo.setRxlevList(rxlevList);
            }
            if (cellInfo.getCdmadbm() != null || cellInfo.getCdmaDbmList() != null) {
                List<Integer> cdmaDbm = setLineChartList(cellInfo.getCdmadbm(), cellInfo.getCdmaDbmList(), 5);
                cellInfo.setCdmaDbmList(cdmaDbm);
            }
            if (cellInfo.getCdmaecio() != null || cellInfo.getCdmaEcioList() != null) {
                List<Integer> cdmaEcio = setLineChartList(cellInfo.getCdmaecio() != null ? cellInfo.getCdmaecio().intValue() : null, cellInfo.getCdmaEcioList(), 6);
                cellInfo.setCdmaEcioList(cdmaEcio);
            }
            if (cellInfo.getEvdoDbm() != null || cellInfo.getEvdoDbmList() != null) {
                List<Integer> evdoDbm = setLineChartList(cellInfo.getEvdoDbm(), cellInfo.getEvdoDbmList(), 7);
                cellInfo.setEvdoDbmList(evdoDbm);
            }
            if (cellInfo.getEvdoEcio() != null || cellInfo.getEvdoEcioList() != null) {
                List<Integer> evdoEcio = setLineChartList(cellInfo.getEvdoEcio() != null ? cellInfo.getEvdoEcio().intValue() : null, cellInfo.getEvdoEcioList(), 8);
                cellInfo.setEvdoEcioList(evdoEcio);
            }
            if (cellInfo.getEvdoSinr() != null || cellInfo.getEvdoSinrList() != null) {
                List<Integer> evdoSinr = setLineChartList(cellInfo.getEvdoSinr(), cellInfo.getEvdoSinrList(), 9);
                cellInfo.setEvdoSinrList(evdoSinr);
            }
            if (cellInfo.getCsiRsrp() != null || cellInfo.getCsiRsrpList() != null) {
                List<Integer> csiRsrp = setLineChartList(cellInfo.getCsiRsrp(), cellInfo.getCsiRsrpList(), 10);
                cellInfo.setCsiRsrpList(csiRsrp);
            }
            if (cellInfo.getCsiRsrq() != null || cellInfo.getCsiRsrqList() != null) {
                List<Integer> csiRsrq = setLineChartList(cellInfo.getCsiRsrq(), cellInfo.getCsiRsrqList(), 11);
                cellInfo.setCsiRsrqList(csiRsrq);
            }
            if (cellInfo.getCsiSinr() != null || cellInfo.getCsiSinrList() != null) {
                List<Integer> csiSinr = setLineChartList(cellInfo.getCsiSinr(), cellInfo.getCsiSinrList(), 12);
                cellInfo.setCsiSinrList(csiSinr);
            }
            if (cellInfo.getSsRssi() != null || cellInfo.getSsRssiList() != null) {
                List<Integer> ssRssi = setLineChartList(cellInfo.getSsRssi(), cellInfo.getSsRssiList(), 13);
                cellInfo.setSsRssiList(ssRssi);
            }
            if (cellInfo.getSsRsrp() != null || cellInfo.getSsRsrpList() != null) {
                List<Integer> ssRsrp = setLineChartList(cellInfo.getSsRsrp(), cellInfo.getSsRsrpList(), 14);
                cellInfo.setSsRsrpList(ssRsrp);
                if (cellInfo.getSsRsrpList() == null) {
                    restoreLineChartStates(cellInfo);
                }
            }
            if (cellInfo.getSsRsrq() != null || cellInfo.getSsRsrqList() != null) {
                List<Integer> ssRsrq = setLineChartList(cellInfo.getSsRsrq(), cellInfo.getSsRsrqList(), 15);
                cellInfo.setSsRsrqList(ssRsrq);
                if (cellInfo.getSsRsrqList() == null) {
                    restoreLineChartStates(cellInfo);
                }
            }
            if (cellInfo.getSsSinr() != null || cellInfo.getSsSinrList() != null) {
                List<Integer> ssSinr = setLineChartList(cellInfo.getSsSinr(), cellInfo.getSsSinrList(), 16);
                cellInfo.setSsSinrList(ssSinr);
            }
        }

    }

    private void restoreLineChartStates(CellInfo cellInfo) {
        // The order of this array must match the indexes passed in updateLineChartList. Each
        // non-null series adds its index once.
        List<?>[] lists = {cellInfo.getRssiList(), cellInfo.getRsrpList(), cellInfo.getRsrqList(),
                cellInfo.getSinrList(), cellInfo.getRxlevList(), cellInfo.getCdmaDbmList(),
                cellInfo.getCdmaEcioList(), cellInfo.getEvdoDbmList(), cellInfo.getEvdoEcioList(),
                cellInfo.getEvdoSinrList(), cellInfo.getCsiRsrpList(), cellInfo.getCsiRsrqList(),
                cellInfo.getCsiSinrList(), cellInfo.getSsRssiList(), cellInfo.getSsRsrpList(),
                cellInfo.getSsRsrqList(), cellInfo.getSsSinrList()};
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] != null && !lineChartStateList.contains(i)) {
                lineChartStateList.add(i);
            }
        }
    }

    /**
     * The list is changed in place. The newest value goes to position 0 and the oldest is dropped
     * once the size passes 61. When every kept entry is null it returns null, clears
     * lineChartStateList and sets init so the next getInfo reports it.
     */
    public List<Integer> setLineChartList(Integer value, List<Integer> rssiList, int i) {
        if (init) {
            if (!lineChartStateList.contains(i)) {
                lineChartStateList.add(i);
            }
        }
        if (!lineChartStateList.contains(i)) {
            lineChartStateList.add(i);
        }
        if (rssiList == null) {
            rssiList = new ArrayList<>();
        }
        rssiList.add(0, value);
        if (rssiList.size() > 61) {
            rssiList.remove(rssiList.size() - 1);
        }
        boolean isNullList = true;
        for (Integer val : rssiList) {
            if (val != null) {
                isNullList = false;
                break;
            }
        }
        if (isNullList) {
            init = true;
            lineChartStateList.clear();
            return null;
        }
        return rssiList;
    }

    /**
     * A change sets the counter to 0. Each call adds one until it reaches 60, so the 61st call
     * after the change resets it to -1. At -1 it stays put.
     */
    public void updateHistoryTimeCount() {
        if (historyTimeCount >= 60) {
            historyTimeCount = -1;
        } else if (historyTimeCount > -1) {
            historyTimeCount++;
        }
    }

    public void updateDB() {
        if (phoneInfo.getCell() != null) {
            // Each row is stamped with the current time to the millisecond. Rows older than 20
            // minutes are then deleted: at 10:30:00.000 the cutoff is 10:10:00.000. The cutoff
            // uses the same pattern as the stored time, whose fields run from most to least
            // significant.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            CellInfo cellInfo = phoneInfo.getCell();
            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");//设置日期格式
            cellInfo.setTime(df.format(date));
            service.add(db, phoneInfo, cellInfo);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, -20);
            date = calendar.getTime();
            service.deleteByTime(db, df.format(date));
        }

    }

    /**
     * The order is chart update, counter ageing, then the database write, so the stored row and
     * the returned map reflect the same pass. "init" appears only once, and lineChartStateList is
     * handed over as the live list.
     */
    public Map<String, Object> getInfo() {
        updateLineChartList();
        updateHistoryTimeCount();
        updateDB();
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("phoneInfo", phoneInfo);
        infoMap.put("historyCell", historyCell);
        infoMap.put("historyTimeCount", historyTimeCount);
        if (init) {
            infoMap.put("init", true);
            init = false;
        }
        infoMap.put("lineChartStateList", lineChartStateList);
        infoMap.put("isPosition", isPosition);
        infoMap.put("cityName", cityName);
        return infoMap;
    }

    /**
     * Clears the strength readings, LAC and CI so values from the previous technology are not
     * shown under the new one. The CSI fields, ECI, NCI and PCI are left as they are.
     */
    public void changeNetwork() {
        CellInfo cellInfo = phoneInfo.getCell();
        cellInfo.setRssi(null);
        cellInfo.setRsrp(null);
        cellInfo.setRsrq(null);
        cellInfo.setSinr(null);
        cellInfo.setRxlev(null);
        cellInfo.setCdmadbm(null);
        cellInfo.setCdmaecio(null);
        cellInfo.setEvdoDbm(null);
        cellInfo.setEvdoEcio(null);
        cellInfo.setEvdoSinr(null);
        cellInfo.setSsRsrp(null);
        cellInfo.setSsRsrq(null);
        cellInfo.setSsSinr(null);
        cellInfo.setLac(null);
        cellInfo.setCi(null);
    }

    /**
     * With a longitude key it reads the coordinates, address, city and isPosition. With only
     * isPosition present, just that flag is updated. Otherwise every earlier value stays. The
     * casts need String values and a Boolean isPosition.
     */
    public void setPosition(Map<String, Object> res) {
        if (res.containsKey("longitude")) {
            String longitude = (String) res.get("longitude");
            String latitude = (String) res.get("latitude");
            String address = (String) res.get("address");
            isPosition = (boolean) res.get("isPosition");

            phoneInfo.setLongitude(longitude);
            phoneInfo.setLatitude(latitude);
            phoneInfo.setAddress(address);
            cityName = (String) res.get("cityName");
        } else if (res.containsKey("isPosition")) {
            isPosition = (boolean) res.get("isPosition");
        }


    }

    /**
     * From Q, requests fresh cell info and blocks the caller for up to 1000 ms until the callback
     * or the error path releases the latch. The list delivered is not used. Without permission it
     * returns at once. Below Q no request is made, so the wait runs the full second.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    public void updateCellInfo(TelephonyManager tm) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        int hasPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tm.requestCellInfoUpdate(mRequestCellExecutor, new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<android.telephony.CellInfo> cellInfo) {
                    countDownLatch.countDown();
                }

                @Override
                public void onError(int errorCode, Throwable e) {
                    super.onError(errorCode, e);
                    countDownLatch.countDown();
                }
            });
        }

        try {
            // The result of await is ignored, so a timeout and a delivered callback both let the
            // caller continue the same way.
            countDownLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
