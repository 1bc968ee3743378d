/*
 * Exercises DBManager against the SQLite file made by DBHelper under Robolectric. A manager is
 * opened before each test and closed after it, and each check re-reads rows through
 * queryForDataSet with a where clause. The helpers build user data sets keyed by _id. Extra tables
 * created through execSqls cover composite keys, a NULL key and SQLite storage classes, and the
 * last test covers DBManager_old.
 */
package com.jaltatec.dbmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private DBManager manager;

	@Before
	public void open() {
		// The counts below assume that each test starts with only the two rows from
		// DBHelper.onCreate.
		manager = new DBManager(new DBHelper(RuntimeEnvironment.getApplication()));
	}

	@After
	public void close() {
		manager.closeDB();
	}

	/**
	 * Nickname is left out of the row, so the insert test can check that a column absent from the
	 * row is stored as NULL.
	 */
	private EFRowSet user(Object id, String name) {
		EFRowSet row = new EFRowSet();
		row.putObject("_id", id);
		row.putString("name", name);
		return row;
	}

	/**
	 * Table name and key are set by hand because these rows were not read from the database; data
	 * sets from queryForDataSet carry keys read from the schema.
	 */
	private EFDataSet users(EFRowSet... rows) {
		EFDataSet dataSet = new EFDataSet();
		dataSet.setTableName("user");
		dataSet.setPrimeKey(new String[] { "_id" });
		for (EFRowSet row : rows)
			dataSet.addRowSet(row);
		return dataSet;
	}

	/**
	 * A null where reads the whole table.
	 */
	private List<EFRowSet> rows(String table, String where) {
		return manager.queryForDataSet(table, where).getRowSetArray();
	}

	@Test
	public void insertWritesEveryColumnAndRollsBackOnFailingRow() {
		assertTrue(manager.insert(users(user(3, "王五"))));
		EFRowSet row = rows("user", "_id=3").get(0);
		assertEquals("王五", row.getValue("name", null));
		// getValue falls back to its default only when the column is missing, so null here means
		// the column came back as SQL NULL.
		assertNull(row.getValue("nickname", "missing"));

		// The second row reuses the existing _id 1, so the call fails on it; no row 4 afterwards
		// shows the first row of the same call was rolled back.
		assertFalse(manager.insert(users(user(4, "赵六"), user(1, "duplicate"))));
		assertEquals(0, rows("user", "_id=4").size());
	}

	@Test
	public void updateSetsNonKeyColumnsByPrimaryKey() {
		EFDataSet dataSet = manager.queryForDataSet("user", "_id=2");
		EFRowSet row = dataSet.getRowSetArray().get(0);
		// A null value is expected to be written as NULL, not skipped.
		row.putString("name", null);
		row.putString("nickname", "new");

		assertTrue(manager.update(dataSet));
		row = rows("user", "_id=2").get(0);
		assertNull(row.getValue("name", "missing"));
		assertEquals("new", row.getValue("nickname", null));
		// Row 1 keeping its seeded name shows the update matched only the changed row's key.
		assertEquals("张三", rows("user", "_id=1").get(0).getValue("name", null));

		// execSqls pairs each statement with the bind array at the same index; a null list or a
		// null entry means no binds.
		manager.execSqls(Arrays.asList("CREATE TABLE pair (a INTEGER, b INTEGER, note TEXT, PRIMARY KEY (a, b))",
				"INSERT INTO pair VALUES (1, 1, 'x')", "INSERT INTO pair VALUES (1, 2, 'y')"), null);
		dataSet = manager.queryForDataSet("pair", "b=1");
		dataSet.getRowSetArray().get(0).putString("note", "z");
		// Both pair rows share a=1, so only matching on a and b together leaves the b=2 note as y.
		assertTrue(manager.update(dataSet));
		assertEquals("z", rows("pair", "b=1").get(0).getValue("note", null));
		assertEquals("y", rows("pair", "b=2").get(0).getValue("note", null));
	}

	@Test
	public void deleteMatchesPrimaryKeyAndNullKey() {
		assertTrue(manager.delete(manager.queryForDataSet("user", "_id=1")));
		assertEquals(1, rows("user", null).size());

		manager.execSqls(Arrays.asList("CREATE TABLE tag (name TEXT PRIMARY KEY, note TEXT)",
				"INSERT INTO tag VALUES (NULL, 'no key')", "INSERT INTO tag VALUES ('a', 'keyed')"), null);

		// SQLite accepts NULL in a TEXT primary key, and NULL never matches =, so this row goes
		// only if the key is tested with IS NULL; row a must remain.
		assertTrue(manager.delete(manager.queryForDataSet("tag", "name is null")));
		List<EFRowSet> left = rows("tag", null);
		assertEquals(1, left.size());
		assertEquals("a", left.get(0).getValue("name", null));
	}

	@Test
	public void queryReadsStorageClassesTableAndKeys() {
		manager.execSqls(Arrays.asList("CREATE TABLE sample (_id INTEGER PRIMARY KEY, price REAL, data BLOB, note TEXT)",
				"INSERT INTO sample VALUES (?,?,?,?)"),
				Arrays.asList(null, new Object[] { 5000000000L, 0.1, new byte[] { 1, 2 }, null }));

		EFDataSet dataSet = manager.queryForDataSetWithSql("sample", "SELECT * FROM sample");
		assertEquals("sample", dataSet.getTableName());
		assertArrayEquals(new String[] { "_id" }, dataSet.getPrimeKey());
		EFRowSet row = dataSet.getRowSetArray().get(0);
		// 5000000000 is beyond int range, so it is expected back as a Long; 0.1 is expected as a
		// Double.
		assertEquals(5000000000L, row.getValue("_id", null));
		assertEquals(0.1, row.getValue("price", null));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) row.getValue("data", null));
		assertNull(row.getValue("note", "missing"));

		// The seeded user rows are untouched by the sample table work.
		assertEquals(2, rows("user", null).size());
	}

	@Test
	public void execSqlsRollsBackAllOnFailingStatement() {
		// The first insert would succeed alone; the missing table in the second makes the whole
		// batch return false and roll back row 5.
		assertFalse(manager.execSqls(Arrays.asList("INSERT INTO user (_id,name) VALUES (?,?)",
				"INSERT INTO nosuch VALUES (1)"), Arrays.<Object[]> asList(new Object[] { 5, "钱七" })));
		assertEquals(0, rows("user", "_id=5").size());
	}

	@Test
	public void schemaLookUps() {
		// Names come back in table definition order.
		assertArrayEquals(new String[] { "_id", "name", "nickname" }, manager.getColumnNames("user"));
		assertArrayEquals(new String[] { "_id" }, manager.getPrimaryKeys("user"));
		assertArrayEquals(new String[] { "name", "nickname" }, manager.getColumnNamesWithoutPrimaryKeys("user"));
		// An unknown table gives empty arrays, not null.
		assertEquals(0, manager.getColumnNames("nosuch").length);
		assertEquals(0, manager.getPrimaryKeys("nosuch").length);
		assertEquals(0, manager.getColumnNamesWithoutPrimaryKeys("nosuch").length);
	}

	@Test
	public void oldManagerUpdateKeepsCompositeKeysNumbersAndBlobs() {
		DBManager_old old = new DBManager_old(new DBHelper(RuntimeEnvironment.getApplication()));
		old.execSqls(Arrays.asList("CREATE TABLE pair (a INTEGER, b INTEGER, big INTEGER, price REAL, data BLOB, PRIMARY KEY (a, b))",
				"INSERT INTO pair VALUES (1, 1, 5000000000, 0.1, X'0102')", "INSERT INTO pair VALUES (1, 2, 0, 0, NULL)",
				"CREATE TABLE link (a INTEGER PRIMARY KEY)", "INSERT INTO link VALUES (1)"));

		// Writing a row back with its own values must keep the large integer, the REAL and the
		// BLOB unchanged.
		assertTrue(old.update(old.queryForDataSet("pair", "b=1")));
		EFRowSet row = old.queryForDataSet("pair", "b=1").getRowSetArray().get(0);
		assertEquals(5000000000L, row.getValue("big", null));
		assertEquals(0.1, row.getValue("price", null));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) row.getValue("data", null));
		assertNull(old.queryForDataSet("pair", "b=2").getRowSetArray().get(0).getValue("data", "missing"));

		// link has only its key column, so there is nothing to set, and the test still expects
		// true.
		assertTrue(old.update(old.queryForDataSet("link", null)));
		// Closed here because the After method closes only manager.
		old.closeDB();
	}
}
