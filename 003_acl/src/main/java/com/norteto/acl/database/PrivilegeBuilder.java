package com.norteto.acl.database;

import com.norteto.acl.Privilege;
import com.norteto.dbutils.ResultSetBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PrivilegeBuilder implements ResultSetBuilder<Privilege> {

	static final PrivilegeBuilder INSTANCE = new PrivilegeBuilder();

	@Override
	public Privilege build(ResultSet rs) throws SQLException {
		return new Privilege(rs.getInt("id"), rs.getString("name"));
	}
}
