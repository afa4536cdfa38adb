/*
 * Plain stand-in for the share GUI's port platform list adapter (the share SDK is not served by
 * any registry).
 */
package com.ixlalio.onekeyshare.themes.classic.port;

import com.ixlalio.onekeyshare.themes.classic.PlatformPage;
import com.ixlalio.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageAdapterPort extends PlatformPageAdapter {

	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platforms) {
		super(page, platforms);
	}
}
