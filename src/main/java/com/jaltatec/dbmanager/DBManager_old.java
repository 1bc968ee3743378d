/*
 * Same EFDataSet-to-SQL role as DBManager, but each value is written into the statement text as a
 * literal through sqlLiteral rather than bound, and batches run through a one-argument execSqls.
 * insert, delete and update build one statement per row, with a trailing comma or "and " on each
 * part that is cut off before the statement is assembled. Queries and schema lookups work as in
 * DBManager and share the one writable database opened in the constructor. The class is
 * package-private.
 */
package com.jaltatec.dbmanager;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 说明：sqlite数据库操作类，
 * 主要功能有：
 * 1、根据sql查询数据
 * 2、插入、删除、更新数据
 * 
 * 注：本数据库操作类通过EFDataSet类来操作数据。
 */
class DBManager_old {

	/**
	 * Log tag for the SQL lists printed by insert, delete and update.
	 */
	private static final String TAG="DBManager";
	
	// 构造函数要传入顶层的DBHelper,在DBHelper中获得本地数据库路径与名称
	private SQLiteDatabase db;
	private SQLiteOpenHelper helper;

	
	/**
	 * 构造函数
	 * 
	 * @param helper
	 */
	public DBManager_old(SQLiteOpenHelper helper) {
		// Held together with the database it opened.
		this.helper=helper;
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
		
		// tableName
		String tableName = dataSet.getTableName();
		// 根据数据库表的所有列
		String[] colNames = this.getColumnNames(tableName);

		
		// Every table column is listed for each row, with a null value written as the bare keyword
		// null.
		for (EFRowSet rowSet : rowSets) {
			
			StringBuffer columnNamesBuffer=new StringBuffer();
			StringBuffer columnValuesBuffer=new StringBuffer();
			
			
			for (String colName : colNames) {
				Object value = rowSet.getValue(colName, null);
				columnNamesBuffer=columnNamesBuffer.append(colName).append(",");
				if(value==null){
					
					columnValuesBuffer=columnValuesBuffer.append("null").append(",");
				}else{
					// sqlEscapeString wraps the text in single quotes and doubles any inner
					// quotes. Every non-null value, numbers included, is written as a string
					// literal, so 5 becomes '5'. A byte[] is written as a blob literal such as
					// X'0102'. A null value is written as the keyword null.
					columnValuesBuffer=columnValuesBuffer.append(sqlLiteral(value)).append(",");
				}
				
				 
			}
			//没有要插入的字段就不插入咯，咱就不插
			if(columnNamesBuffer.length()>0&&columnValuesBuffer.length()>0){
			 // For _id=5 and name=null the parts become "_id,name" and "'5',null". SQLite applies
			 // an INTEGER column's affinity when storing, so '5' is kept as 5.
			 String  columnNames=columnNamesBuffer.substring(0,columnNamesBuffer.length()-1);
			 String  columnValues=columnValuesBuffer.substring(0,columnValuesBuffer.length()-1);
			 
			/***
			  * INSERT INTO [库名.][所有者.]表名[(字段1,字段2,...)] VALUES (表达式1,表达式2, ...)
			 */
			 StringBuilder strBuilder=new StringBuilder("INSERT INTO ");
				strBuilder.append(tableName);
				strBuilder.append(" (").append(columnNames).append(") VALUES (")
				.append(columnValues).append(")");
				sqls.add(strBuilder.toString());
				
				
			}

			
		}

		// Logs the full statement list before it runs.
		Log.i(TAG,"insert(EFDataSet dataSet)-------sqls:"+sqls);
		
		return execSqls(sqls);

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
		// tableName
		String tableName = dataSet.getTableName();
		// 一条一条的遍历 ，加更多的操作语句
		for (EFRowSet rowSet : rowSets) {

			StringBuffer stringBuffer=new StringBuffer();

			
			// Each key adds "col=literal and " or "col is null  and ", so the trailing "and " is
			// exactly four characters to cut.
			for (String colName : primarykeys) {
				Object value = rowSet.getValue(colName, null);
				if(value==null){
					stringBuffer=stringBuffer.append(colName).append(" is null ").append(" and ");
				}else{
					stringBuffer=stringBuffer.append(colName).append("=")
							.append(sqlLiteral(value)).append(" and ");
				}

			}
			//删除操作要有东西啊
			if(stringBuffer.length()>0){
				
				// 去掉最后的 "and "
				String whereString=stringBuffer.substring(0, stringBuffer.length()-4);
				
				// _id=3 gives "DELETE FROM user  WHERE _id='3' ". When a column is compared with a
				// text literal, SQLite applies the column's numeric affinity to the literal, so
				// '3' matches an integer 3.
				StringBuilder strBuilder=new StringBuilder("DELETE FROM ");
				strBuilder.append(tableName);
				strBuilder.append("  WHERE ").append(whereString);
				sqls.add(strBuilder.toString());
			}

		}
		Log.i(TAG,"delete(EFDataSet dataSet)-------sqls:"+sqls);
		return execSqls(sqls);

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
		// tableName
		String tableName = dataSet.getTableName();
		// 根据数据库表的所有列
		String[] colNames = this.getColumnNames(tableName);

		// Key columns go to WHERE and every other column to SET, both as literals.
		for (EFRowSet rowSet : rowSets) {
			StringBuffer setStringBuffer=new StringBuffer();
			StringBuffer whereStringBuffer=new StringBuffer();
			
			for (String colName : colNames) {
				Object value = rowSet.getValue(colName, null);
				//判断 当前列是否主键列， 如果是 加在where中
				if(this.arrayContains(primarykeys, colName)){
				
					    if(value==null){
					    	whereStringBuffer=whereStringBuffer.append(colName).append(" is null ").append(" and ");
					    }else{
					    	whereStringBuffer=whereStringBuffer.append(colName).append("=")
									.append(sqlLiteral(value)).append(" and ");
					    }
						
					
				}else{//不是主键的话 加在set中
					
					if(value==null){
						// A null non-key value sets the column to SQL NULL.
						setStringBuffer=setStringBuffer.append(colName).append("=").append("null")
								.append(",");
					}else{
						setStringBuffer=setStringBuffer.append(colName).append("=")
								.append(sqlLiteral(value)).append(",");
					}
					
				}
				

			}
			// With no key or no other column there is nothing to match or set, so no statement is
			// made for that row.
			if(setStringBuffer.length()==0||whereStringBuffer.length()==0){
				continue;
			}
			
			 // Drops the trailing comma; the WHERE part drops its trailing "and " the same way as
			 // in delete.
			 String setString=setStringBuffer.substring(0, setStringBuffer.length()-1) ;
			 // 去掉最后的 "and "
			 String whereString=whereStringBuffer.substring(0, whereStringBuffer.length()-4);
			  
				/***
				  * UPDATE table_name 
				  * SET column_name = new_value 
				  * WHERE {condition}

					例如：
					 update  usertable  SET username='zhangsan' where userId=’001’;

				 */
				 StringBuilder strBuilder=new StringBuilder("UPDATE ");
				 // Columns _id (key) and name give "UPDATE user SET name='a' WHERE _id='3' ".
				 strBuilder.append(tableName);
				 strBuilder.append(" SET ").append(setString);
				 strBuilder.append(" WHERE ").append(whereString);
				 sqls.add(strBuilder.toString());

		}
		Log.i(TAG,"update(EFDataSet dataSet)-------sqls:"+sqls);
		return execSqls(sqls);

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
		String sql=null;
		// A null whereString reads the whole table; any other text follows " where " verbatim.
		if(whereString==null){
			StringBuilder strBuilder=new StringBuilder("SELECT * FROM ");
			strBuilder.append(tableName);
			sql=strBuilder.toString();
		}else{
			StringBuilder strBuilder=new StringBuilder("SELECT * FROM ");
			strBuilder.append(tableName);
			strBuilder.append("  where ").append(whereString);
			sql=strBuilder.toString();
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
	public EFDataSet queryForDataSetWithSql(String tableName,String sql){

		// As in DBManager, tableName only labels the result and selects the key list.
		EFDataSet dataSet = new EFDataSet();
		dataSet.setTableName(tableName);
		String[] primarykeys = this.getPrimaryKeys(tableName);
		dataSet.setPrimeKey(primarykeys);
		Cursor cursor=db.rawQuery(sql, null);
		
		while(cursor.moveToNext()){
			//循环放入rowSet中
			EFRowSet efRowSet=new EFRowSet();
			//循环row
			for (String column : cursor.getColumnNames()) {
				int index=cursor.getColumnIndex(column);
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
		cursor.close();
			
		
		return dataSet;
	}

	/**
	 * 执行sql语句
	 * @param sqls
	 * @return
	 */
	public boolean execSqls(List<String> sqls) {
		// Statements run in list order in one transaction; false means a SQLException rolled all
		// of them back.
		boolean isSuccess=false;
		
		db.beginTransaction();
		try {
			
			for(String  sql:sqls){
				db.execSQL(sql);
			}
			
			db.setTransactionSuccessful();
			isSuccess=true;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {  
            //结束事务  
            db.endTransaction();  
            
        }  
		return isSuccess;
		
	}

	// A byte[] becomes a blob literal such as X'0102'; any other value a quoted string.
	private String sqlLiteral(Object value){
		// Each byte becomes two uppercase hex digits, and Formatter adds 256 to negative values,
		// so byte -1 becomes FF and {1,-1} gives X'01FF'.
		if(value instanceof byte[]){
			StringBuilder hex=new StringBuilder("X'");
			for(byte b:(byte[])value){
				hex.append(String.format("%02X", b));
			}
			return hex.append("'").toString();
		}
		// String.valueOf turns a number into text first, so 2.5 is written as '2.5'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 获取表格定义，返回这个cursor就不关闭了，由调用方关闭
	 * 
	 * @param tableName
	 * @return
	 */
	private Cursor getTableSchema(String tableName){
		// Gives one row per column in declaration order; no rows for a table with no such name.
		StringBuilder sb=new StringBuilder("pragma table_info('");
		sb.append(tableName);
		sb.append("')");
		
		//每一行的列为：cid name type notnull dflt_value pk
		return db.rawQuery(sb.toString(), null);
	}
	/**
	 * Key names in column order; empty when the table declares no primary key, in which case
	 * delete and update produce nothing.
	 */
	public String[] getPrimaryKeys(String tableName){
		String primarykeys[];
		Cursor cursor=this.getTableSchema(tableName);
		List<String> primarykeyList=new ArrayList<String>();
		//循环row,找到所有主键
		while (cursor.moveToNext()) {
			// pk counts 1, 2, ... over the key columns, so a composite key gives each of them.
			if(cursor.getInt(cursor.getColumnIndex("pk"))>0){
				primarykeyList.add(cursor.getString(cursor.getColumnIndex("name")));
			}
		}
		cursor.close();//关闭游标，释放资源
		Log.i("", "primarykeys--------"+ primarykeyList);
		primarykeys=primarykeyList.toArray(new String[primarykeyList.size()]);
		
		return primarykeys;
	}
	/**
	 * Columns whose pk is 0.
	 */
	public String[] getColumnNamesWithoutPrimaryKeys(String tableName){
		String columnNames[];
		Cursor cursor=this.getTableSchema(tableName);
		
		List<String> columnNameList=new ArrayList<String>();
		//循环row,找到所有非主键
		while (cursor.moveToNext()) {
			if(cursor.getInt(cursor.getColumnIndex("pk"))==0){
				columnNameList.add(cursor.getString(cursor.getColumnIndex("name")));
			}
		}
		cursor.close();//关闭游标，释放资源
		Log.i("", "ColumnNamesWithoutPrimaryKeys--------"+ columnNameList);
		columnNames=columnNameList.toArray(new String[columnNameList.size()]);
		
		return columnNames;
	}
	
	/**
	 * All columns in declaration order, which sets the order used by insert and update.
	 */
	public String[] getColumnNames(String tableName){
		String columnNames[];
		Cursor cursor=this.getTableSchema(tableName);
		
		List<String> columnNameList=new ArrayList<String>();
		//循环row,找到所有列
		while (cursor.moveToNext()) {
		  columnNameList.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();//关闭游标，释放资源
		Log.i("", "ColumnNames--------"+ columnNameList);
		columnNames=columnNameList.toArray(new String[columnNameList.size()]);
		
		return columnNames;
	}

	/**
	 * @return the db
	 */
	public SQLiteDatabase getDB() {
		return db;
	}
	/**
	 * Every other method uses this handle, so this must be the last call.
	 */
	public void closeDB(){
		db.close();
	}
	
	//判读数组中是否包含 item 
	public  boolean arrayContains(Object[] array,Object arrayItem) {
	    
        // Linear equals scan over the key list, used by update.
        for (Object item : array) {  
            if (item.equals(arrayItem))  
                return true; 
        }   
        
	    return false;  
	    
	}
	

}
