/*
 * Covers a user's contributed questions: the list with its selection mode (long press, invert,
 * select all, delete) and the submit form for text and picture questions with its validation
 * order. Category pickers are dialogs filled from the server, so each pick waits for the dialog
 * and its entries. Request counts show which category level was fetched. Each submission is
 * confirmed by the reloaded list growing by one.
 */
package com.ixlalio.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.ContributionActivity;
import com.ixlalio.activity.ContributionSubject;
import com.ixlalio.bean.ContributionBean;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContributionTest extends AppTest {

	static ListView list(ContributionActivity mine) {
		// The inner ListView of the pull-to-refresh wrapper; its header takes the first position,
		// which is why these tests address the first data row as position and child 1.
		return ((PullToRefreshListView) mine.findViewById(R.id.plvContribution)).getRefreshableView();
	}

	/** Picks an entry of the category dialog the screen has just opened. */
	private static void pick(int position) {
		// The dialog must be showing and hold more entries than the position, since its entries
		// may still be arriving from the server.
		waitUntil("category dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = (ListView) shadowOf(dialog).getView();
		waitUntil("category entries", () -> items.getAdapter().getCount() > position);
		shadowOf(items).performItemClick(position);
	}

	@Test
	public void myContributionsAreSelectedInvertedAndDeleted() {
		homeAs("student01");
		ContributionActivity mine = start(ContributionActivity.class);
		ListView list = list(mine);
		waitUntil("contributions", () -> rows(list) == 2);
		// A long press on the first data row enters selection mode, which shows the operations
		// bar.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.lay).getVisibility());
		// Inverting twice returns to no rows selected; select all followed by invert again leaves
		// none, so delete asks for an entry.
		click(mine, R.id.invert_select);
		click(mine, R.id.invert_select);
		waitUntil("rows redrawn", () -> list.getChildAt(1) != null);
		click(mine, R.id.operate_select);
		click(mine, R.id.invert_select);
		click(mine, R.id.operate_delete);
		assertEquals("请选择条目", toast());

		// After a short settle, the second data row's own checkbox is ticked, so exactly one row
		// goes.
		settle(50);
		((CheckBox) list.getChildAt(2).findViewById(R.id.simple_item_cb)).performClick();
		click(mine, R.id.operate_delete);
		waitForToast("删除成功");
		waitUntil("one left", () -> rows(list) == 1);
		// The row left is the other seeded contribution.
		assertEquals("使用电动工具前应检查什么？", ((ContributionBean) adapter(list).getItem(0)).getTitle());

		// Left in selection mode by the return icon, the screen opens again without it.
		waitUntil("row drawn", () -> list.getChildAt(1) != null);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		click(mine, R.id.imgCA_Return);
		ContributionActivity again = start(ContributionActivity.class);
		ListView rows = list(again);
		waitUntil("contribution drawn", () -> rows(rows) == 1 && rows.getChildAt(1) != null);
		// The long press is handled (true) on the reopened screen and shows the bar again, so
		// selection mode can be entered afresh.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1));
		assertEquals(View.VISIBLE, again.findViewById(R.id.lay).getVisibility());
	}

	@Test
	public void submitTextAndPictureQuestionsWhichThenAppearInTheList() throws Exception {
		homeAs("student01");
		ContributionActivity mine = start(ContributionActivity.class);
		waitUntil("contributions", () -> rows(list(mine)) == 2);
		click(mine, R.id.tvUpload_Contribution);
		Intent toSubmit = waitForStart(mine, ContributionSubject.class);
		ContributionSubject submit = start(ContributionSubject.class, toSubmit);
		// Categories are fetched once when the form opens; the settle lets their answer reach the
		// dialog before it is used.
		waitUntil("categories loaded", () -> server.requests("/user/classify/") == 1);
		settle(50);
		click(submit, R.id.tvCS_Submit);
		// Validation runs in this order: first level, second level, then for an audio question the
		// right answer, and for a text question the question, the right answer and a wrong answer.
		assertEquals("请选择一级主题", toast());
		click(submit, R.id.rlType_One);
		pick(0);
		// Picking a first level fetches its second levels under that level's path, checked by its
		// request count.
		waitUntil("first level", () -> text(submit, R.id.tvCS_TypeOne).equals("安全生产")
				&& server.requests("/user/classify/1") == 1);
		settle(50);
		click(submit, R.id.tvCS_Submit);
		assertEquals("请选择二级主题", toast());
		click(submit, R.id.rlType_Two);
		pick(1);
		// The second level is set as soon as it is picked, so no wait is needed.
		assertEquals("机械安全", text(submit, R.id.tvCS_TypeTwo));
		click(submit, R.id.rbAudio);
		click(submit, R.id.tvCS_Submit);
		// An audio question has no question text to fill in.
		assertEquals("请填写正确答案", toast());
		click(submit, R.id.rbText);
		click(submit, R.id.tvCS_Submit);
		assertEquals("请填写问题", toast());
		type(submit, R.id.etContribution_Question, "操作冲床时双手应放在哪里？");
		type(submit, R.id.etCS_Right_Answer, "安全按钮上");
		click(submit, R.id.tvCS_Submit);
		assertEquals("请填写错误答案", toast());
		type(submit, R.id.etCS_Error_Answer1, "模具下方");
		click(submit, R.id.tvCS_Submit);
		waitForToast("题目提交成功,审核中");
		assertTrue(submit.isFinishing());
		// The submit screen's result is handed back, and the list reloads to three rows.
		shadowOf(mine).receiveResult(toSubmit, shadowOf(submit).getResultCode(), null);
		waitUntil("new question listed", () -> rows(list(mine)) == 3);

		ContributionSubject picture = start(ContributionSubject.class);
		// The category request count is now 2, as this second form has fetched them again.
		waitUntil("categories loaded", () -> server.requests("/user/classify/") == 2);
		settle(50);
		click(picture, R.id.rlType_One);
		pick(1);
		waitUntil("first level", () -> text(picture, R.id.tvCS_TypeOne).equals("消防知识")
				&& server.requests("/user/classify/2") == 1);
		settle(50);
		click(picture, R.id.rlType_Two);
		pick(0);
		click(picture, R.id.rbPicture);
		// Choosing the picture type shows the photo area.
		assertEquals(View.VISIBLE, picture.findViewById(R.id.llCS_Photo).getVisibility());
		type(picture, R.id.etContribution_Question, "图中的器材叫什么？");
		type(picture, R.id.etCS_Right_Answer, "灭火器");
		type(picture, R.id.etCS_Error_Answer1, "水壶");
		click(picture, R.id.tvCS_Submit);
		assertEquals("请选择图片", toast());
		// A picked picture the gallery has no file for is as good as none.
		click(picture, R.id.imgCS_Background);
		// The first item of the source dialog starts an intent for another app, answered here with
		// a gallery URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(picture).receiveResult(waitForStart(picture, null), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/999")));
		click(picture, R.id.tvCS_Submit);
		assertEquals("请选择图片", toast());
		File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "extinguisher.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		click(picture, R.id.imgCS_Background);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = waitForStart(picture, null);
		// A file URI to an existing file is accepted as the picture, so this submission goes
		// through.
		shadowOf(picture).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		click(picture, R.id.tvCS_Submit);
		waitForToast("题目提交成功,审核中");

		ContributionActivity again = start(ContributionActivity.class);
		waitUntil("both new questions listed", () -> rows(list(again)) == 4);
		// Row 3 is the picture question; "/upload/question/" is 17 characters, so substring(0, 17)
		// compares exactly that prefix, and a shorter path would throw.
		assertEquals("/upload/question/", ((ContributionBean) adapter(list(again)).getItem(3)).getImg().substring(0, 17));
		// The picture question's row, reused for one without a picture, drops the picture icon.
		View withPicture = adapter(list(again)).getView(3, null, list(again));
		// The picture row's view is passed back as convertView for row 0.
		View reused = adapter(list(again)).getView(0, withPicture, list(again));
		assertEquals(null, ((android.widget.ImageView) reused.findViewById(R.id.imgType)).getDrawable());
	}
}
