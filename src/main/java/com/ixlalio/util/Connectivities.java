/*
 * Answers connectivity questions using the system ConnectivityManager and passes
 * connectivity-change broadcasts to callbacks. The static checks look only at the active network.
 * ConnectivityChangeReceiver instead queries the Wi-Fi and mobile networks separately each time a
 * broadcast arrives. A receiver is registered with its shared CONNECTIVITY_ACTION filter through
 * registerReceiver and removed with unregisterReceiver on the same context.
 */
package com.ixlalio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.net.ConnectivityManagerCompat;
import android.util.Log;

/**
 * 网络连接相关的工具类.
 */
public class Connectivities {

    /**
     * Only static helpers are offered; the private constructor prevents instances.
     */
    private Connectivities() { }

    /**
     * 检测WiFi是否连接.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
        // Checks only the active network, so Wi-Fi that is connected but not the active network
        // returns false.
        return null != info && info.isConnected() && ConnectivityManager.TYPE_WIFI == info.getType();
    }

    /**
     * 检测GPRS是否连接.
     */
    public static boolean isGprsConnected(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
        return null != info && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 网络是否可用
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }

    public static boolean isActiveNetworkMetered(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Delegates to the support library, which decides based on the active network.
        return ConnectivityManagerCompat.isActiveNetworkMetered(connectivityMgr);
    }

    public static Intent registerReceiver(Context context, ConnectivityChangeReceiver receiver) {
        // Returns what Context.registerReceiver returns: the current sticky broadcast matching the
        // filter, or null.
        return context.registerReceiver(receiver, ConnectivityChangeReceiver.FILTER);
    }

    public static void unregisterReceiver(Context context, ConnectivityChangeReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public static abstract class ConnectivityChangeReceiver extends BroadcastReceiver {

        public static final IntentFilter FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        protected abstract void onWifiConnected();

        protected abstract void onGprsConnected();

        protected abstract void onConnected();

        protected abstract void onWifiDisconnected();

        protected abstract void onDisconnected();

        @Override
        public final void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info_wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo info_gprs = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean wifiConnected = false;
            boolean gprsConnected = false;
            // 处理连接
            if (info_wifi != null && info_wifi.isConnected()) {
                wifiConnected = true;
                onWifiConnected();
                Log.e("InterNet_Change", "WIFI连接");
            }
            if (info_gprs != null && info_gprs.isConnected()) {
                gprsConnected = true;
                onGprsConnected();
                Log.e("InterNet_Change", "GPRS连接");
            }
            // With Wi-Fi off and mobile data on, the calls run in this order: onGprsConnected,
            // onConnected, then onWifiDisconnected, and the method returns before the disconnect
            // handling.
            if (wifiConnected || gprsConnected) {
                onConnected();
                Log.e("InterNet_Change", "重新连接");
                // Wi-Fi may be lost while mobile data stays connected.
                if (!wifiConnected) {
                    onWifiDisconnected();
                }
                return;
            }
            // 处理断开
            boolean wifiDisconnected = false;
            boolean gprsDisconnected = false;
            // Wi-Fi counts as disconnected only when it is absent or exactly DISCONNECTED; a
            // CONNECTING state leaves the flag false, so onDisconnected is not called for that
            // broadcast.
            if (null == info_wifi || info_wifi.getState() == NetworkInfo.State.DISCONNECTED) {
                Log.e("InterNet_Change", "WIFI断开");
                wifiDisconnected = true;
                onWifiDisconnected();
            }

            // Reached only when mobile is not connected; the active-network check makes this true
            // whenever the active network is not a connected mobile one.
            if (null == info_gprs || info_gprs.getState() == NetworkInfo.State.DISCONNECTED || !Connectivities.isGprsConnected(context)) {
                gprsDisconnected = true;
                Log.e("InterNet_Change", "GPRS断开");
            }
            // onDisconnected fires only when both flags are set, after onWifiDisconnected has
            // already run.
            if (wifiDisconnected && gprsDisconnected) {
                onDisconnected();
                Log.e("InterNet_Change", "联网失败");
            }
        }
    }

}
