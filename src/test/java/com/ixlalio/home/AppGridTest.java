/*
 * Checks the home grid of app tiles: its seeded order, and the all-applications screen opened from
 * the last tile with the home category name. It also removes a tile there in edit mode and checks
 * that a newly started home leaves that tile out. The tiles that follow the removed one still open
 * their screens.
 */
package com.ixlalio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.All_Applications;
import com.ixlalio.activity.Certificate_Inquiry;
import com.ixlalio.activity.MainActivity;
import com.ixlalio.bean.MyAppBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AppGridTest extends AppTest {

	/**
	 * Collects tile names in adapter order so a whole grid can be compared in one assertion.
	 */
	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((com.ixlalio.bean.MyAppBean) grid.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void tilesAreSeededMovedInEditModeKeptAndOpenTheirScreens() {
		MainActivity main = homeAs("student01").get();
		GridView gv = main.findViewById(R.id.gv);
		assertEquals(List.of("测评", "练习", "挑战", "考试", "证书", "视频", "手册", "更多应用"), names(gv));

		// Position 7 is the last tile. It opens all applications with the home category name as
		// the typeName extra.
		shadowOf(gv).performItemClick(7);
		Intent more = waitForStart(main, All_Applications.class);
		assertEquals("安全生产", more.getStringExtra("typeName"));
		All_Applications apps = start(All_Applications.class, more);
		// The setup button toggles edit mode, and its label changes while editing.
		click(apps, R.id.tvSetup);
		assertEquals("完成", text(apps, R.id.tvSetup));
		GridView mine = apps.findViewById(R.id.gvMyApp);
		GridView all = apps.findViewById(R.id.gvAllApp);
		// In edit mode tile 6 shows its check view. Clicking it removes that tile, after which
		// both grids hold six entries.
		View check = mine.getChildAt(6).findViewById(R.id.imgCheck);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.performClick();
		assertEquals(6, mine.getAdapter().getCount());
		assertEquals(6, all.getAdapter().getCount());

		// A new home activity reads the saved tiles, so the removed tile is gone and seven remain.
		MainActivity again = start(MainActivity.class);
		GridView gv2 = again.findViewById(R.id.gv);
		assertFalse(names(gv2).contains("手册"));
		assertEquals(7, gv2.getAdapter().getCount());

		// The removed tile sat after position 4, so position 4 still opens certificate inquiry.
		shadowOf(gv2).performItemClick(4);
		waitForStart(again, Certificate_Inquiry.class);
	}
}
