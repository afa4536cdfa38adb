/*
 * Payment stand-in (the payment SDK can't be had here): every payment is reported unpaid through
 * PayMoneyCallbackInterface.payCallback(false).
 */
package com.ixlalio.activity;

import android.app.Activity;

import com.ixlalio.interfaces.PayMoneyCallbackInterface;

public class PayMoney {
	private PayMoneyCallbackInterface listener;

	public void setPayMoneyListener(PayMoneyCallbackInterface listener) {
		this.listener = listener;
	}

	public void pay(Activity activity) {
		if (listener != null)
			listener.payCallback(false);
	}
}
