/*
 * Lets the user choose one of two payment methods and starts a payment through PayMoney. payType
 * records the choice, and the two check images mirror it. Paying with WX_PAY only shows a toast,
 * so only AL_PAY reaches payMoney.pay. The activity registers itself as payMoney's listener, and
 * payCallback shows a success or failure toast for the boolean it receives.
 */
package com.ixlalio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlalio.R;
import com.ixlalio.interfaces.PayMoneyCallbackInterface;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Certificate extends FinalActivity implements View.OnClickListener,PayMoneyCallbackInterface{
	@ViewInject(id=R.id.imgCheckWX)
	ImageView imgCheckWX;
	@ViewInject(id=R.id.imgCheckAL)
	ImageView imgCheckAL;
	@ViewInject(id=R.id.imgCertificate)
	ImageView imgCertificate;
	
	private PayMoney payMoney;
	
	/**
	 * The two payment type values; WX_PAY is the default until the other row is tapped.
	 */
	public static final int WX_PAY = 1,AL_PAY = 2;
	int payType = WX_PAY;			//支付方式
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.certificate);
		
		initView();
	}

	private void initView() {
		// The listener is set right after the object is created, before any button can trigger
		// pay.
		payMoney = new PayMoney();
		payMoney.setPayMoneyListener(this);
		
		findViewById(R.id.imgReturn).setOnClickListener(this);
		findViewById(R.id.rlWX_Pay).setOnClickListener(this);
		findViewById(R.id.rlAL_Pay).setOnClickListener(this);
		findViewById(R.id.tvPay_Now).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.rlWX_Pay:		//微信支付
			payType = WX_PAY;
			// Each choice sets both images, so exactly one shows as checked.
			imgCheckWX.setImageDrawable(getResources().getDrawable(R.drawable.check_pay));
			imgCheckAL.setImageDrawable(getResources().getDrawable(R.drawable.nocheck_pay));
			break;
		case R.id.rlAL_Pay:		//支付宝支付
			payType = AL_PAY;
			imgCheckAL.setImageDrawable(getResources().getDrawable(R.drawable.check_pay));
			imgCheckWX.setImageDrawable(getResources().getDrawable(R.drawable.nocheck_pay));
			break;
		case R.id.tvPay_Now:	//立即支付
			if(payType == WX_PAY){
				Toast.makeText(this, "暂不支持微信支付", Toast.LENGTH_SHORT).show();
			}else{
				payMoney.pay(this);
			}
			break;
		}
	}

	@Override
	public void payCallback(boolean isSuccess) {
		if(isSuccess)
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();		
	}
}
