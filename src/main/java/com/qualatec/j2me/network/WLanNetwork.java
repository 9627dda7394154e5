package com.qualatec.j2me.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.qualatec.j2me.ui.core.MainMIDlet;

import java.util.List;

/**
 * All state is static and shared; the manager is fetched lazily from the MainMIDlet context.
 */
public class WLanNetwork {

    private static WifiManager wifiManager;
    private static WifiInfo wifiInfo;
    private static List<ScanResult> scanResultList;
    private static List<WifiConfiguration> wifiConfigList;

    /**
     * @return 返回是否支持wifi
     */
    public static int WLanIsSupport() {

        wifiManager = (WifiManager) MainMIDlet.getDefault().getSystemService(Context.WIFI_SERVICE);
        // Returns 1 when WIFI_SERVICE is available, otherwise 0.
        return wifiManager == null ? 0 : 1;
    }

    /**
     * 取得 wifi 链接信息
     */
    public static void getWifiConnectInfo() {

        // Connection info is fetched on every call, so the SSID read is the network in use now.
        wifiInit();
        wifiInfo = wifiManager.getConnectionInfo();
    }

    private static void wifiInit() {

        if (wifiManager == null)
            WLanIsSupport();
    }

    /**
     * 取得wifi 是否打开
     * 
     * @return 返回是否打开
     */
    public static int GetWLanPowerMode() {

        wifiInit();
        return wifiManager.isWifiEnabled() ? 1 : 0;
    }

    /**
     * 获取当前连接的 wifi 名称
     */
    public static String GetWLanConnectionMode() {

        getWifiConnectInfo();
        return wifiInfo.getSSID();
    }

    /**
     * 将 wifi 信息取出来并存放
     */
    public static void StartScan() {
        wifiInit();
        wifiManager.startScan();
        // Scan results reflect the last completed scan, because startScan does not wait for the
        // new one.
        scanResultList = wifiManager.getScanResults();

        wifiConfigList = wifiManager.getConfiguredNetworks();
    }

    /**
     * wifi 扫描
     * 
     * @return 返回wifi扫描结果
     */
    public static String ScanWLanHotSpot() {
        StartScan();
        StringBuffer scanbuffer = new StringBuffer();
        for (int i = 0; i < scanResultList.size(); i++) {
            scanbuffer.append(scanResultList.get(i).SSID);
            if (i < scanResultList.size() - 1)
                scanbuffer.append(',');
        }
        return scanbuffer.toString();
    }

    /**
     * 设置 wifi热点
     * 
     * @param name 热点
     */
    public static void SetWLanHotspot(String name) {

        // wifiConfigList is filled only by StartScan or ScanWLanHotSpot, so one of them must run
        // first; it stays null before that and while Wi-Fi is off, and then nothing is joined.
        // name is the scanned (plain) name; the stored SSID has it in quotes.
        for (int i = 0; wifiConfigList != null && i < wifiConfigList.size(); i++) {
            if (wifiConfigList.get(i).SSID.equals("\"" + name + "\"")) {
                wifiInit();
                // true also disables the other configured networks.
                wifiManager.enableNetwork(wifiConfigList.get(i).networkId, true);
                break;
            }
        }

    }

}
