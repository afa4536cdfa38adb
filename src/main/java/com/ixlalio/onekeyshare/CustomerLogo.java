/*
 * Holds a label, a logo bitmap and a click listener as plain public fields.
 */
package com.ixlalio.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;
}
