/*
 * Plain stand-in for the share GUI's platform page (the share SDK is not served by any registry):
 * keeps the requested orientation and builds the page's adapter, with no platforms.
 */
package com.ixlalio.onekeyshare.themes.classic;

import android.content.pm.ActivityInfo;

import com.ixlalio.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;

public class PlatformPage {
	protected final OnekeyShareThemeImpl theme;
	protected int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	protected PlatformPageAdapter adapter;

	public PlatformPage(OnekeyShareThemeImpl theme) {
		this.theme = theme;
	}

	public void onCreate() {
		adapter = newAdapter(new ArrayList<Object>());
	}

	protected void requestSensorLandscapeOrientation() {
		orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	}

	protected void requestSensorPortraitOrientation() {
		orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformsList) {
		return new PlatformPageAdapter(this, platformsList);
	}
}
