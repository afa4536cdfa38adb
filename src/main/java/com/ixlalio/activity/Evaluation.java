/*
 * Entry screen for four evaluations. initView builds one map per title and description pair and
 * passes the maps, with the icon array, to EvaluationAdapter. It then inflates the adapter's view
 * for each position into the matching fixed LinearLayout instead of using a list view. Clicking a
 * layout opens its evaluation screen.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.adapter.EvaluationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 测评：性格、能力、幸福圆梦与DISC四项测评的入口
 */
public class Evaluation extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.llEvaluation_XG)
	LinearLayout llXG;
	@ViewInject(id = R.id.llEvaluation_NL)
	LinearLayout llNL;
	@ViewInject(id = R.id.llEvaluation_XQ)
	LinearLayout llXQ;
	@ViewInject(id = R.id.llEvaluation_JY)
	LinearLayout llJY;

	/**
	 * names, details, icons and the rows array in initView are matched by index, so all of them
	 * must keep the same order and length. If details is shorter than names, the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String[] names = { "创业性格测评", "创业能力测评", "幸福圆梦测评", "DISC行为模拟测评" };
	String[] details = { "了解自己的创业性格类型", "六个部分评估您的创业能力", "测一测您的幸福指数", "根据第一印象了解您的行为风格" };
	int[] icons = { R.drawable.xg1, R.drawable.home_icon2, R.drawable.home_icon3, R.drawable.home_icon4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evaluation);
		initView();
	}

	private void initView() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
		tvTitle.setTypeface(typeface);
		findViewById(R.id.imgReturn).setOnClickListener(this);
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", names[i]);
			map.put("detail", details[i]);
			mapList.add(map);
		}
		// Each entry row shows the adapter's row for the same position.
		EvaluationAdapter adapter = new EvaluationAdapter(this, mapList, icons);
		LinearLayout[] rows = { llXG, llNL, llXQ, llJY };
		for (int i = 0; i < rows.length; i++) {
			// Passing null as the convert view makes the adapter build a fresh view for each row.
			// The click listener sits on the enclosing layout, whose id the switch in onClick
			// checks.
			rows[i].addView(adapter.getView(i, null, rows[i]));
			rows[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.llEvaluation_XG:
			startActivity(new Intent(this, Cy_Character_Evaluation.class));
			break;
		case R.id.llEvaluation_NL:
			startActivity(new Intent(this, Pioneer_Ability_Preamble.class));
			break;
		case R.id.llEvaluation_XQ:
			startActivity(new Intent(this, Pioneer_Hld_Preamble.class));
			break;
		case R.id.llEvaluation_JY:
			startActivity(new Intent(this, DiscPreamble.class));
			break;
		}
	}
}
