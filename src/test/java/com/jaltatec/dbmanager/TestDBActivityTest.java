/*
 * Starts TestDBActivity under Robolectric, then checks the user table and the options menu.
 * setup() runs the activity through create, start and resume, so whatever it writes while starting
 * is already stored when a new DBManager reads the table.
 */
package com.jaltatec.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestDBActivityTest {

	@Test
	public void startingUpdatesInsertsAndDeletesUserRows() {
		TestDBActivity activity = Robolectric.buildActivity(TestDBActivity.class).setup().get();

		// ORDER BY _id fixes the row order that the index-based checks rely on. Seed rows 1 and 2
		// are expected gone, with only 21 and 22 left.
		EFDataSet dataSet = new DBManager(new DBHelper(activity)).queryForDataSetWithSql("user",
				"SELECT * FROM user ORDER BY _id");
		List<EFRowSet> rows = dataSet.getRowSetArray();
		assertEquals(2, rows.size());
		// Ids come back as Long, so an int literal here would fail equals.
		assertEquals(21L, rows.get(0).getValue("_id", null));
		assertNull(rows.get(0).getValue("name", "missing"));
		assertEquals("江疏影", rows.get(0).getValue("nickname", null));
		assertEquals(22L, rows.get(1).getValue("_id", null));
		assertEquals("李四", rows.get(1).getValue("name", null));
	}

	@Test
	public void optionsMenuHandlesSettings() {
		TestDBActivity activity = Robolectric.buildActivity(TestDBActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(activity);

		assertTrue(activity.onCreateOptionsMenu(menu));
		MenuItem settings = menu.findItem(R.id.action_settings);
		assertEquals("Settings", settings.getTitle().toString());
		// The settings item is expected to be found in the inflated menu and handled with true.
		assertTrue(activity.onOptionsItemSelected(settings));
	}
}
