package com.norteto.dbutils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

public class ObjectHandler {

	public static <T> ResultSetHandler<T> create(ResultSetBuilder<T> builder) {
		return new ResultSetHandler<T>() {
			
			@Override
			public T handle(ResultSet rs) throws SQLException {
				T ret;

				// Only the first row is read; any further rows are ignored, and no row yields
				// null.
				if (rs.next()) {
					ret = builder.build(rs);
				} else {
					ret = null;
				}
				
				return ret;
			}
		};
	}

	private ObjectHandler() {

	}
}
