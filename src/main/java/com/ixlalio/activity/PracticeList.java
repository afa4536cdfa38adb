/*
 * Shows a list of question types that the caller passes in, and lets the user open one. Tapping a
 * row stores the training mode in the "USER" preferences and opens ChildType with that row's id. A
 * difficulty-picker view is inflated with its PK section hidden. Its star buttons set difficulty,
 * and its practice button starts Practice with that difficulty and the type id of the entry at
 * index.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlalio.R;
import com.ixlalio.adapter.TypeAdapter;
import com.ixlalio.bean.Type;
import com.ixlalio.url.Field;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PracticeList extends FinalActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	@ViewInject(id=R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id=R.id.llPractice_Main)
	LinearLayout llMain;
	@ViewInject(id=R.id.plvPractice_Type)
	PullToRefreshListView plvList;
	TypeAdapter adapter;
	List<Type> typeList = new ArrayList<Type>();
	/**
	 * Inflated from start_pkorpractice; its practice and star buttons route to this activity's
	 * onClick.
	 */
	View check_view;
	ImageView imgDifficulty1,imgDifficulty2,imgDifficulty3;
	/**
	 * Level from 1 to 3, set by the star buttons and sent to Practice.
	 */
	int difficulty = 1;
	PopupWindow pop;
	/**
	 * Chooses which typeList entry's id the practice button sends.
	 */
	int index = 0;
	SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_list);
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		initView();
		initData();
	}

	private void initView(){
		findViewById(R.id.imgReturn).setOnClickListener(this);
		plvList.setMode(PullToRefreshBase.Mode.BOTH);
		plvList.getRefreshableView().setVerticalScrollBarEnabled(true);
		plvList.setOnItemClickListener(this);

		check_view = View.inflate(this, R.layout.start_pkorpractice, null);
		((RelativeLayout)check_view.findViewById(R.id.rlPK)).setVisibility(View.GONE);
		imgDifficulty1 = (ImageView)check_view.findViewById(R.id.imgDifficulty1);
		imgDifficulty2 = (ImageView)check_view.findViewById(R.id.imgDifficulty2);
		imgDifficulty3 = (ImageView)check_view.findViewById(R.id.imgDifficulty3);
		
		check_view.findViewById(R.id.imgPractice).setOnClickListener(this);
		check_view.findViewById(R.id.imgDifficulty1).setOnClickListener(this);
		check_view.findViewById(R.id.imgDifficulty2).setOnClickListener(this);
		check_view.findViewById(R.id.imgDifficulty3).setOnClickListener(this);
	}

	private void initData(){
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
		tvTitle.setTypeface(font);
		// The starting intent must carry extras with a serializable List of Type under "TypeList".
		// getExtras returns null when there are none, and this line would then throw.
		typeList = (List<Type>) getIntent().getExtras().getSerializable("TypeList");			
		adapter = new TypeAdapter(this, typeList);
		plvList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Field.type_xunlian is stored under "type" before ChildType is started.
		sp.edit().putInt("type", Field.type_xunlian).apply();
		Intent intent = new Intent(PracticeList.this, ChildType.class);
		// Reads entry position-1, so the first data row is expected at position 1, one past its
		// list index.
		intent.putExtra("childId", typeList.get(position-1).getId());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.imgPractice:
			// The popup is dismissed only when one exists.
			if(pop != null)
				pop.dismiss();
			Intent itpractice = new Intent(PracticeList.this, Practice.class);
			itpractice.putExtra("difficulty", difficulty);
			itpractice.putExtra("typeId", typeList.get(index).getId());
			startActivity(itpractice);
			break;
		// The first star is never changed. Stars 2 and 3 show the level, so difficulty 2 fills
		// star 2 and empties star 3.
		case R.id.imgDifficulty1:
			difficulty = 1;
			imgDifficulty2.setImageDrawable(getResources().getDrawable(R.drawable.null_star_icon));
			imgDifficulty3.setImageDrawable(getResources().getDrawable(R.drawable.null_star_icon));
			break;
		case R.id.imgDifficulty2:
			difficulty = 2;
			imgDifficulty2.setImageDrawable(getResources().getDrawable(R.drawable.star_icon));
			imgDifficulty3.setImageDrawable(getResources().getDrawable(R.drawable.null_star_icon));
			break;
		case R.id.imgDifficulty3:
			difficulty = 3;
			imgDifficulty2.setImageDrawable(getResources().getDrawable(R.drawable.star_icon));
			imgDifficulty3.setImageDrawable(getResources().getDrawable(R.drawable.star_icon));
			break;
		}
	}

	/**
	 * Dims or restores the whole window by writing its alpha attribute, where 1.0 is fully opaque.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
}
