/*
 * Plain stand-in for the share GUI's platform list adapter (the share SDK is not served by any
 * registry): holds the page and its platforms.
 */
package com.ixlalio.onekeyshare.themes.classic;

import java.util.ArrayList;

public class PlatformPageAdapter {
	protected final PlatformPage page;
	protected final ArrayList<Object> platforms;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platforms) {
		this.page = page;
		this.platforms = platforms;
	}
}
