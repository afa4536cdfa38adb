/*
 * Checks the happiness test's rule that a page advances only when every row is answered. The first
 * page has 10 rows and the second has 5. An incomplete page toasts and sends nothing. A complete
 * second page opens the result, which counts the yes answers.
 */
package com.ixlalio.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.Pioneer_Hld_Exam;
import com.ixlalio.activity.Pioneer_Hld_Preamble;
import com.ixlalio.activity.Pioneer_Hld_Result;

import org.junit.Test;

public class HappinessTest extends AppTest {

	/**
	 * Clicks the yes or no radio in one row; getChildAt only reaches rows that are laid out, so
	 * the row must be on screen.
	 */
	private static void tick(ListView rows, int row, boolean yes) {
		View item = rows.getChildAt(row);
		((RadioButton) item.findViewById(yes ? R.id.rbtnCk_Hld1 : R.id.rbtnCk_Hld2)).performClick();
	}

	@Test
	public void everyQuestionOfAPageMustBeAnsweredAndTheResultFollows() {
		homeAs("student01");
		Pioneer_Hld_Preamble preamble = start(Pioneer_Hld_Preamble.class);
		click(preamble, R.id.tvHld_Peamble_Start);
		Pioneer_Hld_Exam exam = start(Pioneer_Hld_Exam.class, waitForStart(preamble, Pioneer_Hld_Exam.class));
		ListView rows = exam.findViewById(R.id.lsvHld_Exam);
		waitUntil("first page", () -> rows.getChildCount() == 10);
		assertEquals("幸福圆梦测评（一）", text(exam, R.id.tvEvaTitle));
		for (int i = 0; i < 9; i++)
			tick(rows, i, true);
		click(exam, R.id.tvHld_Exam_Next);
		// Nine of ten rows answered is not enough.
		assertEquals("请完成所有试题", toast());
		tick(rows, 9, false);
		click(exam, R.id.tvHld_Exam_Next);
		waitUntil("second page", () -> text(exam, R.id.tvEvaTitle).equals("幸福圆梦测评（二）") && rows.getChildCount() == 5);
		assertEquals("提交并查看结果", text(exam, R.id.tvHld_Exam_Next));
		// Rows 0 to 2 get yes and row 3 gets no; row 4 is left empty for now.
		for (int i = 0; i < 4; i++)
			tick(rows, i, i < 3);
		click(exam, R.id.tvHld_Exam_Next);
		assertEquals("请完成所有试题", toast());
		settle(300);
		// The incomplete page sent no result request.
		assertEquals(0, server.requests("/test/hld!result.erun"));
		tick(rows, 4, false);
		click(exam, R.id.tvHld_Exam_Next);
		Pioneer_Hld_Result result = start(Pioneer_Hld_Result.class, waitForStart(exam, Pioneer_Hld_Result.class));
		assertTrue(exam.isFinishing());
		// Nine yes answers on page one plus three on page two give 12 of 15.
		assertTrue(CharacterTest.shown(result.findViewById(R.id.wvHld_Result)).contains("您的幸福指数：12/15"));
	}
}
