/*
 * Plain stand-in for the share SDK's Platform (the SDK is not served by any registry). Nothing in
 * the app starts a share; this only names the platform and its share parameters.
 */
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	public static class ShareParams {
	}
}
