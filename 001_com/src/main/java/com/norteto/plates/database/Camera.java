/*
 * Immutable camera descriptor; hidden is true only when the flag equals Y exactly, so null,
 * lower-case y or any other value means visible.
 */
package com.norteto.plates.database;

public class Camera {
	private final String description;
	private final byte number;
	private final boolean hidden;

	public Camera(byte number, String description, String hiddenFlag) {
		this.number = number;
		this.description = description;
		this.hidden = "Y".equals(hiddenFlag);
	}
	
	public String getDescription() {
		return description;
	}
	
	public byte getNumber() {
		return number;
	}
	
	public boolean isHidden() {
		return hidden;
	}
}
