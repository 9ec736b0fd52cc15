/*
 * Manages users and groups and checks logins against a relational store, passing every query to
 * one AclDAO built from the given DataSource and password expiry period. Adding, updating and
 * password changes first check whether the username exists and resolve group names to ids, so bad
 * input fails with IllegalArgumentException before any write. Writes return the user as reloaded
 * from the database.
 */
package com.norteto.acl;

import com.google.common.base.Charsets;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.norteto.acl.database.AclDAO;

import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Acl {
	private final static Log log = LogFactory.getLog(Acl.class);

	private final static HashFunction MD5 = Hashing.md5();

	private final AclDAO dbLayer;

	public Acl(DataSource datasource) {
		// Zero days turns expiry off, so every loaded password reads as not expired.
		this(datasource, 0);
	}

	public Acl(DataSource datasource, int pwdExpireDays) {
		this.dbLayer = new AclDAO(datasource, pwdExpireDays);
	}

	public void ___usersWontDie() throws SQLException {
		dbLayer.___usersWontDie();
	}

	public User addUser(String username, String password, String firstname, String lastname, String code,
			boolean active, String group) throws SQLException {

		// The duplicate check runs before the group lookup; an unknown or inactive group then
		// makes getGroupId throw before anything is inserted.
		if (dbLayer.userExists(username))
			throw new IllegalArgumentException("L'utente '" + username + "' e' gia' esistente.");

		int groupId = dbLayer.getGroupId(group);
		return dbLayer.insertUser(username, password, firstname, lastname, code, active, groupId);
	}

	public List<Group> getGroups() throws SQLException {
		return dbLayer.getFilledGroups();
	}

	public User getUser(String username) throws SQLException {
		return dbLayer.getFilledUser(username);
	}

	public List<User> getUsers() throws SQLException {
		return dbLayer.getFilledUsers();
	}

	/**
	 * Checks run in the order existence, password, active flag, so an inactive user with a wrong
	 * password gets the password error.
	 */
	public User login(String username, String password, String salt) throws AuthenticationException, SQLException {

		// Autentica utente
		User usr = dbLayer.getFilledUser(username);
		if (usr == null)
			throw new AuthenticationException("Utente inesistente.");

		// The caller sends a hash rather than the plain password: the lowercase hex MD5 of the
		// UTF-8 bytes of stored password + salt.
		String pwd = hashWithSalt(usr.getPassword(), salt);
		if (!password.equals(pwd))
			throw new AuthenticationException("Password non valida.");

		if (!usr.isActive())
			throw new AuthenticationException("Utente non attivo.");

		return usr;
	}

	public User removeUser(String username) throws SQLException {
		// Loaded before deleting so it can be returned; an unknown username gives null and the
		// delete matches no rows.
		User ret = getUser(username);
		dbLayer.deleteUser(username);
		return ret;
	}

	public User updatePassword(String username, String oldPassword, String newPassword) throws SQLException {

		if (!dbLayer.userExists(username))
			throw new IllegalArgumentException("Utente inesistente: " + username + ".");

		// Verifico la vecchia password
		String old = getUser(username).getPassword();
		// Compared exactly as stored, with no hashing.
		if (!oldPassword.equals(old))
			throw new IllegalArgumentException("Vecchia password non valida.");

		return dbLayer.updateUserPassword(username, newPassword);
	}

	/**
	 * Skips the old-password check; the database still stamps the update time.
	 */
	public User updatePassword(String username, String password) throws SQLException {

		if (!dbLayer.userExists(username))
			throw new IllegalArgumentException("Utente inesistente: " + username + ".");

		return dbLayer.updateUserPassword(username, password);
	}

	public User updateUser(String username, String firstname, String lastname, String code, boolean active,
			String group) throws SQLException {

		if (!dbLayer.userExists(username))
			throw new IllegalArgumentException("Utente inesistente: " + username + ".");

		int groupId = dbLayer.getGroupId(group);
		return dbLayer.updateUser(username, firstname, lastname, code, active, groupId);
	}

	private String hashWithSalt(String data, String salt) {
		return MD5.hashString(data + salt, Charsets.UTF_8).toString();
	}
}
