/*
 * Tests the DISC flow and its server replies. First it opens the report shortcut with no saved
 * result, which toasts and closes. It then takes the four-question exam, reads the report and
 * exports it to PDF. Opening the report with pkHistoryId 0 shows the latest result. The second
 * test makes the server refuse every answer and checks that the exam never moves on.
 */
package com.ixlalio.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.DiscExam;
import com.ixlalio.activity.DiscPreamble;
import com.ixlalio.activity.DiscResult;

import org.junit.Test;

public class DiscTest extends AppTest {

	@Test
	public void discTestThenItsReportAndTheLastOneFromThePreamble() {
		homeAs("student01");
		DiscPreamble preamble = start(DiscPreamble.class);
		click(preamble, R.id.tvDisc_Peamble_Result);
		// With no finished DISC test, the report screen toasts and finishes itself.
		DiscResult none = start(DiscResult.class, waitForStart(preamble, DiscResult.class));
		waitForToast("您还没有完成DISC测评");
		assertTrue(none.isFinishing());

		preamble = start(DiscPreamble.class);
		click(preamble, R.id.tvDisc_Peamble_Start);
		DiscExam exam = start(DiscExam.class, waitForStart(preamble, DiscExam.class));
		ListView options = exam.findViewById(R.id.lvOption);
		String[] questions = { "在团队中，您通常：", "面对压力时，您会：", "做决定时，您更看重：", "别人对您的评价多是：" };
		for (int n = 0; n < 4; n++) {
			final String q = questions[n];
			waitUntil("question " + (n + 1), () -> text(exam, R.id.tvQuestion).equals(q) && rows(options) == 4);
			assertEquals("本测试共有4题，请根据您的第一印象，选择以下选项。", text(exam, R.id.tvTitle));
			if (n == 0) {
				// Next without a chosen option is refused with a toast.
				click(exam, R.id.tvDisc_Next);
				assertEquals("请选择选项", toast());
			}
			// Three answers at position 1 and one at position 2; the report is expected to show 3
			// under 影响型(I).
			shadowOf(options).performItemClick(n == 3 ? 2 : 1);
			click(exam, R.id.tvDisc_Next);
			if (n == 0) {
				// A second tap before the reply saves nothing more.
				click(exam, R.id.tvDisc_Next);
				assertEquals("请选择选项", toast());
			}
		}
		Intent toReport = waitForStart(exam, DiscResult.class);
		// The exam hands the report a positive history id.
		assertTrue(toReport.getLongExtra("pkHistoryId", 0) > 0);
		DiscResult report = start(DiscResult.class, toReport);
		assertTrue(CharacterTest.shown(report.findViewById(R.id.wvDisc_Result)).contains("<li>影响型(I)：3</li>"));
		CharacterTest.pageLoaded(report.findViewById(R.id.wvDisc_Result));
		CharacterTest.exportAndView(report, "Disc行为模拟测评报告.pdf");

		// Id 0 is expected to show the latest stored result instead of one history entry.
		DiscResult last = start(DiscResult.class, new Intent().putExtra("pkHistoryId", 0L));
		assertTrue(CharacterTest.shown(last.findViewById(R.id.wvDisc_Result)).contains("您的主要行为风格：影响型(I)"));
	}

	@Test
	public void anAnswerTheServerDidNotSaveDoesNotCount() throws Exception {
		server.http.user("/user/evaluation/answerEvaluation", r -> new org.json.JSONObject().put("success", false));
		homeAs("student01");
		DiscExam exam = start(DiscExam.class);
		ListView options = exam.findViewById(R.id.lvOption);
		waitUntil("question 1", () -> rows(options) == 4);
		for (int n = 1; n <= 5; n++) {
			// A final copy, because the lambda cannot capture the changing n.
			final int sent = n;
			shadowOf(options).performItemClick(0);
			click(exam, R.id.tvDisc_Next);
			waitUntil("reply " + n, () -> server.requests("/user/evaluation/answerEvaluation") == sent);
			// A short settle lets the refused reply be handled before the next tap.
			settle(50);
		}
		// After five refused saves the exam still shows question 1, and next returning null means
		// no screen was started.
		assertEquals("在团队中，您通常：", text(exam, R.id.tvQuestion));
		assertEquals(null, next(exam));
	}
}
