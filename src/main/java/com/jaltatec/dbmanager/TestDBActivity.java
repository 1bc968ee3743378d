/*
 * On launch, runs DBManager against the "user" table: it reads the schema lists, loads every row,
 * edits the first row and updates all of them, then inserts each row again under new _id values,
 * and finally deletes by _id. Results are not checked; only the log shows what happened.
 */
package com.jaltatec.dbmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;

import java.util.List;

public class TestDBActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_db);
		DBHelper helper=new DBHelper(this);
		DBManager dbManager=new DBManager(helper);
		String tableName="user";
		// These three results are discarded; the calls exist only for the schema lines they log.
		dbManager.getColumnNames(tableName);
		dbManager.getPrimaryKeys(tableName);
		dbManager.getColumnNamesWithoutPrimaryKeys(tableName);
		
		//查询和更新的测试
		EFDataSet dataSet=dbManager.queryForDataSet(tableName, null);
		List<EFRowSet> rowSets=dataSet.getRowSetArray();
		// Assumes the table has at least one row; an empty table makes get(0) throw.
		EFRowSet rowSet=rowSets.get(0);
		rowSet.putString("nickname", "江疏影");
		rowSet.putString("name", null);
		// The whole data set is written back, so every row's columns are set, not only the edited
		// ones.
		dbManager.update(dataSet);
		
		//插入的测试，换一个_id
		for(int i=0,length=rowSets.size();i<length;i++){
			rowSet=rowSets.get(i);
			// Rows get _id 21, 22, and so on; insert then copies them, including the edited
			// nickname and the null name.
			rowSet.putNumber("_id", i+21);
		}
		dbManager.insert(dataSet);
		
		//删除
		for(int i=0,length=rowSets.size();i<length;i++){
			rowSet=rowSets.get(i);
			// Delete then targets _id 1 to n, whatever rows those are.
			rowSet.putNumber("_id", i+1);
		}
		dbManager.delete(dataSet);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.test_db, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
