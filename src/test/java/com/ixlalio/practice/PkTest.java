/*
 * Plays PK matches on the Matching screen. The opponent is either an Opponent socket client of the
 * same type or, when nobody joins, the robot. Other tests check that an answered question is not
 * answered again on timeout, and that a shake on Shake starts a match. playMatch answers each
 * question right until the screen starts MatchResult, and returns that intent for the tests to
 * inspect and start.
 */
package com.ixlalio.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.MatchResult;
import com.ixlalio.activity.Matching;
import com.ixlalio.activity.Shake;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class PkTest extends AppTest {

	/** Answers every question of the match right, and returns the result screen's intent. */
	static Intent playMatch(Matching matching) {
		View questions = matching.findViewById(R.id.llQuestionOption);
		// A one-element array lets the wait lambda hand back the result intent.
		Intent[] result = new Intent[1];
		// Each pass waits until either MatchResult has started or question n is visible with its
		// number and an enabled option list. next() is read inside the wait so a result started
		// while waiting is caught.
		for (int n = 1; result[0] == null; n++) {
			final String title = n + ".";
			waitUntil("question " + n + " or the end", () -> {
				Intent started = next(matching);
				if (started != null && started.getComponent().getClassName().equals(MatchResult.class.getName()))
					result[0] = started;
				return result[0] != null || questions.getVisibility() == View.VISIBLE
						&& text(matching, R.id.tvQuestion).startsWith(title) && matching.findViewById(R.id.lvOption).isEnabled();
			});
			if (result[0] == null)
				answer(matching, true);
		}
		return result[0];
	}

	@Test
	public void twoPlayersOfATypeArePairedAndPlayToTheResult() throws Exception {
		homeAs("student01");
		// The opponent joins type 5 as user 3 before the screen asks for a match of the same type.
		Opponent opponent = new Opponent(5, 3);
		Matching matching = start(Matching.class, new Intent().putExtra("typeId", 5L));
		waitUntil("paired", () -> text(matching, R.id.tvOpponent_Name).equals("李华"));
		Intent toResult = playMatch(matching);
		assertTrue(opponent.got("end"));
		waitUntil("scores", () -> text(matching, R.id.tvAnswer_YourScore).equals("80"));
		assertEquals(3, toResult.getIntExtra("nowLv", 0));
		assertEquals(90, toResult.getIntExtra("cur_exp", 0));
		assertEquals(5L, toResult.getLongExtra("typeId", 0));

		MatchResult result = start(MatchResult.class, toResult);
		waitUntil("outcome", () -> !text(result, R.id.tvMatch_Result).isEmpty());
		String outcome = text(result, R.id.tvMatch_Result);
		// The player answers every question right and the opponent always picks the first option,
		// so the outcome can only be a win or a draw.
		assertTrue(outcome, outcome.equals("胜利") || outcome.equals("平局"));
		assertTrue(text(result, R.id.tvMatch_Score).startsWith("我 80 : "));
		assertEquals("LV.3", text(result, R.id.tvMatch_Level));
		opponent.close();
	}

	@Test
	public void withNobodyToMeetTheRobotPlaysAndAWrongQuestionCanBeReported() {
		homeAs("student01");
		Matching matching = start(Matching.class, new Intent().putExtra("typeId", 5L));
		View questions = matching.findViewById(R.id.llQuestionOption);
		// The human wait gives way to the robot within the 60 s of matching.
		for (int s = 0; s < 60 && !text(matching, R.id.tvOpponent_Name).equals("小机灵"); s++) {
			// Each pass moves the main looper clock one second and settles. The loop stops once
			// the robot's name shows, after at most 60 passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			settle(30);
		}
		assertEquals("小机灵", text(matching, R.id.tvOpponent_Name));
		waitUntil("question shown", () -> questions.getVisibility() == View.VISIBLE);
		// The error-correction dialog's positive button sends the report, which is answered with
		// the thank-you toast.
		click(matching, R.id.tvError_Correction);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("感谢您的纠错，我们会尽快核实");

		Intent toResult = playMatch(matching);
		MatchResult result = start(MatchResult.class, toResult);
		waitUntil("outcome", () -> !text(result, R.id.tvMatch_Result).isEmpty());
		// The score line ends with the robot's name, showing the match was against the robot.
		assertTrue(text(result, R.id.tvMatch_Score).endsWith(" 小机灵"));
	}

	@Test
	public void anAnsweredQuestionIsNotAnsweredAgainWhenItsTimeRunsOut() throws Exception {
		homeAs("student01");
		// An opponent who has not answered yet keeps the first question open.
		Opponent thinking = new Opponent(5, 3) {
			@Override
			public void onMessage(String message) {
				received.add(message);
			}
		};
		Matching matching = start(Matching.class, new Intent().putExtra("typeId", 5L));
		waitUntil("question 1", () -> matching.findViewById(R.id.llQuestionOption).getVisibility() == View.VISIBLE
				&& text(matching, R.id.tvQuestion).startsWith("1.") && matching.findViewById(R.id.lvOption).isEnabled());
		answer(matching, true);
		// Advancing the main looper 16 seconds lets any pending question timer fire. The time-up
		// toast must not appear for an answered question.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		org.junit.Assert.assertNotEquals("时间到！", toast());
		thinking.close();
	}

	@Test
	public void aShakeStartsAMatch() {
		homeAs("student01");
		// Robolectric's sensor manager gets an accelerometer so Shake has a sensor to listen to.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSm = shadowOf(sm);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSm.addSensor(accelerometer);
		Shake shake = start(Shake.class);
		// A reading of gravity alone on z is not a shake, so no activity starts even after 1200
		// ms.
		shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		settle(1200);
		assertEquals(null, next(shake));
		// A strong x reading counts as a shake. It starts Matching with typeId 5 and finishes
		// Shake.
		shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 20f, 0, 9.8f }).build());
		assertEquals(5L, waitForStart(shake, Matching.class).getLongExtra("typeId", 0));
		assertTrue(shake.isFinishing());
	}
}
