/*
 * Robolectric tests of the record screens: the practice and exam history grids paged by pull-up,
 * the practice record grid, the match history list and the practice and PK type lists. Most tests
 * log in through the base class helpers, start a screen, wait for the adapter rows to reach a
 * count, and then assert on bean fields, toasts or the extras of the activity a click starts. One
 * test swaps the exam record route on the test server so that the first load fails and the reply
 * is changed. Another counts the Volley dispatcher threads to check that closing the screen
 * releases its queue.
 */
package com.ixlalio.practice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.ChildType;
import com.ixlalio.activity.MatchHistory;
import com.ixlalio.activity.OthersInfo;
import com.ixlalio.activity.PK_List;
import com.ixlalio.activity.PracticeHistory;
import com.ixlalio.activity.PracticeList;
import com.ixlalio.activity.PracticeRecord;
import com.ixlalio.activity.PracticeResult;
import com.ixlalio.bean.PracticeHistoryBean;
import com.ixlalio.bean.Type;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RecordsTest extends AppTest {

	@Test
	public void practiceRecordsArePagedAndOpenTheirResult() {
		homeAs("student01");
		// typeId 1 gives practice records; the typeId 2 tests below get exam records from
		// /user/exam/userExamRecord.
		PracticeHistory history = start(PracticeHistory.class, new Intent().putExtra("typeId", 1));
		PullToRefreshGridView ptr = history.findViewById(R.id.plvPractice);
		GridView grid = ptr.getRefreshableView();
		waitUntil("first page", () -> rows(grid) == 10);
		assertEquals("2025-11-12", ((PracticeHistoryBean) adapter(grid).getItem(0)).getDate());
		// The first page holds 10 records, and the first pull-up adds the last 2 to make 12. A
		// third pull-up finds nothing more and only shows the no-more-data toast.
		history.onPullUpToRefresh(ptr);
		waitUntil("second page", () -> rows(grid) == 12);
		history.onPullUpToRefresh(ptr);
		waitForToast("没有更多数据了");

		// Clicking the first cell opens the result screen with that record's pkHistoryId.
		shadowOf(grid).performItemClick(0);
		assertEquals(9011L, waitForStart(history, PracticeResult.class).getLongExtra("pkHistoryId", 0));
	}

	@Test
	public void examRecordsListTheExamsTaken() {
		homeAs("student01");
		PracticeHistory history = start(PracticeHistory.class, new Intent().putExtra("typeId", 2));
		GridView grid = ((PullToRefreshGridView) history.findViewById(R.id.plvPractice)).getRefreshableView();
		waitUntil("exams", () -> rows(grid) == 2);
		assertEquals("66.67%", ((PracticeHistoryBean) adapter(grid).getItem(0)).getAccuracy());
	}

	@Test
	public void aPullUpAfterAFailedLoadShowsItsPageEvenWithADateWithoutTime() throws Exception {
		// The server's own handler is kept so the replacement below can delegate to it once the
		// outage ends.
		standin.Http.Route records = server.http.route("/user/exam/userExamRecord");
		// A one-element array lets the lambda read a flag that the test clears later.
		boolean[] down = { true };
		server.http.user("/user/exam/userExamRecord", r -> {
			if (down[0])
				throw new java.io.IOException("server down");
			// Every served request is answered as page 1, so the two exams show whatever page the
			// app asks for after the failure.
			r.params.put("pageNumber", "1");
			org.json.JSONObject reply = new org.json.JSONObject(records.handle(r).toString());
			org.json.JSONObject first = reply.getJSONObject("data").getJSONArray("list").getJSONObject(0);
			// Only the part before the first space of the first record's insert_time is kept, so
			// that record has a date with no time.
			first.put("insert_time", first.getString("insert_time").split(" ")[0]);
			return reply;
		});
		homeAs("student01");
		PracticeHistory history = start(PracticeHistory.class, new Intent().putExtra("typeId", 2));
		PullToRefreshGridView ptr = history.findViewById(R.id.plvPractice);
		// Once the server has counted the first request, that request has failed; settle lets the
		// app handle the failure before the outage ends.
		waitUntil("the failed load", () -> server.requests("/user/exam/userExamRecord") == 1);
		settle(300);
		down[0] = false;
		history.onPullUpToRefresh(ptr);
		GridView grid = ptr.getRefreshableView();
		waitUntil("exams", () -> rows(grid) == 2);
		// With no time part, the bean's time is the empty string and the row still shows.
		assertEquals("", ((PracticeHistoryBean) adapter(grid).getItem(0)).getTime());
	}

	@Test
	public void practiceRecordGridOpensTheResult() {
		homeAs("student01");
		PracticeRecord record = start(PracticeRecord.class);
		GridView grid = ((PullToRefreshGridView) record.findViewById(R.id.plvPractice)).getRefreshableView();
		waitUntil("records", () -> rows(grid) == 10);
		shadowOf(grid).performItemClick(1);
		assertEquals(9010L, waitForStart(record, PracticeResult.class).getLongExtra("pkHistoryId", 0));
	}

	@Test
	public void matchHistoryOpensTheOpponentsProfile() {
		homeAs("student01");
		// Dispatcher threads already alive are counted first, so the check at the end compares
		// against this baseline rather than zero.
		long dispatchers = volleyThreads();
		org.robolectric.android.controller.ActivityController<MatchHistory> screen = launch(MatchHistory.class, new Intent());
		MatchHistory history = screen.get();
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.plvMatch_History)).getRefreshableView();
		waitUntil("matches", () -> rows(list) == 3);
		// Both the row click and the opponent photo in a row open the opponent's profile by user
		// id.
		shadowOf(list).performItemClick(1);
		assertEquals(3L, waitForStart(history, OthersInfo.class).getLongExtra("id", 0));
		// The third row is built through getView to reach its photo, which has a click of its own,
		// separate from the row click.
		android.view.View row = adapter(list).getView(2, null, list);
		row.findViewById(R.id.imgOpp_Photo).performClick();
		assertEquals(3L, waitForStart(history, OthersInfo.class).getLongExtra("id", 0));
		// Closing the screen stops the threads of its pictures' queue.
		screen.pause().stop().destroy();
		waitUntil("the queue's threads stopped", () -> volleyThreads() == dispatchers);
	}

	/**
	 * Counts the live Volley NetworkDispatcher and CacheDispatcher threads in the whole JVM
	 * through Thread.getAllStackTraces, so a queue that is never stopped shows up as extra
	 * threads.
	 */
	private static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive()
				&& (t instanceof com.android.volley.NetworkDispatcher || t instanceof com.android.volley.CacheDispatcher)).count();
	}

	@Test
	public void practiceAndPkListsOpenTheChosenType() {
		// Two types with ids 4 and 5 are passed in the TypeList extra; this test needs no login.
		ArrayList<Type> types = new ArrayList<Type>();
		for (long id : new long[] { 4, 5 }) {
			Type t = new Type();
			t.setId(id);
			t.setName("type" + id);
			types.add(t);
		}
		// Each list records its kind in the USER preferences: the practice list writes type 2 and
		// the PK list writes type 3, checked after each click.
		android.content.SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
		PracticeList practice = start(PracticeList.class, new Intent().putExtra("TypeList", types));
		ListView list = ((PullToRefreshListView) practice.findViewById(R.id.plvPractice_Type)).getRefreshableView();
		// Position 2 opens the second type (id 5) and position 1 opens the first (id 4), so list
		// positions here run one ahead of the type list.
		shadowOf(list).performItemClick(2);
		assertEquals(5L, waitForStart(practice, ChildType.class).getLongExtra("childId", 0));
		assertEquals(2, sp.getInt("type", 0));

		PK_List pk = start(PK_List.class, new Intent().putExtra("TypeList", types));
		ListView pkList = ((PullToRefreshListView) pk.findViewById(R.id.plvPK_Type)).getRefreshableView();
		shadowOf(pkList).performItemClick(1);
		assertEquals(4L, waitForStart(pk, ChildType.class).getLongExtra("childId", 0));
		assertEquals(3, sp.getInt("type", 0));
	}
}
