package com.norteto.acl;

public class Privilege {

	private final int id;
	private final String name;

	public Privilege(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
