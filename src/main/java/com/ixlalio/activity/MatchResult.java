/*
 * Shows the outcome of a finished match. onCreate reads typeId, roomId, the level and the current
 * and total experience from the intent extras, and shows the level and experience at once. It then
 * posts to HttpUrl.GetAnswerResult with the room id appended, and the reply sets the result text
 * and image, the score line and the experience gained. The again button opens Matching with the
 * same typeId and closes this screen.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对战结果：胜负、双方得分与获得的经验，以及开赛时的等级与经验
 */
public class MatchResult extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.imgMatch_Result)
	ImageView imgResult;
	@ViewInject(id = R.id.tvMatch_Result)
	TextView tvResult;
	@ViewInject(id = R.id.tvMatch_Score)
	TextView tvScore;
	@ViewInject(id = R.id.tvMatch_Level)
	TextView tvLevel;
	@ViewInject(id = R.id.tvMatch_Exp)
	TextView tvExp;
	@ViewInject(id = R.id.pbMatch_Exp)
	ProgressBar pbExp;

	long typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.match_result);
		findViewById(R.id.imgReturn).setOnClickListener(this);
		findViewById(R.id.tvMatch_Again).setOnClickListener(this);
		// getExtras returns null when the intent carries no extras, so the launcher must supply
		// them. Missing keys read as 0, or null for roomId.
		Bundle bundle = getIntent().getExtras();
		typeId = bundle.getLong("typeId");
		int curExp = bundle.getInt("cur_exp");
		int totalExp = bundle.getInt("total_exp");
		tvLevel.setText("LV." + bundle.getInt("nowLv"));
		tvExp.setText("经验：" + curExp + "/" + totalExp);
		// The bar's scale is the total experience; for example, cur_exp 30 with total_exp 120
		// fills a quarter. The gained experience appended later changes the text but not the bar.
		pbExp.setMax(totalExp);
		pbExp.setProgress(curExp);
		getResult(bundle.getString("roomId"));
	}

	private void getResult(String roomId) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		// The room id is appended as text, so a null roomId becomes the string "null".
		httpClient.post(HttpUrl.GetAnswerResult + roomId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				if (HttpClientInterceptor.interceptor(json, MatchResult.this, 1)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (!jsonObject.getBoolean("success")) {
							Toast.makeText(MatchResult.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							return;
						}
						JSONObject data = jsonObject.getJSONObject("data");
						String result = data.getString("result");
						// Any result other than "win" or "fail" is shown as a draw.
						if (result.equals("win")) {
							tvResult.setText("胜利");
							imgResult.setImageResource(R.drawable.win);
						} else if (result.equals("fail")) {
							tvResult.setText("失败");
							imgResult.setImageResource(R.drawable.fail);
						} else {
							tvResult.setText("平局");
							imgResult.setImageResource(R.drawable.ping);
						}
						// Example: myScore 5, oppScore 3 and oppName A give "我 5 : 3 A".
						tvScore.setText("我 " + data.getInt("myScore") + " : " + data.getInt("oppScore") + " "
								+ data.getString("oppName"));
						// append keeps the text set in onCreate, so "经验：30/120" becomes "经验：30/120
						// +15" when exp is 15.
						tvExp.append("  +" + data.getInt("exp"));
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MatchResult.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(MatchResult.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.tvMatch_Again:
			Intent intent = new Intent(this, Matching.class);
			intent.putExtra("typeId", typeId);
			startActivity(intent);
			// Finishing here leaves the new Matching screen in place of this one instead of
			// stacking result screens.
			finish();
			break;
		}
	}
}
