/*
 * Shows a horizontal strip of thirteen images, and tapping one puts the matching text image into
 * imgShow. One button starts the character exam and closes this screen, and another opens the
 * results screen on top of it.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.adapter.Character_Iamge_Adapter;
import com.ixlalio.customview.HorizontalListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Cy_Character_Evaluation extends FinalActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.hlvXg_Type) HorizontalListView hlvType;//类型
	@ViewInject(id = R.id.tvTitle) TextView tvTitle;//标题
	@ViewInject(id = R.id.imgShow) ImageView imgShow;//显示信息

	/**
	 * These are parallel arrays: strip position i shows txts[i], so both must keep the same length
	 * and order.
	 */
	int[] types = new int[]{R.drawable.xg1, R.drawable.xg2, R.drawable.xg3, R.drawable.xg4, R.drawable.xg5, R.drawable.xg6, R.drawable.xg7, R.drawable.xg8, R.drawable.xg9, R.drawable.xg10, R.drawable.xg11, R.drawable.xg12, R.drawable.xg13};
	int[] txts = new int[]{R.drawable.xg_txt1, R.drawable.xg_txt2, R.drawable.xg_txt3, R.drawable.xg_txt4, R.drawable.xg_txt5, R.drawable.xg_txt6, R.drawable.xg_txt7, R.drawable.xg_txt8, R.drawable.xg_txt9, R.drawable.xg_txt10, R.drawable.xg_txt11, R.drawable.xg_txt12, R.drawable.xg_txt13};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cy_character_evaluation);
		initView();
	}

	private void initView() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
		tvTitle.setTypeface(typeface);
		hlvType.setOnItemClickListener(this);
		findViewById(R.id.imgReturn).setOnClickListener(this);
		findViewById(R.id.tvStart_CharacterExam).setOnClickListener(this);
		findViewById(R.id.tvWatch_CharacterResult).setOnClickListener(this);
		Character_Iamge_Adapter adapter = new Character_Iamge_Adapter(this, types);
		hlvType.setAdapter(adapter);
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position comes from the adapter built on types, and the same index is used into txts.
		imgShow.setImageDrawable(getResources().getDrawable(txts[position]));
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgReturn://返回
				finish();
				break;
			case R.id.tvStart_CharacterExam://开始测试
				Intent intent = new Intent(this, Pioneer_Character_Exam.class);
				startActivity(intent);
				// This screen closes after the exam starts, so going back from the exam does not
				// return here. The results button leaves it open.
				finish();
				break;
			case R.id.tvWatch_CharacterResult://查看测试结果
				Intent itResult = new Intent(this, Pioneer_Character_Result.class);
				startActivity(itResult);
				break;
		}
	}
}
