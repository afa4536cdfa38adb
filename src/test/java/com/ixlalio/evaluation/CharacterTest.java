/*
 * Tests the evaluation hub and the character test, and holds the report helpers that the other
 * evaluation tests call. A report check first waits for its HTML with shown, then signals the page
 * finished with pageLoaded. exportAndView then saves a PDF through the export popup and opens it
 * in a viewer. The last test replaces the save route on the test server to check that a refused
 * step is not sent again on its own.
 */
package com.ixlalio.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.Cy_Character_Evaluation;
import com.ixlalio.activity.DiscPreamble;
import com.ixlalio.activity.Evaluation;
import com.ixlalio.activity.MainActivity;
import com.ixlalio.activity.Pioneer_Ability_Preamble;
import com.ixlalio.activity.Pioneer_Character_Exam;
import com.ixlalio.activity.Pioneer_Character_Result;
import com.ixlalio.activity.Pioneer_Hld_Preamble;
import com.ixlalio.customview.HorizontalListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class CharacterTest extends AppTest {

	/** Lets the report's page finish loading, as the WebView does when it has drawn the HTML. */
	static void pageLoaded(WebView web) {
		// The shadow WebView renders nothing, so the client's finish callback is called by hand;
		// the report must already have set a WebViewClient for there to be one to call.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
	}

	/** The HTML the report's WebView shows, once it has been given some. */
	static String shown(WebView web) {
		// Only the data of the latest loadDataWithBaseURL call is returned.
		waitUntil("report shown", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Exports the report through its popup and opens the saved PDF; returns the viewer intent. */
	static Intent exportAndView(android.app.Activity report, String pdfName) {
		click(report, R.id.tvExport);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tvPrinting).performClick();
		waitForToast("保存成功");
		// The saved file must exist under ZhuHaiTrain/Evaluation in external storage and be
		// non-empty.
		File pdf = new File(Environment.getExternalStorageDirectory(), "ZhuHaiTrain/Evaluation/" + pdfName);
		assertTrue(pdf.length() > 0);
		// The export popup is opened again to pick the viewing option instead of reusing the
		// earlier one.
		click(report, R.id.tvExport);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvWatch).performClick();
		// No activity class is checked here; the action, the PDF type and the content authority
		// are asserted instead.
		Intent view = waitForStart(report, null);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("com.ixlalio.provider", view.getData().getAuthority());
		return view;
	}

	@Test
	public void evaluationHubOpensTheFourTests() {
		MainActivity main = completeHome();
		click(main, R.id.tvHome_Evaluation);
		Evaluation hub = start(Evaluation.class, waitForStart(main, Evaluation.class));
		// Each of the four tiles starts its own test screen from the same hub instance.
		click(hub, R.id.llEvaluation_XG);
		waitForStart(hub, Cy_Character_Evaluation.class);
		click(hub, R.id.llEvaluation_NL);
		waitForStart(hub, Pioneer_Ability_Preamble.class);
		click(hub, R.id.llEvaluation_XQ);
		waitForStart(hub, Pioneer_Hld_Preamble.class);
		click(hub, R.id.llEvaluation_JY);
		waitForStart(hub, DiscPreamble.class);
	}

	@Test
	public void characterTestInFiveStepsThenItsReportExportsToPdf() {
		homeAs("student01");
		Cy_Character_Evaluation intro = start(Cy_Character_Evaluation.class);
		HorizontalListView strip = intro.findViewById(R.id.hlvXg_Type);
		// Strip position 2 is the third item, so the third picture, xg_txt3, is shown.
		strip.performItemClick(strip.getChildAt(2), 2, 2);
		assertEquals(R.drawable.xg_txt3, shadowOf(((android.widget.ImageView) intro.findViewById(R.id.imgShow)).getDrawable()).getCreatedFromResId());
		click(intro, R.id.tvStart_CharacterExam);
		Pioneer_Character_Exam exam = start(Pioneer_Character_Exam.class, waitForStart(intro, Pioneer_Character_Exam.class));
		ListView options = exam.findViewById(R.id.lvCharacter_Exam);
		for (int step = 1; step <= 5; step++) {
			final String name = "第" + step + "步";
			for (int q = 1; q <= 2; q++) {
				// The two spaces keep question 1 from matching a question whose number merely
				// starts with 1, such as 10.
				final String number = q + "  ";
				waitUntil("step " + step + " question " + q, () -> text(exam, R.id.tvStep).startsWith(name)
						&& text(exam, R.id.tvCharacterQuestion).startsWith(number) && options.getChildCount() == 4);
				// Strong agreement for the first type's questions, mild for the others.
				shadowOf(options).performItemClick(step % 2 == 1 && q == 1 ? 0 : 2);
				if (q == 2)
					assertEquals(step == 5 ? "提交并查看结果" : "提交并进入下一步骤", text(exam, R.id.tvNextStep));
				click(exam, R.id.tvNextStep);
			}
		}
		Pioneer_Character_Result report = start(Pioneer_Character_Result.class, waitForStart(exam, Pioneer_Character_Result.class));
		waitUntil("report", () -> text(report, R.id.tvCharacter_Animals).equals("老虎"));
		assertEquals("王小明", text(report, R.id.tvName));
		assertEquals(4, rows((ListView) report.findViewById(R.id.lvCharacter_Score)));
		waitForToast("测评结果已保存");
		pageLoaded(report.findViewById(R.id.wvCharacter_Content));
		assertEquals(View.VISIBLE, report.findViewById(R.id.tvExport).getVisibility());
		exportAndView(report, "创业性格测评报告.pdf");
	}

	@Test
	public void aRefusedStepIsNotSentAgainUntilItsLastQuestionIsAnsweredAgain() throws Exception {
		// The real handler is kept so that the replacement can pass requests to it once refusing
		// stops.
		standin.Http.Route save = server.http.route("/test/xg!save.erun");
		boolean[] refuse = { true };
		// While refuse[0] is true, every save gets success false with a message.
		server.http.user("/test/xg!save.erun", r -> refuse[0]
				? new org.json.JSONObject().put("success", false).put("msg", "保存失败") : save.handle(r));
		homeAs("student01");
		Pioneer_Character_Exam exam = start(Pioneer_Character_Exam.class);
		ListView options = exam.findViewById(R.id.lvCharacter_Exam);
		for (int q = 1; q <= 2; q++) {
			final String number = q + "  ";
			waitUntil("question " + q, () -> text(exam, R.id.tvCharacterQuestion).startsWith(number) && options.getChildCount() == 4);
			shadowOf(options).performItemClick(0);
			click(exam, R.id.tvNextStep);
		}
		waitUntil("the refusal", () -> server.requests("/test/xg!save.erun") == 1);
		// After 500 ms more there is still one save request: the exam does not resend on its own
		// and stays on question 2.
		settle(500);
		assertEquals(1, server.requests("/test/xg!save.erun"));
		assertTrue(text(exam, R.id.tvCharacterQuestion).startsWith("2  "));
		refuse[0] = false;
		// Answering question 2 again, now with option 1, sends the step once more; this time it is
		// accepted and step 2 opens.
		waitUntil("question 2 again", () -> options.getChildCount() == 4);
		shadowOf(options).performItemClick(1);
		click(exam, R.id.tvNextStep);
		waitUntil("step 2", () -> text(exam, R.id.tvStep).startsWith("第2步"));
	}
}
