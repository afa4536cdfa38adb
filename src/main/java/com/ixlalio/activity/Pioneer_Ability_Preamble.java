/*
 * Entry screen for the ability assessment: it shows a layout with three tappable views and routes
 * each tap to opening the exam screen, opening the result screen, or closing itself.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.ixlalio.R;

import net.tsz.afinal.FinalActivity;

/**
 * 创业能力测评
 *
 */
public class Pioneer_Ability_Preamble extends FinalActivity implements OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pioneer_ability_preamble);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.tvStart_AbilityExam).setOnClickListener(Pioneer_Ability_Preamble.this);
		findViewById(R.id.tvWatch_AbilityResult).setOnClickListener(Pioneer_Ability_Preamble.this);
		findViewById(R.id.imgBack).setOnClickListener(Pioneer_Ability_Preamble.this);
	}
	
	@Override
	public void onClick(View v) {
		// Each case matches a view registered in initView; any other id falls through and does
		// nothing.
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.tvWatch_AbilityResult:
			Intent itResult = new Intent(Pioneer_Ability_Preamble.this, Pioneer_Ability_Result.class);
			startActivity(itResult);
			break;
		case R.id.tvStart_AbilityExam:
			Intent itStart = new Intent(Pioneer_Ability_Preamble.this, Pioneer_Ability_Exam.class);
			startActivity(itStart);
			break;
		default:
			break;
		}
	}

}
