/*
 * Runs the SQL for users, groups and privileges through a dbutils QueryRunner and turns rows into
 * objects with builder handlers. The "filled" methods load users or groups first, then query again
 * to attach each user's active group and each group's privileges, so a list of n users takes up to
 * 1 + 2n queries. Every user read also derives password expiry from pw_update and the configured
 * days. Groups count only when active_flag is 'Y'; users are found whatever their flag.
 */
package com.norteto.acl.database;

import com.norteto.acl.Group;
import com.norteto.acl.Privilege;
import com.norteto.acl.User;
import com.norteto.dbutils.ListHandler;
import com.norteto.dbutils.ObjectHandler;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AclDAO {

	private final static Log log = LogFactory.getLog(AclDAO.class);

	protected final QueryRunner queryRunner;
	private int pwdExpireDays;

	public AclDAO(DataSource datasource, int pwdExpireDays) {
		this.queryRunner = new QueryRunner(datasource);
		this.pwdExpireDays = pwdExpireDays;
	}

	public void ___usersWontDie() throws SQLException {
		// Writes one constant into every user's pw_update; expiry on later reads is derived from
		// that stored value.
		String query = "UPDATE `user` SET pw_update=4611686018427387903";
		queryRunner.update(query);
	}

	public void deleteUser(String username) throws SQLException {

		String query = "DELETE FROM `user` WHERE username = ?;";
		log.debug(query);
		queryRunner.update(query, username);
	}

	public List<Group> getFilledGroups() throws SQLException {
		List<Group> ret = getGroups();
		for (Group grp : ret) {
			List<Privilege> privs = getPrivileges(grp.getId());
			grp.setPrivileges(privs);
		}
		return ret;
	}

	public User getFilledUser(String username) throws SQLException {
		User ret = getUser(username);
		if (ret != null) {
			// May be null, for example when the user's group is inactive; it is set anyway, so a
			// later getGroup on this user throws.
			Group grp = getFilledGroup(username);
			ret.setGroup(grp);
		}
		return ret;
	}

	public List<User> getFilledUsers() throws SQLException {
		List<User> ret = getUsers();
		// One group query per user, plus one privilege query when a group is found.
		for (User usr : ret) {
			Group grp = getFilledGroup(usr.getUsername());
			usr.setGroup(grp);
		}
		return ret;
	}

	public int getGroupId(String name) throws SQLException {

		String query = "SELECT id FROM `group` WHERE name=? AND active_flag='Y';";
		log.debug(query);

		// ScalarHandler gives null when no active group has this name; otherwise the id is cast
		// from Long.
		Object obj = queryRunner.query(query, new ScalarHandler(), name);
		if (obj == null)
			throw new IllegalArgumentException("Gruppo inesistente: " + name + ".");

		return ((Long) obj).intValue();
	}

	public List<Group> getGroups() throws SQLException {
		String query = "SELECT id, name FROM `group` WHERE active_flag='Y';";
		log.debug(query);

		return queryRunner.query(query, ListHandler.create(GroupBuilder.INSTANCE));
	}

	public boolean groupExists(String name) throws SQLException {

		String query = "SELECT COUNT(*) FROM `group` WHERE name=? AND active_flag='Y';";
		log.debug(query);

		return checkExists(query, name);
	}

	public User insertUser(String username, String password, String firstname, String lastname, String code,
			boolean active, int groupId) throws SQLException {

		// Booleans are stored as 'Y' or 'N', the same flag the group queries filter on.
		String activeFlag = active ? "Y" : "N";
		String query = "INSERT INTO `user`(username, password, firstname, lastname, code, active_flag, group_id) "
				+ "VALUES(?, ?, ?, ?, ?, ?, " + String.valueOf(groupId) + ");";
		log.debug(query);

		queryRunner.update(query, username, password, firstname, lastname, code, activeFlag);
		// Reloads the row so the result carries its group, privileges and expiry state.
		return getFilledUser(username);
	}

	public User updateUser(String username, String firstname, String lastname, String code, boolean active, int groupId)
			throws SQLException {

		String activeFlag = active ? "Y" : "N";
		String query = "UPDATE `user` SET active_flag=?, group_id=" + String.valueOf(groupId)
				+ ", firstname=?, lastname=?, code=? "
				+ "WHERE username=?;";
		log.debug(query);

		queryRunner.update(query, activeFlag, firstname, lastname, code, username);
		return getFilledUser(username);
	}

	public User updateUserPassword(String username, String password) throws SQLException {

		// UNIX_TIMESTAMP() is in seconds; multiplying by 1000 matches the millisecond clock in
		// setPasswordExpired.
		String query = "UPDATE `user` SET password=?, pw_update=(UNIX_TIMESTAMP() * 1000) "
				+ "WHERE username=?;";
		log.debug(query);

		queryRunner.update(query, password, username);
		return getFilledUser(username);

	}

	public boolean userExists(String username) throws SQLException {

		String query = "SELECT COUNT(*) FROM `user` " + "WHERE username=?;";
		log.debug(query);

		return checkExists(query, username);
	}

	// private
	private static void setPasswordExpired(User usr, int days) {
		long now = new Date().getTime();
		long updated = usr.getPasswordUpdate();

		// days <= 0 turns expiry off (expire 0, never expired). A pw_update of 0 or less counts as
		// expired as of now. Otherwise expiry is the update time plus the period: with 90 days and
		// updated 1,000,000, expire is 1,000,000 + 7,776,000,000 = 7,777,000,000 ms.
		if (days > 0) {
			if (updated > 0) {
				// Done in long arithmetic; in int, days * 86,400,000 would overflow from 25 days
				// on (2,160,000,000 > 2,147,483,647).
				long expired = updated + ((long) days) * 24l * 60l * 60l * 1000l;
				usr.setPasswordExpire(expired);
				usr.setPasswordExpired(now > expired);
			} else {
				usr.setPasswordExpire(now);
				usr.setPasswordExpired(true);
			}
		} else {
			usr.setPasswordExpire(0l);
			usr.setPasswordExpired(false);
		}
	}

	private boolean checkExists(String query, Object... params) throws SQLException {

		// COUNT(*) returns one row; any count above zero means the row exists.
		final long count = ((Long) queryRunner.query(query, new ScalarHandler(), params)).longValue();
		return count > 0l;
	}

	private Group getFilledGroup(String username) throws SQLException {
		Group ret = getGroup(username);
		if (ret != null) {
			List<Privilege> privs = getPrivileges(ret.getId());
			ret.setPrivileges(privs);
		}
		return ret;
	}

	private Group getGroup(String username) throws SQLException {

		// The join keeps only active groups, so a user in an inactive group gives no row.
		String query = "SELECT g.id, g.name "
				+ "FROM `user` u JOIN `group` g ON u.group_id = g.id " + "WHERE u.username = ?"
				+ " AND g.active_flag='Y';";
		log.debug(query);

		ResultSetHandler<Group> rshnd = ObjectHandler.create(GroupBuilder.INSTANCE);
		return queryRunner.query(query, rshnd, username);
	}

	private List<Privilege> getPrivileges(int id) throws SQLException {
		// Gets every privilege linked to the group through group_privilege.
		String query = "SELECT p.id, p.name " + "FROM group_privilege gp " + "JOIN `privilege` p "
				+ "ON gp.privilege_id = p.id " + "WHERE gp.group_id = " + String.valueOf(id) + ";";
		log.debug(query);

		ResultSetHandler<List<Privilege>> rsh = ListHandler.create(PrivilegeBuilder.INSTANCE);
		return queryRunner.query(query, rsh);
	}

	private User getUser(String username) throws SQLException {

		String query = "SELECT username, password, firstname, lastname, code, active_flag, pw_update " + "FROM `user` "
				+ "WHERE username = ?;";
		log.debug(query);

		ResultSetHandler<User> rshnd = ObjectHandler.create(UserBuilder.INSTANCE);
		User ret = queryRunner.query(query, rshnd, username);
		// Expiry is worked out again on each load against the current clock, using the days passed
		// to the constructor.
		if (ret != null)
			setPasswordExpired(ret, pwdExpireDays);

		return ret;
	}

	private List<User> getUsers() throws SQLException {
		String query = "SELECT username, password, firstname, lastname, code, active_flag, pw_update FROM `user`;";
		log.debug(query);

		List<User> ret = queryRunner.query(query, ListHandler.create(UserBuilder.INSTANCE));
		for (User usr : ret) {
			setPasswordExpired(usr, pwdExpireDays);
		}
		return ret;
	}
}
