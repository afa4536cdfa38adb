/*
 * Both constructors switch to software drawing, so a report built from XML or from code is drawn
 * the same way when CommonFunction.captureWebView renders it into a bitmap.
 */
package com.ixlalio.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 测评报告的WebView：报告按内容的全部高度导出，所以软件绘制，导出时整页都可画出
 */
public class MyWebview extends WebView {

	public MyWebview(Context context) {
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public MyWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
}
