/*
 * Discovers hosts on the current Wi-Fi subnet and reports progress and results through a Handler.
 * scan() runs on the calling thread and blocks it for the whole scan. It derives the address range
 * from the device IP and netmask, then probes addresses in batches, using a fresh thread pool for
 * each batch. Next it fills in vendor names and MACs from the kernel ARP table and drops hosts
 * that have no MAC. Probe threads write into the synchronized ipMap, while macMap is written only
 * on the scanning thread. destory() can be called from another thread to stop the scan through the
 * volatile flag and the current pool.
 */
package cn.com.prirarix.wifibox.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.WifiAdmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScanDeviceTool {

    private static final String TAG = "ScanDeviceTool";

    public static final int SCANDEVICE_TICK = 32; // 扫描设备单步刷新进度
    public static final int SCANDEVICE_END = 30; // 扫描结束标志
    public static final int SCANDEVICE_TOTAL = 31; // 扫描总发包及超时时间
    public static final int SCANDEVICE_ERROR = 33; // 出现异常

    private ThreadPoolExecutor mExecutor;// 线程池

    private Handler handler;

    private WifiManager mWifiManager;

    private String mLocAddress;// 本机IP地址前缀
    private String mDevAddress;// 本机IP地址
    private String mGatewayAddress;
    private String mNetmaskAddress;
    /**
     * Up to 512 probe tasks go into each pool, which equals MAX_IMUM_POOL_SIZE plus MAX_QUEUE_SIZE
     * (256 + 256), so every task of a batch is accepted. A batch larger than that sum would make
     * execute reject tasks.
     */
    private static final int IP_NUM_SLIDE = 512;//每次循环发包的主机IP数量

    // 服务器支持的最大线程，超过此线程数，直接由RejectedExecutionHandler处理。
    private final int MAX_IMUM_POOL_SIZE = 256; // <= IP_NUM_SLIDE
    // 任务缓存队列，用来存放等待执行的任务
    private final int MAX_QUEUE_SIZE = 256; // <= MAX_IMUM_POOL_SIZE
    // 线程空闲后的存活时长
    private final int ALIVE_TIME = 8;
    private Context context;
    /**
     * Keys are addresses found alive. Probe threads write to it concurrently, hence the
     * synchronized wrapper. Values start empty and are later replaced by the vendor name from the
     * OUI lookup.
     */
    private Map<String, String> ipMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Maps each address to its MAC; it is filled only on the scanning thread.
     */
    private Map<String, String> macMap = new HashMap<String, String>();
    /**
     * Cleared by destory() and never set back, so once stopped this instance sends no further
     * SCANDEVICE_END.
     */
    private volatile boolean mThreadAlive = true;

    public ScanDeviceTool(Context context, Handler handler, WifiManager wifiManager) {
        this.context = context;
        this.handler = handler;
        mWifiManager = wifiManager;
    }

    public void scan() {
        // 得到IP地址
        int address = mWifiManager.getConnectionInfo().getIpAddress();
        mDevAddress = CommonUtil.intToIp(address);
        mLocAddress = getLocAddrIndex(mDevAddress);

        if (mWifiManager.getDhcpInfo() != null) {
            mGatewayAddress = CommonUtil.intToIp(mWifiManager.getDhcpInfo().gateway);
            // A netmask of zero or below falls back to /24.
            if (mWifiManager.getDhcpInfo().netmask > 0) {
                mNetmaskAddress = CommonUtil.intToIp(mWifiManager
                        .getDhcpInfo().netmask);
            } else {
                mNetmaskAddress = "255.255.255.0";
            }
        }
        // Prefixes shorter than /22 are narrowed to /22, which holds 1024 addresses. For example,
        // a /16 network is scanned as 255.255.252.0.
        if (IpUtils.getNetMask(mNetmaskAddress) < 22) {
            mNetmaskAddress = "255.255.252.0";
        }
        Log.d(TAG, "开始扫描设备,本机Ip为：" + mDevAddress);
        List<String> ipNetWorkList = IpUtils.parseIpMaskRange(mDevAddress, String.valueOf(IpUtils.getNetMask(mNetmaskAddress)));
        if (TextUtils.isEmpty(mDevAddress)) {
            handler.sendEmptyMessage(SCANDEVICE_ERROR);
            return;
        }
        // The progress total is 16 units per started block of 256 addresses: 254 addresses give
        // 8*2*(0+1) = 16, and 1022 give 8*2*(3+1) = 64.
        int ipRangeNum = 8 * 2 * (ipNetWorkList.size() / 256 + 1);
        //启动发包进度条
        Message msgTotal = handler.obtainMessage();
        msgTotal.arg1 = ipRangeNum;
        msgTotal.what = SCANDEVICE_TOTAL;
        handler.sendMessage(msgTotal);
        Long startTime = System.currentTimeMillis();
        for (int i = 0; i < ipNetWorkList.size(); ) {
            if (!mThreadAlive) {
                break;
            }
            //发包线程池
            mExecutor = new ThreadPoolExecutor(
                    256 / 2,
                    MAX_IMUM_POOL_SIZE,
                    1L,
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(MAX_QUEUE_SIZE));
            mExecutor.allowCoreThreadTimeOut(true);
            int count = 0;
            int j = 0;
            // 本机和网关不计入每轮发包数量
            for (; count < IP_NUM_SLIDE && i + j < ipNetWorkList.size(); j++) {
                if (!mThreadAlive) {
                    break;
                }
                final String currentIp = ipNetWorkList.get(i + j);
                // The device itself is recorded directly with its own MAC instead of being probed.
                if (mDevAddress.equals(currentIp)) {
                    macMap.put(currentIp, new WifiAdmin(context).getMacAddress());
                    ipMap.put(currentIp, "");
                    continue;
                }
                if (currentIp.equals(mGatewayAddress)) {
                    continue;
                }
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A host is recorded if isReachable succeeds within 4 s or a TCP
                            // connect to port 80 succeeds. A refused connection or a timeout also
                            // records it. removeEmptyMac later keeps only the hosts that end up
                            // with a MAC.
                            InetAddress address = InetAddress.getByName(currentIp);
                            if (address.isReachable(4000)) {
                                Log.d(TAG, "扫描成功,Ip地址为：" + currentIp);
                                ipMap.put(currentIp, "");
                            } else {
                                Socket s = new Socket();
                                try {
                                    s.connect(new InetSocketAddress(address, 80), 4000);
                                    ipMap.put(currentIp, "");
                                } finally {
                                    s.close();
                                }
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "ip " + currentIp
                                    + " 扫描异常" + e.toString());
                            if (e.toString().contains("ECONNREFUSED")) {
                                ipMap.put(currentIp, "");
                            }
                            if (e.toString().contains("SocketTimeoutException")) {
                                ipMap.put(currentIp, "");
                            }
                        }
                        Log.d(TAG, "scan " + currentIp + " done");
                    }
                };
                count++;
                mExecutor.execute(r);
            }
            // shutdown lets queued probes finish. The loop then polls every 500 ms, sending a TICK
            // each time, until the pool terminates or destory() clears the flag.
            mExecutor.shutdown();
            while (mThreadAlive) {
                //刷新进度条
                try {
                    if (mExecutor.isTerminated()) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(500);
                    handler.sendEmptyMessage(SCANDEVICE_TICK);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Advances past every address visited in this batch, skipped ones included.
            i = i + j;
        }
        Long endTime = System.currentTimeMillis();
        Log.d(TAG, "costs [" + (endTime - startTime) + "] ms");
        Log.d(TAG, "扫描结束," + ipMap.size() + "个设备.");
        // findOUI must fill macMap before removeEmptyMac drops the hosts that lack a MAC.
        findOUI();
        removeEmptyMac();
        Log.d(TAG, "总共成功扫描到" + ipMap.size() + "个设备.");
        // Results go out only if the scan was not stopped. The bundle holds the address prefix and
        // the full range, and obj is a list with ipMap at index 0 and macMap at index 1.
        if (mThreadAlive && handler != null) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("mLocAddress", mLocAddress);
            ArrayList<String> ipRangeList = new ArrayList<>();
            ipRangeList.addAll(ipNetWorkList);
            bundle.putStringArrayList("ipRange", ipRangeList);
            msg.setData(bundle);
            List<Map<String, String>> mapList = new ArrayList<>();
            mapList.add(0, ipMap);
            mapList.add(1, macMap);
            msg.obj = mapList;
            msg.what = SCANDEVICE_END;
            handler.sendMessage(msg);
        }
    }

    /**
     * Holds the ipMap lock because iterating a synchronized map needs manual locking. Entries
     * whose MAC is missing or all zeros are removed from both maps.
     */
    private void removeEmptyMac() {
        synchronized (ipMap) {
            Iterator<String> iter = ipMap.keySet().iterator();
            while (iter.hasNext()) {
                String ip = (String) iter.next();
                String mac = macMap.get(ip);
                if (TextUtils.isEmpty(mac) || mac.equals("00:00:00:00:00:00")) {
                    iter.remove();
                    macMap.remove(ip);
                    Log.e(TAG,"删除="+ip);
                }
            }
        }
    }

    /**
     * Stops the scan from any thread. The cleared flag ends the batch and polling loops, and
     * shutdownNow interrupts running probes and drops queued ones.
     */
    public void destory() {
        this.mThreadAlive = false;
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    private String getLocAddrIndex(String data) {
        if (!data.equals("")) {
            return data.substring(0, data.lastIndexOf(".") + 1);
        }
        return null;
    }

    /**
     * 通过ARP协议查询mac
     */
    private void findOUI() {
        BufferedReader bufferedReader = null;
        try {
            // Each /proc/net/arp row is split on spaces: column 0 is the IP and column 3 the
            // hardware address. The header row, whose first token is "IP", is skipped.
            bufferedReader = new BufferedReader(new FileReader(new File("/proc/net/arp")));
            String line;
            while (mThreadAlive && (line = bufferedReader.readLine()) != null) {
                String[] splitted = line.split("[ ]+");
                if (splitted[0].matches("IP")) {
                    continue;
                }
                String ip = splitted[0];
                String mac = splitted[3];
                // Only hosts already found by probing that have a non-zero MAC are updated. The
                // vendor name replaces the empty value in ipMap, and the MAC goes into macMap.
                if (ipMap.containsKey(ip) && !TextUtils.isEmpty(mac) && !mac.equals("00:00:00:00:00:00")) {
                    String ouiOrg = OUILookup.getInstance().ouiLookup(context,
                            OUILookup.getInstance().formatForOuiLookup(mac), true);
                    ipMap.put(ip, ouiOrg);
                    macMap.put(ip, mac);
                }
            }
        } catch (Exception e) {
            // Read errors are logged, and the scan goes on with whatever was collected.
            Log.e(TAG, e.getMessage());
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
