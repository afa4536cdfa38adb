package com.ixlalio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast reused for every call, so a new text replaces the one showing instead of queueing
 * behind it.
 */
public class CustomToast {
	private static Toast toast;

	public static void showToast(Context context, String text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		toast.show();
	}
}
