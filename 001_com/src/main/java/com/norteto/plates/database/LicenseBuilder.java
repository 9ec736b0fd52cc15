/*
 * Turns one license row into a License, reading columns by the names SELECT_QUERY lists.
 */
package com.norteto.plates.database;

import com.norteto.dbutils.ResultSetBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LicenseBuilder implements ResultSetBuilder<License> {
	
	static final LicenseBuilder INSTANCE = new LicenseBuilder();
	
	/**
	 * The trailing space lets a clause be appended directly.
	 */
	public static final String SELECT_QUERY =
			"SELECT id, model, serial, signature, channel FROM license ";

	@Override
	public License build(ResultSet rs) throws SQLException {
		long id				= rs.getLong("id");
		String model		= rs.getString("model");
		String serial		= rs.getString("serial");
		String signature	= rs.getString("signature");
		// getShort returns 0 for SQL NULL, so a missing channel becomes 0, not null.
		short channel		= rs.getShort("channel");
		return new License(id, model, serial, signature, channel);
	}

}
