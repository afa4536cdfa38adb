/*
 * Tests the practice flow: the category screen opened from home, choosing a difficulty, and a
 * 40-question practice with its option backgrounds. It checks the result screen's score, accuracy
 * and answer letters, and an answer save that fails twice before it goes through.
 * practiceCategories and play are shared helpers. play takes a predicate naming the question
 * numbers to answer wrong, and a callback run after each answer.
 */
package com.ixlalio.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.ChildType;
import com.ixlalio.activity.MainActivity;
import com.ixlalio.activity.Practice;
import com.ixlalio.activity.PracticeResult;
import com.ixlalio.bean.Option;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PracticeTest extends AppTest {

	/** The category screen the home's 练习 entry opens, with its list loaded. */
	static ChildType practiceCategories(MainActivity main) {
		click(main, R.id.tvHome_Practice);
		ChildType child = start(ChildType.class, waitForStart(main, ChildType.class));
		// The category list loads asynchronously, so the helper returns only once it has rows.
		waitUntil("subcategories", () -> rows((ListView) child.findViewById(R.id.lvChild)) > 0);
		return child;
	}

	@Test
	public void chooseASubcategoryAndADifficulty() {
		MainActivity main = homeAs("student01").get();
		ChildType child = practiceCategories(main);
		ListView list = child.findViewById(R.id.lvChild);
		assertEquals(3, rows(list));
		// Row 2 has no questions and only toasts. Row 0 opens the difficulty popup.
		shadowOf(list).performItemClick(2);
		assertEquals("暂无相关试题", toast());

		shadowOf(list).performItemClick(0);
		PopupWindow stars = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(stars.isShowing());
		// The third difficulty image, then the practice button, starts Practice with difficulty 3
		// and row 0's typeId 4.
		stars.getContentView().findViewById(R.id.imgDifficulty3).performClick();
		stars.getContentView().findViewById(R.id.imgPractice).performClick();
		Intent practice = waitForStart(child, Practice.class);
		assertEquals(3, practice.getIntExtra("difficulty", 0));
		assertEquals(4L, practice.getLongExtra("typeId", 0));

		// A category with subcategories opens them in a new list.
		ChildType fire = start(ChildType.class, new Intent().putExtra("childId", 2L));
		ListView fireList = fire.findViewById(R.id.lvChild);
		waitUntil("fire subcategories", () -> rows(fireList) == 2);
		shadowOf(fireList).performItemClick(0);
		// The tapped subcategory opens a new ChildType with childId 7, and the current one
		// finishes.
		assertEquals(7L, waitForStart(fire, ChildType.class).getLongExtra("childId", 0));
		assertTrue(fire.isFinishing());
	}

	/**
	 * Plays a whole practice of the type (40 questions) through the Practice screen, answering
	 * wrong where wrong says so, and returns the result screen's intent.
	 */
	static Intent play(long typeId, int difficulty, java.util.function.IntPredicate wrong, java.util.function.IntConsumer check) {
		Practice practice = start(Practice.class, new Intent().putExtra("difficulty", difficulty).putExtra("typeId", typeId));
		ListView options = practice.findViewById(R.id.lvOption);
		// Each pass waits for the n/40 counter and an enabled option list, so the reply to the
		// previous answer has been handled before the next answer is given.
		for (int n = 1; n <= 40; n++) {
			final String number = n + "/40";
			waitUntil("question " + n, () -> text(practice, R.id.tvQuestionNum).equals(number) && options.isEnabled());
			answer(practice, !wrong.test(n));
			check.accept(n);
		}
		// After the fortieth answer the screen starts PracticeResult and finishes.
		Intent result = waitForStart(practice, PracticeResult.class);
		assertTrue(practice.isFinishing());
		return result;
	}

	@Test
	public void practiceATypeMarksAnswersAndItsResultShowsTheScoreAndEachAnswer() {
		homeAs("student01");
		// Every fourth question is answered wrong, so 10 of 40 are wrong and 30 right: 30/40 gives
		// 75.00%, and 300 points means 10 per right answer.
		Intent result = play(4, 2, n -> n % 4 == 0, n -> {
			// onScreen is cast to Practice, the screen play started.
			Practice practice = (Practice) onScreen;
			ListView options = practice.findViewById(R.id.lvOption);
			// The pool at difficulty 2 alternates a multiple-choice and a single-choice question.
			assertEquals(n % 2 == 1, text(practice, R.id.tvQuestion).contains("【多选】"));
			// The rows show the right options green, and a wrong single pick red.
			for (int i = 0; i < options.getAdapter().getCount(); i++) {
				// A null convertView makes the adapter build a fresh row, so its background can be
				// checked without layout.
				android.view.View row = options.getAdapter().getView(i, null, options);
				if (server.isRightOption(((Option) options.getAdapter().getItem(i)).getId()))
					assertEquals(R.drawable.option_bg2, shadowOf(row.findViewById(R.id.tvOption).getBackground()).getCreatedFromResId());
			}
			// On the wrong questions, the first option the server marks not right must carry
			// option_bg3.
			if (n % 4 == 0)
				assertEquals(R.drawable.option_bg3, shadowOf(options.getAdapter().getView(firstWrong(options), null, options)
						.findViewById(R.id.tvOption).getBackground()).getCreatedFromResId());
		});
		PracticeResult screen = start(PracticeResult.class, result);
		ListView rows = screen.findViewById(R.id.lvPractice_Result);
		waitUntil("result", () -> rows(rows) == 40);
		assertEquals("得分：300", text(screen, R.id.tvScore));
		assertEquals("正确率：75.00%", text(screen, R.id.tvAccuracy));
		// The third answer was right, the fourth wrong: each row shows the right letters and the ones picked.
		android.view.View third = rows.getAdapter().getView(2, null, rows);
		assertEquals(((TextView) third.findViewById(R.id.tvStaAns)).getText(), ((TextView) third.findViewById(R.id.tvMyAns)).getText());
		android.view.View fourth = rows.getAdapter().getView(3, null, rows);
		assertNotEquals(((TextView) fourth.findViewById(R.id.tvStaAns)).getText(), ((TextView) fourth.findViewById(R.id.tvMyAns)).getText());
	}

	@Test
	public void anAnswerRefusedOrLostOnTheWayCanBeGivenAgain() throws Exception {
		// The save route is wrapped. The first call answers success false, the second throws an
		// IOException, and later calls go to the usual route.
		standin.Http.Route save = server.http.route("/user/practice/save");
		int[] calls = { 0 };
		server.http.user("/user/practice/save", r -> {
			if (++calls[0] == 1)
				return new org.json.JSONObject().put("success", false);
			if (calls[0] == 2)
				throw new java.io.IOException("server down");
			return save.handle(r);
		});
		homeAs("student01");
		Practice practice = start(Practice.class, new Intent().putExtra("difficulty", 2).putExtra("typeId", 4L));
		ListView options = practice.findViewById(R.id.lvOption);
		// Question 1 gets three tries. The first answers and later ones press Next, and each try
		// waits until the call count equals its number.
		for (int tries = 1; tries <= 3; tries++) {
			final int sent = tries;
			waitUntil("question 1, answer " + tries, () -> text(practice, R.id.tvQuestionNum).equals("1/40") && options.isEnabled());
			// The choice stays marked: Next sends it again.
			if (tries == 1)
				answer(practice, true);
			else
				click(practice, R.id.tvNextQuestion);
			waitUntil("answer " + tries + " sent", () -> calls[0] == sent);
		}
		// Only the third, accepted save moves the practice on to question 2.
		waitUntil("question 2", () -> text(practice, R.id.tvQuestionNum).equals("2/40"));
	}

	/**
	 * Returns the index of the first option the server does not mark right, or -1 when every
	 * option is right.
	 */
	private static int firstWrong(ListView options) {
		for (int i = 0; i < options.getAdapter().getCount(); i++)
			if (!server.isRightOption(((Option) options.getAdapter().getItem(i)).getId()))
				return i;
		return -1;
	}
}
