package com.norteto.dbutils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.dbutils.ResultSetHandler;

public class ListHandler {

	/**
	 * Builds one element per row in result-set order; an empty result gives an empty list, never
	 * null.
	 */
	public static <T> ResultSetHandler<List<T>> create(ResultSetBuilder<T> builder) {
		return new ResultSetHandler<List<T>>() {
			
			@Override
			public List<T> handle(ResultSet rs) throws SQLException {
				List<T> ret = new LinkedList<T>();
				
				while (rs.next()) {
					// The builder must read only the current row and must not advance the cursor.
					ret.add(builder.build(rs));
				}
				
				return ret;
			}
		};
	}

	public static <T> ResultSetHandler<List<T>> linkedList(ResultSetBuilder<T> builder) {
		return create(builder);
	}

	/**
	 * Same rows as create, in an ArrayList for callers that index into the result.
	 */
	public static <T> ResultSetHandler<List<T>> arrayList(ResultSetBuilder<T> builder) {
		final ResultSetHandler<List<T>> linked = create(builder);
		return new ResultSetHandler<List<T>>() {

			@Override
			public List<T> handle(ResultSet rs) throws SQLException {
				return new ArrayList<T>(linked.handle(rs));
			}
		};
	}

	private ListHandler() {

	}
}
