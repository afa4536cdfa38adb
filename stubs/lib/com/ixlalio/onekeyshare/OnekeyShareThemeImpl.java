/*
 * Plain stand-in for the share GUI's theme (the share SDK is not served by any registry). Nothing
 * in the app opens the share GUI.
 */
package com.ixlalio.onekeyshare;

public abstract class OnekeyShareThemeImpl {
}
