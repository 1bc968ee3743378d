package com.jaltatec.dbmanager;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 说明：sqlite数据库操作类，
 * 主要功能有：
 * 1、根据sql查询数据
 * 2、插入、删除、更新数据
 * 
 * 注：本数据库操作类通过EFDataSet类来操作数据。
 */

public class DBManager {

	/**
	 * Tags the statement log in execSqls; the schema helpers log with an empty tag instead.
	 */
	private static final String TAG = "DBManager";

	// 构造函数要传入顶层的DBHelper,在DBHelper中获得本地数据库路径与名称
	private SQLiteDatabase db;

	/**
	 * 构造函数
	 * 
	 * @param helper
	 */
	public DBManager(SQLiteOpenHelper helper) {
		// getWritableDatabase lets the helper create or upgrade the database first; the handle is
		// then held for the life of this object.
		db = helper.getWritableDatabase();

	}

	/**
	 * 将EFDataSet中的记录插入
	 * 
	 * @param dataSet
	 * @return
	 */
	public boolean insert(EFDataSet dataSet) {
		// EFRowSet
		List<EFRowSet> rowSets = dataSet.getRowSetArray();
		// 要操作的SQL列表
		List<String> sqls = new ArrayList<String>();
		// 绑定参数
		List<Object[]> bindArgsList = new ArrayList<Object[]>();
		// tableName
		String tableName = dataSet.getTableName();
		// 根据数据库表的所有列
		String[] colNames = this.getColumnNames(tableName);

		// One INSERT per row, listing every column of the table whether or not the row sets it, so
		// whatever getValue returns for an unset column is bound too.
		for (EFRowSet rowSet : rowSets) {

			StringBuffer strColumns = new StringBuffer();
			StringBuffer strValues = new StringBuffer();
			// Slot i of bindArgs matches the i-th ? and colNames[i]; for columns _id,name this
			// gives "INSERT INTO user (_id,name) VALUES (?,?)" bound to [5, "a"].
			Object[] bindArgs = new Object[colNames.length];

			for (int i = 0; i < colNames.length; i++) {

				String colName = colNames[i];
				// The ternary only decides whether a comma comes first; append changes the buffer
				// in place, so the reassignment keeps the same object.
				strColumns = strColumns.length() == 0 ? strColumns
						.append(colName) : strColumns.append(",").append(
						colName);
				// value数据中填入 ？
				strValues = strValues.length() == 0 ? strValues.append("?")
						: strValues.append(",?");

				bindArgs[i] = rowSet.getValue(colName, null);

			}
			// 没有要插入的字段就不插入咯，咱就不插
			if (strColumns.length() > 0 && strValues.length() > 0) {
				StringBuilder strBuilder = new StringBuilder("INSERT INTO ");
				strBuilder.append(tableName);
				strBuilder.append(" (").append(strColumns.toString()).append(
						") VALUES (").append(strValues.toString()).append(")");
				sqls.add(strBuilder.toString());
				bindArgsList.add(bindArgs);

			}

		}

		// sqls and bindArgsList grow together, so index i of each belongs to the same statement,
		// as execSqls expects. With no rows, an empty transaction runs and true is returned.
		return execSqls(sqls, bindArgsList);

	}

	/**
	 * 将EFDataSet中的记录删除
	 * 
	 * @param dataSet
	 * @return
	 */
	public boolean delete(EFDataSet dataSet) {

		// EFRowSet
		List<EFRowSet> rowSets = dataSet.getRowSetArray();
		// 主键，只取主键字段
		String[] primarykeys = dataSet.getPrimeKey();
		// 要操作的SQL列表
		List<String> sqls = new ArrayList<String>();
		// 绑定参数
		List<Object[]> bindArgsList = new ArrayList<Object[]>();

		// tableName
		String tableName = dataSet.getTableName();
		// 一条一条的遍历 ，加更多的操作语句
		for (EFRowSet rowSet : rowSets) {

			// The WHERE clause uses the data set's own key list (getPrimeKey), not the schema, so
			// a data set from queryForDataSet carries its table's keys.
			StringBuffer stringBuffer = new StringBuffer();
			Object[] bindArgs = new Object[primarykeys.length];

			for (int i = 0; i < primarykeys.length; i++) {
				String colName = primarykeys[i];

				bindArgs[i] = rowSet.getValue(colName, null);
				// A null key value is matched with "is ?" because "= NULL" matches nothing. Keys
				// _id=3 and code=null give "_id=? and code is ? " bound to [3, null].
				if (bindArgs[i] == null) {
					stringBuffer = stringBuffer.length() == 0 ? stringBuffer
							.append(colName).append(" is ? ") : stringBuffer
							.append(" and ").append(colName).append(" is ? ");

				} else {
					stringBuffer = stringBuffer.length() == 0 ? stringBuffer
							.append(colName).append("=?") : stringBuffer
							.append(" and ").append(colName).append("=?");

				}

			}
			// 删除操作要有东西啊
			if (stringBuffer.length() > 0) {

				// Only rows with at least one key column get here; a data set with no keys
				// produces no statements, and delete returns true having removed nothing.
				StringBuilder strBuilder = new StringBuilder("DELETE FROM ");
				strBuilder.append(tableName);
				strBuilder.append(" WHERE ").append(stringBuffer.toString());
				sqls.add(strBuilder.toString());
				bindArgsList.add(bindArgs);
			}

		}
		return execSqls(sqls, bindArgsList);

	}

	/**
	 * 将EFDataSet中的记录更新
	 * 
	 * @param dataSet
	 * @return
	 */
	public boolean update(EFDataSet dataSet) {
		// EFRowSet
		List<EFRowSet> rowSets = dataSet.getRowSetArray();
		// 主键，只取主键字段
		String[] primarykeys = dataSet.getPrimeKey();
		// 要操作的SQL列表
		List<String> sqls = new ArrayList<String>();
		// 绑定参数
		List<Object[]> bindArgsList = new ArrayList<Object[]>();

		// tableName
		String tableName = dataSet.getTableName();
		// 根据数据库表的所有列
		String[] colNames = this.getColumnNames(tableName);

		// Each row is split over the schema's columns: key columns go to WHERE, all others to SET.
		for (EFRowSet rowSet : rowSets) {
			StringBuffer setStringBuffer = new StringBuffer();
			StringBuffer whereStringBuffer = new StringBuffer();
			List<Object> whereBindArgs = new ArrayList<Object>();
			List<Object> setBindArgs = new ArrayList<Object>();

			for (String colName : colNames) {
				// A key named by getPrimeKey but not present in the table is never visited, so it
				// never reaches WHERE.
				Object value = rowSet.getValue(colName, null);
				// 判断 当前列是否主键列， 如果是 加在where中
				if (this.arrayContains(primarykeys, colName)) {
					if (value == null) {
						whereStringBuffer = whereStringBuffer.length() == 0 ? whereStringBuffer
								.append(colName).append(" is ? ")
								: whereStringBuffer.append(" and ")
										.append(colName).append(" is ? ");

					} else {
						whereStringBuffer = whereStringBuffer.length() == 0 ? whereStringBuffer
								.append(colName).append("=?")
								: whereStringBuffer.append(" and ")
										.append(colName).append("=?");

					}
					whereBindArgs.add(value);

				} else {// 不是主键的话 加在set中
					// Every non-key column is written, including ones the row does not set, with
					// whatever getValue returns for it.
					setStringBuffer = setStringBuffer.length() == 0 ? setStringBuffer
							.append(colName).append("=?") : setStringBuffer
							.append(",").append(colName).append("=?");
					setBindArgs.add(value);

				}

			}
			// With no key or no other column there is nothing to match or set, so, as in delete,
			// no statement is made for that row.
			if (setStringBuffer.length() == 0 || whereStringBuffer.length() == 0)
				continue;

			// Columns _id (key), name and nickname give "UPDATE user SET name=?,nickname=? WHERE
			// _id=?".
			StringBuilder strBuilder = new StringBuilder("UPDATE ");
			strBuilder.append(tableName);
			strBuilder.append(" SET ").append(setStringBuffer.toString());
			strBuilder.append(" WHERE ").append(whereStringBuffer.toString());
			sqls.add(strBuilder.toString());

			// set的参数在前，where的参数在后
			setBindArgs.addAll(whereBindArgs);
			// Arguments run in placeholder order, SET values first and then the WHERE values, e.g.
			// [name, nickname, 3].
			bindArgsList.add(setBindArgs.toArray());

		}
		return execSqls(sqls, bindArgsList);

	}

	/**
	 * 根据where_sql语句查询数据，返回EFDataSet这样方便操作的数据存放类 参数形式如下：
	 * "userId='001'and bpmGroupId='002' and ..."
	 * 
	 * @param tableName
	 * @param whereString
	 * @return
	 */
	public EFDataSet queryForDataSet(String tableName, String whereString) {
		String sql = null;
		// A null whereString selects the whole table; otherwise the text is put verbatim after "
		// where ".
		if (whereString == null) {
			StringBuilder strBuilder = new StringBuilder("SELECT * FROM ");
			strBuilder.append(tableName);
			sql = strBuilder.toString();
		} else {
			StringBuilder strBuilder = new StringBuilder("SELECT * FROM ");
			strBuilder.append(tableName);
			strBuilder.append(" where ").append(whereString);
			sql = strBuilder.toString();
		}

		return queryForDataSetWithSql(tableName, sql);

	}

	/**
	 * 根据sql语句查询数据，返回EFDataSet这样方便操作的数据
	 * 
	 * @param tableName
	 * @param sql
	 * @return
	 */
	public EFDataSet queryForDataSetWithSql(String tableName, String sql) {

		// tableName only labels the result and picks the keys; the SQL itself may read from any
		// table.
		EFDataSet dataSet = new EFDataSet();
		dataSet.setTableName(tableName);
		String[] primarykeys = this.getPrimaryKeys(tableName);
		dataSet.setPrimeKey(primarykeys);
		// No selection arguments are passed, so the SQL must be complete as given.
		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			// 循环放入rowSet中
			EFRowSet efRowSet = new EFRowSet();
			// 循环row
			for (String column : cursor.getColumnNames()) {
				int index = cursor.getColumnIndex(column);
				// Each value is stored by its SQLite storage class: INTEGER through getLong, REAL
				// through getDouble, BLOB as byte[], and NULL as null.
				switch (cursor.getType(index)) {
				case Cursor.FIELD_TYPE_NULL:
					efRowSet.putObject(column, null);
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					efRowSet.putNumber(column, cursor.getLong(index));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					efRowSet.putNumber(column, cursor.getDouble(index));
					break;
				case Cursor.FIELD_TYPE_STRING:
					efRowSet.putString(column, cursor.getString(index));
					break;
				case Cursor.FIELD_TYPE_BLOB:
					efRowSet.putObject(column, cursor.getBlob(index));
					break;
				default:
					efRowSet.putString(column, cursor.getString(index));
					break;
				}
			}
			dataSet.addRowSet(efRowSet);
		}
		// The cursor is closed only after every row has been copied, because the EFRowSets hold
		// values, not the cursor.
		cursor.close();

		return dataSet;

	}

	/**
	 * 执行sql语句 ，参数非必填，而且 绑定参数和sql应该是一一对应的。
	 * 
	 * @param sqls
	 * @param bindArgsList
	 * @return
	 */
	public boolean execSqls(List<String> sqls, List<Object[]> bindArgsList) {
		// Stays false unless every statement ran without a SQLException.
		boolean isSuccess = false;

		// All statements commit together or none do.
		db.beginTransaction();
		try {

			for (int i = 0; i < sqls.size(); i++) {
				String sql = sqls.get(i);

				Object[] bindArgs = null;
				// bindArgsList may be null or shorter than sqls; a statement without a matching
				// entry runs with no arguments.
				if (bindArgsList != null && bindArgsList.size() > i) {
					bindArgs = bindArgsList.get(i);
				}
				if (bindArgs == null)
					db.execSQL(sql);
				else
					db.execSQL(sql, bindArgs);
				// Logged after the statement has run, so the statement that fails is not logged.
				Log.i(TAG, "-------sql:" + sql + "-----------bindArgs:"
						+ Arrays.toString(bindArgs));

			}

			// endTransaction in finally commits only when this was reached; otherwise it rolls
			// back.
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// 结束事务
			db.endTransaction();

		}
		return isSuccess;

	}

	/**
	 * 获取表格定义，返回这个cursor就不关闭了，由调用方关闭
	 * 
	 * @param tableName
	 * @return
	 */
	private Cursor getTableSchema(String tableName) {
		// Gives one row per column, in declaration order; a table with no such name gives no rows.
		StringBuilder sb = new StringBuilder("pragma table_info('");
		sb.append(tableName);
		sb.append("')");

		// 每一行的列为：cid name type notnull dflt_value pk
		return db.rawQuery(sb.toString(), null);
	}

	/**
	 * Key names come back in column order; a table with no declared primary key gives an empty
	 * array, and then update and delete make no statements for its rows.
	 */
	public String[] getPrimaryKeys(String tableName) {
		String primarykeys[];
		Cursor cursor = this.getTableSchema(tableName);
		List<String> primarykeyList = new ArrayList<String>();
		// 循环row,找到所有主键
		while (cursor.moveToNext()) {
			// pk counts 1, 2, ... over the key columns, so a composite key gives each of them.
			if (cursor.getInt(cursor.getColumnIndex("pk")) > 0) {
				primarykeyList.add(cursor.getString(cursor
						.getColumnIndex("name")));
			}
		}
		cursor.close();// 关闭游标，释放资源
		Log.i("", "primarykeys--------" + primarykeyList);
		primarykeys = primarykeyList.toArray(new String[primarykeyList.size()]);

		return primarykeys;
	}

	/**
	 * Columns whose pk is 0, i.e. every column that is not part of the primary key.
	 */
	public String[] getColumnNamesWithoutPrimaryKeys(String tableName) {
		String columnNames[];
		Cursor cursor = this.getTableSchema(tableName);

		List<String> columnNameList = new ArrayList<String>();
		// 循环row,找到所有非主键
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("pk")) == 0) {
				columnNameList.add(cursor.getString(cursor
						.getColumnIndex("name")));
			}
		}
		cursor.close();// 关闭游标，释放资源
		Log.i("", "ColumnNamesWithoutPrimaryKeys--------" + columnNameList);
		columnNames = columnNameList.toArray(new String[columnNameList.size()]);

		return columnNames;
	}

	/**
	 * All column names in declaration order; insert and update build their column lists in this
	 * order.
	 */
	public String[] getColumnNames(String tableName) {
		String columnNames[];
		Cursor cursor = this.getTableSchema(tableName);

		List<String> columnNameList = new ArrayList<String>();
		// 循环row,找到所有列
		while (cursor.moveToNext()) {
			columnNameList.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();// 关闭游标，释放资源
		Log.i("", "ColumnNames--------" + columnNameList);
		columnNames = columnNameList.toArray(new String[columnNameList.size()]);

		return columnNames;
	}

	/**
	 * @return the db
	 */
	public SQLiteDatabase getDB() {
		return db;
	}

	/**
	 * Every other method uses this handle, so this must be the last call on the object.
	 */
	public void closeDB() {
		db.close();
	}

	// 判读数组中是否包含 item
	public boolean arrayContains(Object[] array, Object arrayItem) {

		// Linear equals scan; update uses it to tell key columns from the others.
		for (Object item : array) {
			if (item.equals(arrayItem))
				return true;
		}

		return false;

	}

}
