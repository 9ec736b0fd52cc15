package com.norteto.acl.database;

import com.norteto.acl.Group;
import com.norteto.dbutils.ResultSetBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GroupBuilder implements ResultSetBuilder<Group> {

	static final GroupBuilder INSTANCE = new GroupBuilder();

	@Override
	public Group build(ResultSet rs) throws SQLException {
		return new Group(rs.getInt("id"), rs.getString("name"));
	}
}
