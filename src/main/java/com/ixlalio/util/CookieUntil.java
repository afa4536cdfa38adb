package com.ixlalio.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Cookie工具：会话cookie保存在loopj的PersistentCookieStore中
 */
public class CookieUntil {
	/** The cookies read from the store by the last AsyncHttpClientUtil.getInstance. */
	private static List<Cookie> cookies = new ArrayList<Cookie>();

	/**
	 * From now on the client sends the stored cookies and stores the ones it receives.
	 */
	public static void saveCookie(AsyncHttpClient client, Context context) {
		client.setCookieStore(new PersistentCookieStore(context));
	}

	public static void setCookies(List<Cookie> list) {
		cookies = list;
	}

	public static void clearCookie(Context context) {
		new PersistentCookieStore(context).clear();
		cookies = new ArrayList<Cookie>();
	}

	public static void savePreference(String key, String value, Context context) {
		context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
