/*
 * Plain stand-in for the share SDK's PlatformActionListener (the SDK is not served by any
 * registry): how a share reports its end.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
