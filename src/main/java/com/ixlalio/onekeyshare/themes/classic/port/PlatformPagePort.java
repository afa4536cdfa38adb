/*
 * Portrait form of the classic platform page. It asks for sensor-driven portrait orientation
 * before the base onCreate runs, and it fills its platform list through the portrait adapter.
 */
package com.ixlalio.onekeyshare.themes.classic.port;

import com.ixlalio.onekeyshare.OnekeyShareThemeImpl;
import com.ixlalio.onekeyshare.themes.classic.PlatformPage;
import com.ixlalio.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl theme) {
		super(theme);
	}

	public void onCreate() {
		requestSensorPortraitOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformsList) {
		return new PlatformPageAdapterPort(this, platformsList);
	}

}
