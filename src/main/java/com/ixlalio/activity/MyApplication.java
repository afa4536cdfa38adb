/*
 * Stores the application object in the static context field during onCreate, for code that needs a
 * Context without an activity.
 */
package com.ixlalio.activity;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：context 供没有界面的地方(后台服务等)使用；Matching 会把它换成自己
 */
public class MyApplication extends Application {
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
}
