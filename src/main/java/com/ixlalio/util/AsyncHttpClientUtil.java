/*
 * Keeps one shared AsyncHttpClient for the app. getInstance reconfigures it on every call: 30000
 * ms timeout, a fixed user agent, 3 retries with a 20000 ms retry timeout, and circular redirects
 * allowed. It also loads the persisted cookies into CookieUntil before returning the client.
 * ResetAsyncHttpclient and DestroyAsyncHttpclient both cancel requests and swap in a fresh client,
 * but only Reset clears cookies.
 */
package com.ixlalio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class AsyncHttpClientUtil {
	static SharedPreferences sp = null;
	static String TAG = "AsyncHttpCilentUtil.class";
	static AsyncHttpClient client = new AsyncHttpClient(); // 实例化对象
	static String ua = "Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; SaiYunJiuZhou) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

	public static AsyncHttpClient getInstance(Context context ) {
		sp = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
		client.setTimeout(30000); // 设置链接超时
		client.setUserAgent(ua);
		client.setMaxRetriesAndTimeout(3, 20000);
		client.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);

		// The cookie header string returned here is discarded; the effect that matters is handing
		// the stored cookies to CookieUntil.
		getCookieText(context);
		return client;
	}

	/**
	 * 注销时调用该方法，主要用于清除缓存数据
	 */
	public static void ResetAsyncHttpclient(Context context) {
		CookieUntil.clearCookie(context);
		client.clearCredentialsProvider();
		// Passing true also interrupts requests already running, not only queued ones.
		client.cancelAllRequests(true);
		// The replacement has default settings until the next getInstance call applies the
		// timeout, user agent and retries.
		client = new AsyncHttpClient();
	}

	public static void DestroyAsyncHttpclient() {
		client.clearCredentialsProvider();
		client.cancelAllRequests(true);
		client = new AsyncHttpClient();
	}

	private static String getCookieText(Context context) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		List<Cookie> cookies = myCookieStore.getCookies();
		System.out.println("cookies.size() = " + cookies.size());
		CookieUntil.setCookies(cookies);
		for (Cookie c : cookies) {
			System.out.println("cookie: " + c.getName());
		}
		StringBuffer cookieBuffer = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			// Cookies with an empty name or value are skipped; for example, a=1 and b="" yield
			// "a=1;".
			if (!TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				cookieBuffer.append(cookieName + "=");
				cookieBuffer.append(cookieValue + ";");
			}
		}

		Log.e("Cookie" + context.toString(), "cookie header length = " + cookieBuffer.length());
		return cookieBuffer.toString();
	}
}
