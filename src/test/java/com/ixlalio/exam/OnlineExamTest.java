/*
 * Drives the exam screens against the test server: it lists exams, rejects a wrong paper password,
 * and walks an online paper forward and back while checking that earlier answers come back. It
 * then survives one lost hand-in and reads the graded result and the retake. Two smaller tests
 * cover a list load that fails before a pull-up works, and a paper that arrives with no questions.
 * Each test first replaces one server path through server.http, then logs in with homeAs and
 * starts screens with start and waitForStart. Replies arrive asynchronously, so each one is waited
 * for with waitUntil.
 */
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

	/**
	 * A row that is not laid out yet counts as unchecked instead of throwing. Otherwise the row's
	 * compound button, looked up with the row index as its view id, decides the result.
	 */
	private static boolean checked(ListView options, int row) {
		android.view.View item = options.getChildAt(row);
		return item != null && ((android.widget.CompoundButton) item.findViewById(row)).isChecked();
	}

	@Test
	public void onlineExamIsCheckedTakenHandedInAndGraded() {
		// The server's usual hand-in route is kept in graded so the override can hand requests on
		// to it.
		String handIn = "/exam/ks!handInExam.erun";
		standin.Http.Route graded = server.http.route(handIn);
		// A one-element array lets the lambda clear the flag, so only the first hand-in throws and
		// every later one is graded normally.
		boolean[] lost = { true };
		server.http.user(handIn, r -> {
			if (lost[0]) {
				lost[0] = false;
				throw new java.io.IOException("hand-in lost");
			}
			return graded.handle(r);
		});
		homeAs("student01");
		ExamActivity exams = start(ExamActivity.class);
		ListView list = ((PullToRefreshListView) exams.findViewById(R.id.plvExam)).getRefreshableView();
		// Replies arrive after start returns, so the test waits for both exam rows before reading
		// the adapter.
		waitUntil("exams", () -> rows(list) == 2);
		assertEquals("消防知识测验", ((Exam) adapter(list).getItem(1)).getName());

		shadowOf(list).performItemClick(2);
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入考试密码", shadowOf(password).getTitle().toString());
		((EditText) shadowOf(password).getView()).setText("0000");
		password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("密码错误,请重新输入");

		// Position 1 opens the paper without a password dialog. waitForStart returns the intent
		// the list screen fired, and start then runs it as a new activity.
		shadowOf(list).performItemClick(1);
		PioneerExam exam = start(PioneerExam.class, waitForStart(exams, PioneerExam.class));
		ListView options = exam.findViewById(R.id.lvPioneer_Exam);
		// picks[q] lists the option rows tapped for question q+1. Each question is expected to
		// show four option rows.
		int[][] picks = { { 0 }, { 1 }, { 1 } };
		// Each pass waits for the question text to start with its number and a dot, takes a detour
		// on questions 2 and 3, taps the picks, and presses Next. Next on question 3 hands the
		// paper in.
		for (int q = 0; q < 3; q++) {
			final String number = (q + 1) + ".";
			waitUntil("question " + (q + 1), () -> text(exam, R.id.tvPioneer_Exam_OptionName).startsWith(number)
					&& options.getChildCount() == 4);
			if (q == 2) {
				// A choice on the last question, then back to the first, whose answer is changed
				// back; Next walks forward again and the last question is answered anew.
				shadowOf(options).performItemClick(1);
				// On the last question the Next button reads 提交试卷. Stepping back to an earlier
				// question turns it back into 下一题.
				assertEquals("提交试卷", text(exam, R.id.tvPioneer_Exam_Next));
				click(exam, R.id.tvPioneer_Exam_Prev);
				assertEquals("下一题", text(exam, R.id.tvPioneer_Exam_Next));
				// Row 1 was picked for question 2 on its first pass, so a checked row 1 shows the
				// answer survived the navigation.
				waitUntil("second answer restored", () -> checked(options, 1));
				click(exam, R.id.tvPioneer_Exam_Prev);
				// Row 3 is question 1's answer since the detour on question 2 replaced the first
				// pick.
				waitUntil("first answer restored", () -> checked(options, 3));
				// Row 0 restores question 1's first answer, the one the result counts as right.
				shadowOf(options).performItemClick(0);
				click(exam, R.id.tvPioneer_Exam_Next);
				waitUntil("second answer restored", () -> text(exam, R.id.tvPioneer_Exam_OptionName).startsWith("2.")
						&& checked(options, 1));
				click(exam, R.id.tvPioneer_Exam_Next);
				waitUntil("question 3 again", () -> text(exam, R.id.tvPioneer_Exam_OptionName).startsWith("3.")
						&& options.getChildCount() == 4);
			}
			if (q == 1) {
				// Back to the first question, which is answered again the other way.
				click(exam, R.id.tvPioneer_Exam_Prev);
				assertTrue(text(exam, R.id.tvPioneer_Exam_OptionName).startsWith("1."));
				waitUntil("first question's options", () -> options.getChildCount() == 4);
				// Row 3 replaces the row 0 given on the first pass; the detour on question 3 later
				// switches it back to row 0.
				shadowOf(options).performItemClick(3);
				click(exam, R.id.tvPioneer_Exam_Next);
				waitUntil("back to question 2", () -> text(exam, R.id.tvPioneer_Exam_OptionName).startsWith("2.")
						&& options.getChildCount() == 4);
			}
			for (int p : picks[q])
				shadowOf(options).performItemClick(p);
			click(exam, R.id.tvPioneer_Exam_Next);
		}
		// The hand-in is lost once; Prev and Next again walk back to the answered last question,
		// and Next hands the paper in.
		waitForToast("请求失败");
		// The failed hand-in leaves the paper on question 3, so Prev lands on question 2 with its
		// row 1 still checked.
		click(exam, R.id.tvPioneer_Exam_Prev);
		waitUntil("second answer restored", () -> checked(options, 1));
		click(exam, R.id.tvPioneer_Exam_Next);
		waitUntil("third answer restored", () -> text(exam, R.id.tvPioneer_Exam_OptionName).startsWith("3.")
				&& checked(options, 1));
		assertEquals("提交试卷", text(exam, R.id.tvPioneer_Exam_Next));
		click(exam, R.id.tvPioneer_Exam_Next);
		// Only the second, accepted hand-in starts the result screen.
		Intent toResult = waitForStart(exam, PioneerExamResult.class);
		PioneerExamResult result = start(PioneerExamResult.class, toResult);
		ListView rows = result.findViewById(R.id.lvPioneer_Exam_Result);
		waitUntil("graded", () -> rows(rows) == 3);
		// The first answer, changed to a wrong one and back, is right, the others wrong: 1 of 3.
		assertEquals("33.33", text(result, R.id.tvPioneer_Exam_Mark));
		assertEquals("王小明", text(result, R.id.tvPioneer_Exam_Person));

		// The my-exams tab reuses the same list. The wait also needs a result id above zero, which
		// only the graded hand-in provides.
		click(exams, R.id.rbMyExam);
		waitUntil("my exams", () -> rows(list) == 1 && ((Exam) adapter(list).getItem(0)).getResultId() > 0);
		assertEquals(2, ((Exam) adapter(list).getItem(0)).getState());
		// Failed, and this exam allows a retake: the paper opens again.
		shadowOf(list).performItemClick(1);
		PioneerExam retake = start(PioneerExam.class, waitForStart(exams, PioneerExam.class));
		// A countdown text starting with 29: shows the retake's paper clock is running.
		waitUntil("the paper's clock", () -> text(retake, R.id.tvExamCountdown).startsWith("29:"));
		assertEquals("随机试卷", text(retake, R.id.tvPioneer_Exam_Test));
	}

	@Test
	public void aTabWithoutExamsShowsNoneAndAPullUpAfterAFailedLoadShowsItsPage() throws Exception {
		// The exam-list route is wrapped so this test controls when it fails.
		String path = "/common/appgetdata!examList.erun";
		standin.Http.Route exams = server.http.route(path);
		boolean[] down = { true };
		// While down is set, every request throws. Afterwards page.pageNo is forced to 1 before
		// the usual route answers, so the pull-up gets the two-row first page.
		server.http.open(path, r -> {
			if (down[0])
				throw new java.io.IOException("server down");
			r.params.put("page.pageNo", "1");
			return exams.handle(r);
		});
		homeAs("student01");
		ExamActivity screen = start(ExamActivity.class);
		PullToRefreshListView plv = screen.findViewById(R.id.plvExam);
		// The failed first load surfaces as the screen's network-error toast.
		waitForToast(screen.getString(R.string.InterNet_Error));
		down[0] = false;
		// Calling onPullUpToRefresh directly triggers the next load without a gesture.
		screen.onPullUpToRefresh(plv);
		ListView list = plv.getRefreshableView();
		waitUntil("the page pulled up", () -> rows(list) == 2);

		// This test takes no exam, so the my-exams tab empties the list and shows the no-data
		// toast.
		click(screen, R.id.rbMyExam);
		waitForToast(screen.getString(R.string.NoData));
		assertEquals(0, rows(list));
	}

	@Test
	public void aPaperWithoutQuestionsClosesTheExam() throws Exception {
		// The start-exam reply reports success but carries an empty result array. The paper screen
		// must finish itself and toast no-data.
		server.http.user("/exam/ks!startExam.erun", r -> new org.json.JSONObject().put("success", true).put("msg", "")
				.put("result", new org.json.JSONArray()));
		homeAs("student01");
		ExamActivity exams = start(ExamActivity.class);
		ListView list = ((PullToRefreshListView) exams.findViewById(R.id.plvExam)).getRefreshableView();
		waitUntil("exams", () -> rows(list) == 2);
		shadowOf(list).performItemClick(1);
		PioneerExam exam = start(PioneerExam.class, waitForStart(exams, PioneerExam.class));
		waitUntil("the exam closed", exam::isFinishing);
		assertEquals(exam.getString(R.string.NoData), toast());
	}
}
