/*
 * Robolectric tests of the friend features: the friends list, the application tab, the application
 * list with its paging, user search and another user's profile. The friends screen shows friends
 * and applications in one list, switched by radio buttons, so helpers read that list and a row's
 * user name. Several tests then log in as the second student to check the other side of an
 * application. One test wraps the application route to fail loads and record every page requested.
 */
package com.ixlalio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.AddFriend;
import com.ixlalio.activity.ApplyList;
import com.ixlalio.activity.GoodFriend;
import com.ixlalio.activity.OthersInfo;
import com.ixlalio.bean.Friend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FriendsTest extends AppTest {

	/**
	 * Both the friends tab and the application tab fill this inner ListView, which is what the
	 * tests count.
	 */
	static ListView list(GoodFriend friends) {
		return ((PullToRefreshListView) friends.findViewById(R.id.lvGoodFriend)).getRefreshableView();
	}

	/**
	 * Reads the user name of the adapter item at index i, which must be a Friend bean.
	 */
	static String name(ListView list, int i) {
		return ((Friend) adapter(list).getItem(i)).getUserName();
	}

	@Test
	public void friendsListOpensAProfileAndALongPressDeletesAFriend() {
		homeAs("student01");
		GoodFriend friends = start(GoodFriend.class);
		ListView list = list(friends);
		waitUntil("friends", () -> rows(list) == 2);
		assertEquals("李华", name(list, 0));
		// Position 1 is the first friend (id 3) and position 2 the second; the long press on 2
		// leaves the first friend in place.
		shadowOf(list).performItemClick(1);
		assertEquals(3L, waitForStart(friends, OthersInfo.class).getLongExtra("id", 0));

		// The long press goes straight to the listener, and the confirm dialog's positive button
		// removes the friend, leaving 1 row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("deleted", () -> rows(list) == 1);
		assertEquals("李华", name(list, 0));
	}

	@Test
	public void anAgreedApplicationShowsInBothFriendLists() throws Exception {
		homeAs("student01");
		GoodFriend friends = start(GoodFriend.class);
		ListView list = list(friends);
		waitUntil("friends", () -> rows(list) == 2);
		// The application tab reuses the same list, so the wait also checks the name to tell its
		// rows from the friends' rows.
		click(friends, R.id.rbApplyFriend_List);
		waitUntil("applications", () -> rows(list) == 1 && name(list, 0).equals("小红"));
		adapter(list).getView(0, null, list).findViewById(R.id.tvApply_Agree).performClick();
		waitForToast("已添加为好友");
		// Agreeing empties the application tab at once, and the friends tab then has 3 rows.
		assertEquals(0, rows(list));
		click(friends, R.id.rbGoodFriend_List);
		waitUntil("new friend", () -> rows(list) == 3);

		// The applicant's own friends list then holds the first student as its one friend.
		logIn("student02", "abc123");
		GoodFriend hers = start(GoodFriend.class);
		waitUntil("her friends", () -> rows(list(hers)) == 1 && name(list(hers), 0).equals("小明"));
	}

	@Test
	public void applicationListRefusesAnApplication() {
		homeAs("student01");
		ApplyList applications = start(ApplyList.class);
		ListView list = ((PullToRefreshListView) applications.findViewById(R.id.lvApply)).getRefreshableView();
		waitUntil("applications", () -> rows(list) == 1);
		// Refusing removes the row without adding a friend, so the friends list keeps its 2 rows.
		adapter(list).getView(0, null, list).findViewById(R.id.tvApply_Refuse).performClick();
		waitForToast("已拒绝");
		assertEquals(0, rows(list));
		GoodFriend friends = start(GoodFriend.class);
		waitUntil("friends", () -> rows(list(friends)) == 2);
	}

	@Test
	public void applicationPagesPulledUpAfterFailedLoadsShowAndNoneIsSkipped() throws Exception {
		String path = "/user/friend/applyList/";
		// The server's handler is kept for applyList; the wrapper records each requested page from
		// the path's tail before anything else.
		standin.Http.Route applications = server.http.route(path);
		java.util.List<String> asked = new java.util.ArrayList<String>();
		boolean[] down = { true };
		server.http.userPrefix(path, r -> {
			asked.add(r.tail);
			if (down[0])
				throw new java.io.IOException("server down");
			// Every served request is rewritten to page 1, so any pull that gets through shows one
			// application.
			r.tail = "1";
			return applications.handle(r);
		});
		homeAs("student01");
		ApplyList screen = start(ApplyList.class);
		PullToRefreshListView plv = screen.findViewById(R.id.lvApply);
		waitUntil("the failed first page", () -> asked.size() == 1);
		screen.onPullUpToRefresh(plv);
		waitUntil("the failed second page", () -> asked.size() == 2);
		// settle lets the failed second page be handled before the outage ends.
		settle(300);
		down[0] = false;
		screen.onPullUpToRefresh(plv);
		waitUntil("a page of applications", () -> rows(plv.getRefreshableView()) == 1);
		// The first load asks for page 1 and fails, and the first pull-up asks for page 2 and
		// fails. Once the outage ends, the next pull-up asks for page 2 again, so a failed page is
		// asked for again and not skipped.
		assertEquals(java.util.Arrays.asList("1", "2", "2"), asked);
	}

	@Test
	public void findAUserAndSendAnApplication() {
		homeAs("student01");
		GoodFriend friends = start(GoodFriend.class);
		click(friends, R.id.tvAdd_Friend);
		AddFriend add = start(AddFriend.class, waitForStart(friends, AddFriend.class));
		click(add, R.id.tvFind);
		// An empty search is refused with a toast asking for a user name.
		assertEquals("请输入用户名", toast());
		// Searching part of a name finds the one matching user.
		type(add, R.id.etFind_Friend, "小");
		click(add, R.id.tvFind);
		ListView found = add.findViewById(R.id.lvFind_Friend);
		waitUntil("search", () -> rows(found) == 1);
		assertEquals("小红", ((Friend) adapter(found).getItem(0)).getUserName());
		adapter(found).getView(0, null, found).findViewById(R.id.AddFriend).performClick();
		waitForToast("已发送请求");
		// Sending the application closes the search screen.
		assertTrue(add.isFinishing());

		// The second student then finds the first student's application in her application tab.
		logIn("student02", "abc123");
		GoodFriend hers = start(GoodFriend.class);
		click(hers, R.id.rbApplyFriend_List);
		waitUntil("her applications", () -> rows(list(hers)) == 1 && name(list(hers), 0).equals("小明"));
	}

	@Test
	public void anotherUsersProfileOffersAnApplicationOnlyToStrangers() {
		homeAs("student01");
		OthersInfo friend = start(OthersInfo.class, new Intent().putExtra("id", 3L));
		waitUntil("friend's profile", () -> text(friend, R.id.tvName).equals("李华"));
		assertEquals("66.67%", text(friend, R.id.tvWin_Probability));
		// settle gives any later change of the add button time to happen, so GONE is not just the
		// state before loading ends.
		settle(100);
		// A friend (id 3) is offered no application.
		assertEquals(View.GONE, friend.findViewById(R.id.tvAddFriend).getVisibility());

		OthersInfo me = start(OthersInfo.class, new Intent().putExtra("id", 1L));
		waitUntil("own profile", () -> text(me, R.id.tvName).equals("小明"));
		settle(100);
		// The user's own profile (id 1) offers none either.
		assertEquals(View.GONE, me.findViewById(R.id.tvAddFriend).getVisibility());

		OthersInfo stranger = start(OthersInfo.class, new Intent().putExtra("id", 2L));
		// A stranger (id 2) gets the add button; the wait also needs the win rate, so the 0.00%
		// check does not read an empty field.
		waitUntil("add button and profile", () -> stranger.findViewById(R.id.tvAddFriend).getVisibility() == View.VISIBLE
				&& !text(stranger, R.id.tvWin_Probability).isEmpty());
		assertEquals("0.00%", text(stranger, R.id.tvWin_Probability));
		click(stranger, R.id.tvAddFriend);
		waitForToast("已发送请求");
	}
}
