/*
 * Tests the exam screen in three entries: started from a home category, the injury insurance
 * variant, and a retry. Also covers the certificate list and certificate payment. takeExam answers
 * question after question until the result dialog replaces the next question, and a predicate on
 * the question number chooses which answers are wrong. The injury test wraps the answer route so
 * the first answer fails, then checks the screen lets it be given again.
 */
package com.ixlalio.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.Certificate;
import com.ixlalio.activity.Certificate_Inquiry;
import com.ixlalio.activity.MainActivity;
import com.ixlalio.activity.TestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExamTest extends AppTest {

	/** Answers every question of the exam, wrong where wrongAt says, and returns the result dialog. */
	static AlertDialog takeExam(TestActivity exam, java.util.function.IntPredicate wrongAt) {
		View next = exam.findViewById(R.id.tvNextQuestion);
		// The loop has no bound; it ends only by returning the result dialog.
		for (int n = 1; ; n++) {
			final String index = n + "/";
			// && binds tighter than ||, so the wait ends on a showing dialog, or on question n
			// with next enabled.
			waitUntil("question " + n + " or the result", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
					|| text(exam, R.id.tvQuestion_Index).startsWith(index) && next.isEnabled());
			// If the index or button is not ready, the dialog is what ended the wait; for example,
			// after the fifth answer the index never starts with 6/.
			if (!text(exam, R.id.tvQuestion_Index).startsWith(index) || !next.isEnabled())
				return ShadowAlertDialog.getLatestAlertDialog();
			answer(exam, !wrongAt.test(n));
		}
	}

	@Test
	public void categoryExamFromTheHomePassesAndEarnsACertificate() {
		MainActivity main = completeHome();
		click(main, R.id.tvHome_Exam);
		waitUntil("exam categories", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择考试分类", shadowOf(chooser).getTitle().toString());
		ListView categories = chooser.findViewById(R.id.listview);
		shadowOf(categories).performItemClick(0);
		Intent toExam = waitForStart(main, TestActivity.class);
		// Chooser item 0 is expected to give classifyId 4 and no injury flag.
		assertEquals(4L, toExam.getLongExtra("classifyId", 0));
		assertFalse(toExam.getBooleanExtra("isInjury_Insurance", true));

		TestActivity exam = start(TestActivity.class, toExam);
		assertEquals("安全生产考试", text(exam, R.id.tvTitle));
		waitUntil("countdown", () -> text(exam, R.id.tvTime).startsWith("09:"));
		// Only question 2 is wrong: 4 of 5 right, and a score of 80, which is 20 a question.
		AlertDialog result = takeExam(exam, n -> n == 2);
		// The exam is over and its clock stands still.
		String left = text(exam, R.id.tvTime);
		settle(1500);
		assertEquals(left, text(exam, R.id.tvTime));
		assertEquals("恭喜您，考试通过！", ((android.widget.TextView) result.findViewById(R.id.tvTest_Mark)).getText().toString());
		assertEquals("80", ((android.widget.TextView) result.findViewById(R.id.tvTest_Score)).getText().toString());
		assertEquals("4/5", ((android.widget.TextView) result.findViewById(R.id.tvTest_RightNum)).getText().toString());
		// A pass hides the retry control.
		assertEquals(View.GONE, result.findViewById(R.id.imgTest_Again).getVisibility());

		Certificate_Inquiry mine = start(Certificate_Inquiry.class);
		ListView list = mine.findViewById(R.id.lvCertificate);
		waitUntil("certificates", () -> rows(list) == 2);
		// The passed exam adds a second certificate to the list.
		assertEquals("电气安全合格证书", ((com.ixlalio.bean.Certificate) list.getAdapter().getItem(1)).getName());
	}

	@Test
	public void aRetryKeepsTheSubCategoryChosenAfterAHomeCategoryTap() {
		MainActivity main = completeHome();
		// A category tap from the home list first opens ChildType; chooser item 1 then gives
		// classifyId 5.
		shadowOf((ListView) main.findViewById(R.id.plvType)).performItemClick(0);
		waitForStart(main, com.ixlalio.activity.ChildType.class);
		click(main, R.id.tvHome_Exam);
		waitUntil("exam categories", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview)).performItemClick(1);
		Intent toExam = waitForStart(main, TestActivity.class);
		assertEquals(5L, toExam.getLongExtra("classifyId", 0));
		TestActivity exam = start(TestActivity.class, toExam);
		// Every answer is wrong, so the result offers a retry, and the retry keeps classifyId 5.
		takeExam(exam, n -> true).findViewById(R.id.imgTest_Again).performClick();
		assertEquals(5L, waitForStart(exam, TestActivity.class).getLongExtra("classifyId", 0));
	}

	@Test
	public void injuryCategoryExamUsesItsOwnPaperAndAFailOffersARetry() {
		MainActivity main = completeHome();
		ListView types = main.findViewById(R.id.plvType);
		// Home type 2 sets the injury flag, and the exam button then goes straight to the exam
		// without the chooser.
		shadowOf(types).performItemClick(2);
		waitForStart(main, com.ixlalio.activity.ChildType.class);
		click(main, R.id.tvHome_Exam);
		Intent toExam = waitForStart(main, TestActivity.class);
		assertTrue(toExam.getBooleanExtra("isInjury_Insurance", false));
		standin.Http.Route answer = server.http.route("/user/exam/answerWorkrelatedinjuryTrainingExam");
		boolean[] down = { true };
		server.http.user("/user/exam/answerWorkrelatedinjuryTrainingExam", r -> {
			// The thrown IOException makes the request fail as if the server were unreachable.
			if (down[0])
				throw new java.io.IOException("server down");
			return answer.handle(r);
		});
		TestActivity exam = start(TestActivity.class, toExam);
		// The first answer is lost on the way and can be given again.
		answer(exam, false);
		waitUntil("the lost answer", () -> server.requests("/user/exam/answerWorkrelatedinjuryTrainingExam") == 1);
		// Next is enabled again once the failure is handled, so the same question can be answered
		// again.
		waitUntil("next enabled again", () -> exam.findViewById(R.id.tvNextQuestion).isEnabled());
		down[0] = false;
		AlertDialog result = takeExam(exam, n -> true);
		assertTrue(server.requests("/user/exam/getWorkrelatedinjuryTrainingQuestion") > 0);
		// Only the injury paths were used; the general exam path saw no request.
		assertEquals(0, server.requests("/user/exam/"));
		assertEquals("很遗憾，您考试未合格！", ((android.widget.TextView) result.findViewById(R.id.tvTest_Mark)).getText().toString());
		result.findViewById(R.id.imgTest_Again).performClick();
		Intent again = waitForStart(exam, TestActivity.class);
		assertEquals("工伤保险", again.getStringExtra("typeName"));
		assertTrue(again.getBooleanExtra("isInjury_Insurance", false));
		// The retry keeps the type name, the injury flag and classifyId 3.
		assertEquals(3L, again.getLongExtra("classifyId", 0));
	}

	@Test
	public void homeOpensMyCertificates() {
		MainActivity main = homeAs("student01").get();
		click(main, R.id.tvHome_Contribution);
		Certificate_Inquiry mine = start(Certificate_Inquiry.class, waitForStart(main, Certificate_Inquiry.class));
		ListView list = mine.findViewById(R.id.lvCertificate);
		// This student has one certificate, with its issue time.
		waitUntil("certificates", () -> rows(list) == 1);
		assertEquals("2025-09-01 10:00:00", ((com.ixlalio.bean.Certificate) list.getAdapter().getItem(0)).getTime());
	}

	@Test
	public void certificatePaymentOnlyByAlipayAndItIsNotPaid() {
		Certificate pay = start(Certificate.class);
		// Paying before choosing Alipay is refused, and the toast says WeChat is not supported;
		// with the Alipay row chosen, payment fails.
		click(pay, R.id.tvPay_Now);
		assertEquals("暂不支持微信支付", toast());
		click(pay, R.id.rlAL_Pay);
		click(pay, R.id.tvPay_Now);
		assertEquals("支付失败", toast());
	}
}
