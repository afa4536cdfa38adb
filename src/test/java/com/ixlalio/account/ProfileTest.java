/*
 * Covers the profile screens: completing an incomplete profile field by field until the evaluation
 * entry opens, and the single-field editor's length and character rules. Editors and pickers run
 * as separate activities, and the test copies each result back to the screen that started them.
 * What was saved is checked both on screen and in the server's account record.
 */
package com.ixlalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.Evaluation;
import com.ixlalio.activity.InformationChange;
import com.ixlalio.activity.MainActivity;
import com.ixlalio.activity.PersonalInformation;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends AppTest {

	/** Opens the field's editor from the profile, types the text and hands the result back. */
	private static void edit(PersonalInformation info, int row, String text) {
		// The row click must start InformationChange; the editor's result code and intent are
		// passed back to the profile unchanged, so whatever the editor set is what the profile
		// acts on.
		click(info, row);
		Intent toChange = waitForStart(info, InformationChange.class);
		InformationChange change = start(InformationChange.class, toChange);
		type(change, R.id.etChange_Information, text);
		click(change, R.id.tvComplete);
		shadowOf(info).receiveResult(toChange, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
	}

	private static void pickItem(String item) {
		// Clicks each item of the latest alert dialog whose text equals the given one; if none
		// matches nothing is clicked and the following wait times out.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].toString().equals(item))
				shadowOf(dialog).clickOnItem(i);
	}

	@Test
	public void completingTheProfileOpensTheEvaluations() throws Exception {
		// student02's profile is incomplete; the test waits for the completeness request and lets
		// its answer settle before tapping the evaluation entry, which then shows the prompt.
		ActivityController<MainActivity> main = homeAs("student02");
		waitUntil("completeness checked", () -> server.requests("/user/user/findUserInfoIfComplete") > 0);
		settle(100);
		click(main.get(), R.id.tvHome_Evaluation);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有完善您的个人消息，是否立即完善？", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PersonalInformation info = start(PersonalInformation.class, waitForStart(main.get(), PersonalInformation.class));

		edit(info, R.id.rlPI_RealName, "刘小红");
		waitUntil("real name saved", () -> text(info, R.id.tvPI_RealName).equals("刘小红"));
		edit(info, R.id.rlPI_SchoolNo, "S2020088");
		edit(info, R.id.rlPI_Company, "实训中心");
		waitUntil("saved", () -> text(info, R.id.tvPI_Company).equals("实训中心") && text(info, R.id.tvPI_SchoolNo).equals("S2020088"));
		click(info, R.id.rlPI_Sex);
		pickItem("女");
		waitUntil("sex saved", () -> text(info, R.id.tvPI_Sex).equals("女"));
		click(info, R.id.rlPI_School);
		// The sex picker is still the latest dialog until the school list arrives from the server,
		// so the wait holds out for a dialog with exactly three entries.
		waitUntil("school list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 3);
		pickItem("第二职业学校");
		waitUntil("school set", () -> text(info, R.id.tvPI_School).equals("第二职业学校"));

		// The gallery pick is answered with a file URI to this small file written in app storage.
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		click(info, R.id.rlPI_Photo);
		// A null target matches an intent with no component, that is, one meant for another app;
		// it must be a pick action.
		Intent pick = waitForStart(info, null);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload is done once the server's Photo for the account holds a path under the upload
		// prefix; the real name check then confirms the first edit reached the server too.
		waitUntil("photo uploaded", () -> server.account("student02").optString("Photo").startsWith("/upload/photo/2-"));
		assertEquals("刘小红", server.account("student02").optString("real_name"));

		// After the home screen is paused and resumed, the test waits for Perfect_Information in
		// the USER preferences, after which the evaluation entry starts Evaluation with no prompt.
		main.pause().resume();
		waitUntil("profile complete", () -> RuntimeEnvironment.getApplication().getSharedPreferences("USER",
				Context.MODE_PRIVATE).getBoolean("Perfect_Information", false));
		click(main.get(), R.id.tvHome_Evaluation);
		waitForStart(main.get(), Evaluation.class);
	}

	@Test
	public void fieldEditorKeepsToItsLimitAndLettersAndDigitsForTheStudentNumber() {
		// Num 6 is the limit: of A1-b2# only letters and digits stay, giving A1b2, four
		// characters, so tvWords_Num shows 6 - 4 = 2 left. Appending 3, 4 and 5 fills the field to
		// six with A1b234; 5 is refused with the over-limit toast.
		InformationChange change = start(InformationChange.class,
				new Intent().putExtra("Type", "学号").putExtra("Content", "").putExtra("Num", 6));
		EditText et = change.findViewById(R.id.etChange_Information);
		for (char c : "A1-b2#".toCharArray())
			et.append(String.valueOf(c));
		assertEquals("A1b2", et.getText().toString());
		assertEquals("2", text(change, R.id.tvWords_Num));
		for (char c : "345".toCharArray())
			et.append(String.valueOf(c));
		assertEquals("A1b234", et.getText().toString());
		assertEquals("超过规定字数", toast());

		// An empty field is refused on completion with a toast, and the editor stays open.
		et.setText("");
		click(change, R.id.tvComplete);
		assertEquals("您还没有填写相关信息!", toast());
		assertFalse(change.isFinishing());
	}

	@Test
	public void textPastAFieldsLimitIsCutAtTheCursor() {
		// With a limit of 10, nine characters plus three appended at the cursor keeps only the
		// first appended one; the cursor ends at 10, the end of the kept text.
		InformationChange change = start(InformationChange.class,
				new Intent().putExtra("Type", "真实姓名").putExtra("Content", "").putExtra("Num", 10));
		EditText field = change.findViewById(R.id.etChange_Information);
		field.setText("一二三四五六七八九");
		field.setSelection(field.length());
		field.getText().append("十甲乙");
		assertEquals("一二三四五六七八九十", field.getText().toString());
		assertEquals(10, field.getSelectionStart());
	}
}
