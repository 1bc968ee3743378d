/*
 * Stand-in for EFRowSet of the maker's separate data framework, which can't be had here:
 * one row, column to value, with only the members that DBManager, DBManager_old and
 * TestDBActivity call. A value put as null stays in the row as null.
 */
package com.jaltatec.builder.base.data;

import java.util.HashMap;
import java.util.Map;

public class EFRowSet {

	private Map<String, Object> values = new HashMap<String, Object>();

	// defaultValue is given back only when the row has no such column.
	public Object getValue(String key, Object defaultValue) {
		return values.containsKey(key) ? values.get(key) : defaultValue;
	}

	public void putObject(String key, Object value) {
		values.put(key, value);
	}

	public void putNumber(String key, Number value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}
}
