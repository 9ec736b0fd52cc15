/*
 * Mutable record of one plate reading: when it was taken and by which machine and camera, the
 * number read, the validated number and plate id, and three text flags. getLinkPrefix derives a
 * string key from the timestamp and the number read.
 */
package com.norteto.plates.database;

public class HistoryEvent {
	private String authorizationFlag;
	private String confidenceFlag;
	private String numberRead;
	private String numberValidated;
	private String validationFlag;
	private byte cameraNumber;
	private int id;
	private int plateId;
	private long machineId;
	private long tstamp;
	
	/**
	 * Argument order differs from field order: machineId comes after numberValidated and the three
	 * flags close the list, so positional callers must match this order.
	 */
	public HistoryEvent(int id, long tstamp, String numberRead, int plateId, String numberValidated, long machineId,
			byte cameraNumber, String authorizationFlag, String validationFlag, String confidenceFlag) {
		super();
		this.id = id;
		this.tstamp = tstamp;
		this.numberRead = numberRead;
		this.plateId = plateId;
		this.machineId = machineId;
		this.numberValidated = numberValidated;
		this.cameraNumber = cameraNumber;
		this.authorizationFlag = authorizationFlag;
		this.validationFlag = validationFlag;
		this.confidenceFlag = confidenceFlag;
	}

	public String getAuthorizationFlag() {
		return authorizationFlag;
	}

	public byte getCameraNumber() {
		return cameraNumber;
	}

	public String getConfidenceFlag() {
		return confidenceFlag;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns a link prefix for the current event
	 * 
	 * @return the event timestamp plus number read, separated by a dash
	 */
	public String getLinkPrefix() {
		// E.g. tstamp 12345 and number read AB123CD give 12345-AB123CD; a null number read gives
		// the text null after the dash.
		return String.valueOf(getTstamp()) + "-" + getNumberRead(); 
	}
	
	public long getMachineId() {
		return machineId;
	}

	public String getNumberRead() {
		return numberRead;
	}

	public String getNumberValidated() {
		return numberValidated;
	}

	public int getPlateId() {
		return plateId;
	}

	public long getTstamp() {
		return tstamp;
	}

	public String getValidationFlag() {
		return validationFlag;
	}

	public void setAuthorizationFlag(String authorizationFlag) {
		this.authorizationFlag = authorizationFlag;
	}

	public void setCameraNumber(byte cameraNumber) {
		this.cameraNumber = cameraNumber;
	}

	public void setConfidenceFlag(String confidenceFlag) {
		this.confidenceFlag = confidenceFlag;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMachineId(long machineId) {
		this.machineId = machineId;
	}

	public void setNumberRead(String numberRead) {
		this.numberRead = numberRead;
	}

	public void setNumberValidated(String numberValidated) {
		this.numberValidated = numberValidated;
	}

	public void setPlateId(int plateId) {
		this.plateId = plateId;
	}

	public void setTstamp(long tstamp) {
		this.tstamp = tstamp;
	}

	public void setValidationFlag(String validationFlag) {
		this.validationFlag = validationFlag;
	}

	@Override
	public String toString() {
		// Shows only the id, e.g. evt #42, so two events with the same id print alike.
		return "evt #" + id;
	}
}
