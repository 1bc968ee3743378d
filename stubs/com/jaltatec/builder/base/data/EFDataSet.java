/*
 * Stand-in for EFDataSet of the maker's separate data framework, which can't be had here:
 * a small working data set (table name, primary keys and its own list of rows) with only
 * the members that DBManager, DBManager_old and TestDBActivity call.
 */
package com.jaltatec.builder.base.data;

import java.util.ArrayList;
import java.util.List;

public class EFDataSet {

	private String tableName;
	private String[] primeKey;
	// The data set's own list: rows taken from it and changed stay in it.
	private List<EFRowSet> rowSetArray = new ArrayList<EFRowSet>();

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String[] getPrimeKey() {
		return primeKey;
	}

	public void setPrimeKey(String[] primeKey) {
		this.primeKey = primeKey;
	}

	public List<EFRowSet> getRowSetArray() {
		return rowSetArray;
	}

	public void addRowSet(EFRowSet rowSet) {
		rowSetArray.add(rowSet);
	}
}
