package com.norteto.acl.database;

import com.norteto.acl.User;
import com.norteto.dbutils.ResultSetBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserBuilder implements ResultSetBuilder<User> {

	static final UserBuilder INSTANCE = new UserBuilder();

	@Override
	public User build(ResultSet rs) throws SQLException {
		String username		= rs.getString("username");
		String password		= rs.getString("password");
		String firstname	= rs.getString("firstname");
		String lastname		= rs.getString("lastname");
		String code			= rs.getString("code");
		boolean active		= "Y".equals(rs.getString("active_flag"));
		// getLong gives 0 for a NULL pw_update: a password never changed.
		long pwUpdate		= rs.getLong("pw_update");
		return new User(username, password, firstname, lastname, code, active, pwUpdate);
	}
}
