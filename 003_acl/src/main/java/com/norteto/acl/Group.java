/*
 * Holds a group's id and name plus a privilege map keyed by name that stays unset until
 * setPrivileges runs, as the DAO does after loading the group; asking for a privilege before that
 * throws IllegalStateException.
 */
package com.norteto.acl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Group {

	private final int id;
	private final String name;
	private Map<String, Privilege> privileges;

	public Group(int id, String name) {
		super();
		this.id = id;
		this.name = name;
		this.privileges = null;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean hasPrivilege(String name) {
		return getPrivileges().get(name) != null;
	}

	public void setPrivileges(List<Privilege> privileges) {
		// Replaces any earlier map; a name seen twice keeps the later entry.
		this.privileges = new HashMap<String, Privilege>(privileges.size());
		for (Privilege p : privileges) {
			this.privileges.put(p.getName(), p);
		}
	}

	private Map<String, Privilege> getPrivileges() {
		if (privileges == null)
			throw new IllegalStateException("Privileges not set for group '" + name + "'.");

		return privileges;
	}
}
