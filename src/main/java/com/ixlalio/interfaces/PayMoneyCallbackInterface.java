/*
 * A single callback that receives a payment's outcome as a boolean flag.
 */
package com.ixlalio.interfaces;

public interface PayMoneyCallbackInterface {
	/**
	 * 支付结果的回调
	 */
	public void payCallback(boolean flag);

}
