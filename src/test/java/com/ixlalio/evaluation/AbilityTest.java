/*
 * Runs the ability test from its preamble through six steps of two questions each to the report.
 * It checks the report's per-step and total scores, then exports the report to PDF with the
 * helpers in CharacterTest.
 */
package com.ixlalio.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.Pioneer_Ability_Exam;
import com.ixlalio.activity.Pioneer_Ability_Preamble;
import com.ixlalio.activity.Pioneer_Ability_Result;

import org.junit.Test;

public class AbilityTest extends AppTest {

	@Test
	public void abilityTestInSixStepsThenItsReportExportsToPdf() {
		homeAs("student01");
		Pioneer_Ability_Preamble preamble = start(Pioneer_Ability_Preamble.class);
		click(preamble, R.id.tvStart_AbilityExam);
		Pioneer_Ability_Exam exam = start(Pioneer_Ability_Exam.class, waitForStart(preamble, Pioneer_Ability_Exam.class));
		ListView options = exam.findViewById(R.id.lvAbility_Exam);
		String[] steps = { "机会识别", "资源整合", "团队管理", "风险承担", "创新能力", "执行能力" };
		for (int step = 1; step <= 6; step++) {
			final String name = steps[step - 1];
			for (int q = 1; q <= 2; q++) {
				// Numbers advance by 7 per step: step 3, question 2 gives (3-1)*7+2 = 16, so the
				// wait expects the question text to begin with 16.
				final String number = ((step - 1) * 7 + q) + "";
				waitUntil(name + " question " + q, () -> text(exam, R.id.tvStep).equals(name)
						&& text(exam, R.id.tvAbilityQuestion).startsWith(number) && options.getChildCount() == 4);
				// The second step's questions each hold a png picture, shown under the text.
				assertEquals(step == 2 ? View.VISIBLE : View.GONE, exam.findViewById(R.id.imgAbility_Exam).getVisibility());
				// The first question of each step takes option 0 and the second takes option 1;
				// the test expects these to score 4 and 3.
				shadowOf(options).performItemClick(q == 1 ? 0 : 1);
				click(exam, R.id.tvNextStep);
			}
		}
		Pioneer_Ability_Result report = start(Pioneer_Ability_Result.class, waitForStart(exam, Pioneer_Ability_Result.class));
		// Opening the report finishes the exam screen.
		assertTrue(exam.isFinishing());
		waitForToast("测评结果已保存");
		// Each step scored 4 + 3: the report built from the answers says so.
		String page = CharacterTest.shown(report.findViewById(R.id.wvAbilityResult));
		assertTrue(page.contains("<td>机会识别</td><td>7</td>"));
		// Six steps at 7 each give the total of 42.
		assertTrue(page.contains("总分：42"));
		CharacterTest.pageLoaded(report.findViewById(R.id.wvAbilityResult));
		CharacterTest.exportAndView(report, "创业能力测评报告.pdf");
	}
}
