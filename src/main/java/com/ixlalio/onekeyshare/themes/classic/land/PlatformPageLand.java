/*
 * Landscape form of the classic platform page. It asks for sensor-driven landscape orientation
 * before the base onCreate runs, and it fills its platform list through the landscape adapter.
 */
package com.ixlalio.onekeyshare.themes.classic.land;

import com.ixlalio.onekeyshare.OnekeyShareThemeImpl;
import com.ixlalio.onekeyshare.themes.classic.PlatformPage;
import com.ixlalio.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl theme) {
		super(theme);
	}

	public void onCreate() {
		requestSensorLandscapeOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformsList) {
		return new PlatformPageAdapterLand(this, platformsList);
	}

}
