/*
 * Edits one text value supplied by the caller through the extras Type (title), Content (hint) and
 * Num (character limit), and returns the edited text as extra Content. A shared watcher shows the
 * remaining character count and trims input beyond the limit. When Type is "学号", a second watcher
 * deletes a final character that is not an ASCII letter or digit. On completion, empty input is
 * rejected with a toast; otherwise the result is set and the activity finishes.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalio.R;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.CustomToast;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class InformationChange extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tvComplete)
	TextView tvComplete;
	@ViewInject(id = R.id.tvChange_Title, click = "onClick")
	TextView tvTitle;
	@ViewInject(id = R.id.tvWords_Num)
	TextView tvNum;
	@ViewInject(id = R.id.etChange_Information)
	EditText etContent;

	/**
	 * Set from the Num extra in initData; until then it is 0, and textWatcher reads it on every
	 * change.
	 */
	private int limit_Num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_change);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.tvComplete).setOnClickListener(this);
		findViewById(R.id.imgReturn).setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvChange_Title);
		tvNum = (TextView) findViewById(R.id.tvWords_Num);
		etContent = (EditText) findViewById(R.id.etChange_Information);
		// textWatcher is a field initialiser, so it already exists when onCreate runs this line.
		etContent.addTextChangedListener(textWatcher);

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/fzcyjt.ttf");// 载入标题字体
		tvTitle.setTypeface(typeface);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The remainder can briefly go negative. For example, with a limit of 10 and 12
			// characters it shows -2, until the trim below re-triggers this watcher.
			int number = limit_Num - s.length();
			tvNum.setText(number + "");
			selectionStart = etContent.getSelectionStart();
			selectionEnd = etContent.getSelectionEnd();

			if (temp.length() > limit_Num) {
				CustomToast.showToast(InformationChange.this, "超过规定字数", 0);
				// Removes the characters just before the cursor that run past the limit, that is,
				// the ones just typed or pasted.
				int tempSelection = selectionStart - (s.length() - limit_Num);
				// Example: limit 10, 12 characters, cursor at 12. Then tempSelection = 12 - 2 =
				// 10, and characters 10 to 12 are deleted.
				s.delete(tempSelection, selectionEnd);
				// setText fires the watchers again with the trimmed text, which refreshes the
				// counter to the new remainder.
				etContent.setText(s);
				etContent.setSelection(tempSelection);
			}

		}
	};

	private void initData() {
		Intent intent = getIntent();
		// The caller must supply extras with Type, Content and Num, and title must be non-null
		// because equals is called on it.
		String title = intent.getExtras().getString("Type");
		String content = intent.getExtras().getString("Content");
		limit_Num = intent.getExtras().getInt("Num");// 限定字数
		// 学号只允许输入数字和字母
        if (title.equals("学号")) {
            etContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable edt) {
                    try {
                        String temp = edt.toString();
                        // On empty text substring throws, and the empty catch ignores it, so
                        // clearing the field is allowed.
                        String tem = temp.substring(temp.length() - 1, temp.length());
                        char[] tempChar = tem.toCharArray();
                        int mid = tempChar[0];
                        // Only the last character is examined. It is kept if its code is an ASCII
                        // digit (48–57), uppercase letter (65–90) or lowercase letter (97–122);
                        // otherwise it is deleted.
                        if (mid < 48 || mid > 57) {
                            if (mid < 65 || mid > 90) {
                                if (mid >= 97 && mid <= 122) {
                                } else {
                                    edt.delete(temp.length() - 1, temp.length());
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
		tvTitle.setText(title);
		tvNum.setText(limit_Num + "");
		// For "单位" a fixed hint replaces the passed Content.
		if (title.equals("单位")) {
			etContent.setHint("如您是非社会人员，填'空'即可");
		} else {
			etContent.setHint(content);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgReturn: {
			finish();
		}

			break;
		case R.id.tvComplete: {
			String content = etContent.getText().toString();
			// Empty input keeps the activity open with a toast.
			if (CommonFunction.isEmpty(content)) {
				Toast.makeText(this, "您还没有填写相关信息!", Toast.LENGTH_SHORT).show();
			} else {
				Intent itComplete = new Intent();
				itComplete.putExtra("Content", content);
				// Returns the text under "Content" with result code 0, then closes.
				setResult(0, itComplete);
				finish();
			}
		}
			break;
		}
	}

}
