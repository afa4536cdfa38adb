/*
 * Entry screen for the exam with three clickable views: the return image closes this screen, the
 * start view opens Pioneer_Hld_Exam, and the result view opens Pioneer_Hld_Result. Neither launch
 * finishes this screen, so leaving either activity returns here.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixlalio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Pioneer_Hld_Preamble extends FinalActivity implements View.OnClickListener{

	@ViewInject(id=R.id.tvHld_Peamble_Start,click="onClick")  TextView   tvStart;
	@ViewInject(id=R.id.tvHld_Peamble_WatchResult,click="onClick") TextView  tvResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);     //设置无title
		setContentView(R.layout.pioneer_hld_preamble);
		// imgReturn has no injected field, so its listener is set by hand; it shares onClick with
		// the injected views.
		findViewById(R.id.imgReturn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
			case R.id.imgReturn:
				finish();
			 break;
			 case R.id.tvHld_Peamble_Start:
				Intent intent=new Intent(Pioneer_Hld_Preamble.this,Pioneer_Hld_Exam.class);
				startActivity(intent);

			break;
			case R.id.tvHld_Peamble_WatchResult:
				 Intent itResult=new Intent(Pioneer_Hld_Preamble.this,Pioneer_Hld_Result.class);
				 startActivity(itResult);
			 break;
		}
	}
	
}
