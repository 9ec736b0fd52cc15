package com.norteto.dbutils;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetBuilder<T> {
	/**
	 * Maps the row the cursor is on now; it is called after next() has returned true.
	 */
	public T build(ResultSet rs) throws SQLException;
}
