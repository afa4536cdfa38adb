package com.ixlalio.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.ExamActivity;
import com.ixlalio.activity.PioneerExam;
import com.ixlalio.activity.PioneerExamResult;
import com.ixlalio.bean.Exam;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OnlineExamTest extends AppTest {

	@Test
	public void onlineExamIsCheckedTakenHandedInAndGraded() {
		homeAs("student01");
		ExamActivity exams = start(ExamActivity.class);
		ListView list = ((PullToRefreshListView) exams.findViewById(R.id.plvExam)).getRefreshableView();
		waitUntil("exams", () -> rows(list) == 2);
		assertEquals("消防知识测验", ((Exam) adapter(list).getItem(1)).getName());

		shadowOf(list).performItemClick(2);
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入考试密码", shadowOf(password).getTitle().toString());
		((EditText) shadowOf(password).getView()).setText("0000");
		password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("密码错误,请重新输入");

		shadowOf(list).performItemClick(1);
		PioneerExam exam = start(PioneerExam.class, waitForStart(exams, PioneerExam.class));
		ListView options = exam.findViewById(R.id.lvPioneer_Exam);
		int[][] picks = { { 0 }, { 1 }, { 0, 2 } };
		for (int q = 0; q < 3; q++) {
			final String number = (q + 1) + ".";
			waitUntil("question " + (q + 1), () -> text(exam, R.id.tvPioneer_Exam_OptionName).startsWith(number)
					&& options.getChildCount() == 4);
			if (q == 1) {
				// Back to the first question, which is answered again the other way.
				click(exam, R.id.tvPioneer_Exam_Prev);
				assertTrue(text(exam, R.id.tvPioneer_Exam_OptionName).startsWith("1."));
				waitUntil("first question's options", () -> options.getChildCount() == 4);
				shadowOf(options).performItemClick(3);
				click(exam, R.id.tvPioneer_Exam_Next);
				waitUntil("back to question 2", () -> text(exam, R.id.tvPioneer_Exam_OptionName).startsWith("2.")
						&& options.getChildCount() == 4);
			}
			for (int p : picks[q])
				shadowOf(options).performItemClick(p);
			click(exam, R.id.tvPioneer_Exam_Next);
		}
		Intent toResult = waitForStart(exam, PioneerExamResult.class);
		PioneerExamResult result = start(PioneerExamResult.class, toResult);
		ListView rows = result.findViewById(R.id.lvPioneer_Exam_Result);
		waitUntil("graded", () -> rows(rows) == 3);
		// The first answer, changed to a wrong one, and the second are wrong, the third right: 1 of 3.
		assertEquals("33.33", text(result, R.id.tvPioneer_Exam_Mark));
		assertEquals("王小明", text(result, R.id.tvPioneer_Exam_Person));

		click(exams, R.id.rbMyExam);
		waitUntil("my exams", () -> rows(list) == 1 && ((Exam) adapter(list).getItem(0)).getResultId() > 0);
		assertEquals(2, ((Exam) adapter(list).getItem(0)).getState());
		// Failed, and this exam allows a retake: the paper opens again.
		shadowOf(list).performItemClick(1);
		PioneerExam retake = start(PioneerExam.class, waitForStart(exams, PioneerExam.class));
		waitUntil("the paper's clock", () -> text(retake, R.id.tvExamCountdown).startsWith("29:"));
		assertEquals("随机试卷", text(retake, R.id.tvPioneer_Exam_Test));
	}
}
