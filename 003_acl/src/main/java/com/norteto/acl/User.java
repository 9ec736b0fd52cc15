/*
 * Carries a user's account fields as loaded from the database, plus a group and password-expiry
 * state that setters fill in afterwards. Until setGroup runs, getGroup, getGroupName and
 * hasPrivilege throw IllegalStateException. Until their setters run, expiry stays at 0 and reads
 * as not expired.
 */
package com.norteto.acl;

public class User {

	private final String username;
	private final String password;
	private final boolean active;
	private Group group;
	/**
	 * Milliseconds of the last password change; the DAO adds the expiry period to it.
	 */
	private final long passwordUpdate;
	private long passwordExpire;
	private boolean passwordExpired;
	private String firstname;
	private String lastname;
	private String code;

	public User(String username, String password, String firstname, String lastname, String code, boolean active,
			long passwordUpdate) {
		this.username = username;
		this.password = password;
		this.firstname = firstname;
		this.lastname = lastname;
		this.code = code;
		this.group = null;
		this.active = active;
		this.passwordUpdate = passwordUpdate;
		this.passwordExpire = 0L;
		this.passwordExpired = false;
	}

	public User(User user) {
		this(user.getUsername(), user.getPassword(), user.getFirstname(), user.getLastname(), user.getCode(),
				user.isActive(), user.getPasswordUpdate());

		// Guarded because getGroup throws when no group is set; the same Group object is shared
		// with the source, not copied.
		if (user.hasGroup())
			setGroup(user.getGroup());
		setPasswordExpire(user.getPasswordExpire());
		setPasswordExpired(user.isPasswordExpired());
	}

	public String getCode() {
		return code;
	}

	public String getFirstname() {
		return firstname;
	}

	public Group getGroup() {
		if (group == null)
			throw new IllegalStateException("Group not set for user '" + username + "'.");
		return group;
	}

	public String getGroupName() {
		return getGroup().getName();
	}

	public String getLastname() {
		return lastname;
	}

	public String getPassword() {
		return password;
	}

	public long getPasswordExpire() {
		return passwordExpire;
	}

	public long getPasswordUpdate() {
		return passwordUpdate;
	}

	public String getUsername() {
		return username;
	}

	public boolean hasGroup() {
		return group != null;
	}

	/**
	 * Throws IllegalStateException if no group is set, or if the group's privileges were never
	 * loaded.
	 */
	public boolean hasPrivilege(String name) {
		return getGroup().hasPrivilege(name);
	}

	public boolean isActive() {
		return active;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setPasswordExpire(long passwordExpire) {
		this.passwordExpire = passwordExpire;
	}

	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	@Override
	public String toString() {
		return getUsername();
	}
}
