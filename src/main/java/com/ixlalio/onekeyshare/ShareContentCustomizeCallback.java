package com.ixlalio.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 自定义分享内容的回调 */
public interface ShareContentCustomizeCallback {

	/**
	 * 根据不同的平台自定义分享内容
	 *
	 * @param platform 平台对象
	 * @param paramsToShare 要分享的内容
	 */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
