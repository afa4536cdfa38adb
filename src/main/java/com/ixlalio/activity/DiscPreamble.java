/*
 * Entry screen with two buttons, each of which closes this screen and then opens the next one.
 * Start opens DiscExam. Result opens DiscResult with pkHistoryId 0, which makes DiscResult request
 * a result without sending an id.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixlalio.R;

import net.tsz.afinal.FinalActivity;

public class DiscPreamble extends FinalActivity implements View.OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disc_preamble);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.tvDisc_Peamble_Start).setOnClickListener(this);
		findViewById(R.id.tvDisc_Peamble_Result).setOnClickListener(this);
	}

	private void initData() {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDisc_Peamble_Start:
			finish();
			Intent itStart = new Intent(this, DiscExam.class);
			startActivity(itStart);
			break;
		case R.id.tvDisc_Peamble_Result:
			finish();
			Intent itResult = new Intent(this, DiscResult.class);
			// DiscResult treats a pkHistoryId of 0 as "no test run" and calls its getResult
			// overload that takes no id.
			itResult.putExtra("pkHistoryId", 0);
			startActivity(itResult);
			break;

		}
	}
}
