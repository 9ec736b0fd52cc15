/*
 * Immutable machine description whose camera list is attached later. cameras stays null until
 * setCameras, and hasCameras tests only for null, so an empty list still counts as having cameras.
 */
package com.norteto.plates.database;

import java.util.List;

public class Machine {
	private final String description;
	private final long id;
	private final String hostname;
	private final int port;
	private List<Camera> cameras; 

	/**
	 * Placeholder with id -1, empty strings and port -1.
	 */
	public Machine() {
		this(-1L, "", "", -1);
	}
	
	public Machine(long id, String description, String hostname, int port) {
		this.id = id;
		this.description = description;
		this.hostname = hostname;
		this.port = port;
		this.cameras = null;
	}

	public List<Camera> getCameras() {
		return cameras;
	}

	public String getDescription() {
		return description;
	}

	public String getHostname() {
		return hostname;
	}

	public long getId() {
		return id;
	}

	public int getPort() {
		return port;
	}
	
	public boolean hasCameras() {
		return cameras != null;
	}
	
	public void setCameras(List<Camera> cameras) {
		this.cameras = cameras;
	}
}
