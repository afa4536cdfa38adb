/*
 * Logs each connectivity event the parent receiver reports as one info line under the NetworkState
 * tag, keeping no state and doing nothing else.
 */
package com.ixlalio.util;

import android.util.Log;

/**
 * 网络状态监听：记录网络的连接与断开
 */
public class NetworkState extends Connectivities.ConnectivityChangeReceiver {
	private static final String TAG = "NetworkState";

	@Override
	protected void onWifiConnected() {
		Log.i(TAG, "WIFI已连接");
	}

	@Override
	protected void onGprsConnected() {
		Log.i(TAG, "移动网络已连接");
	}

	@Override
	protected void onConnected() {
		Log.i(TAG, "网络已连接");
	}

	@Override
	protected void onWifiDisconnected() {
		Log.i(TAG, "WIFI已断开");
	}

	@Override
	protected void onDisconnected() {
		Log.i(TAG, "网络已断开");
	}
}
