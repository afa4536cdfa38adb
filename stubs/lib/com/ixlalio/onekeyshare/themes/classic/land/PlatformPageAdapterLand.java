/*
 * Plain stand-in for the share GUI's land platform list adapter (the share SDK is not served by
 * any registry).
 */
package com.ixlalio.onekeyshare.themes.classic.land;

import com.ixlalio.onekeyshare.themes.classic.PlatformPage;
import com.ixlalio.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageAdapterLand extends PlatformPageAdapter {

	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platforms) {
		super(page, platforms);
	}
}
