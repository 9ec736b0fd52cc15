/*
 * Holds one authorization row: a plate id allowed on a machine and camera between two timestamps,
 * with matches telling whether a timestamp falls in that window.
 */
package com.norteto.plates.database;

public class Authorization {

	private int cameraNumber;
	private int id;
	private int plateId;
	private long dateFrom;
	private long dateTo;
	private long machineId;
	
	/**
	 * Delegates with id -1, the value an authorization carries until setId assigns one.
	 */
	public Authorization(int plateId, long machineId, int cameraNumber, long dateFrom,
			long dateTo) {
		this(-1, plateId, machineId, cameraNumber, dateFrom, dateTo);
	}
	
	public Authorization(int id, int plateId, long machineId, int cameraNumber, long dateFrom, long dateTo) {
		super();
		this.id = id;
		this.plateId = plateId;
		this.machineId = machineId;
		this.cameraNumber = cameraNumber;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
	}
	
	public int getCameraNumber() {
		return cameraNumber;
	}
	public long getDateFrom() {
		return dateFrom;
	}
	public long getDateTo() {
		return dateTo;
	}
	public int getId() {
		return id;
	}
	public long getMachineId() {
		return machineId;
	}
	public int getPlateId() {
		return plateId;
	}

	/**
	 * dateTo of 0 means no end; an authorization that has not started yet does not match.
	 */
	public boolean matches(long tstamp) {
		// The window is half-open: with dateFrom 100 and dateTo 200, 100 and 199 match but 200
		// does not; with dateTo 0, any tstamp from 100 on matches.
		return dateFrom <= tstamp && (dateTo == 0L || dateTo > tstamp);
	}
	
	public void setCameraNumber(int cameraNumber) {
		this.cameraNumber = cameraNumber;
	}
	
	public void setDateFrom(long dateFrom) {
		this.dateFrom = dateFrom;
	}
	
	public void setDateTo(long dateTo) {
		this.dateTo = dateTo;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setMachineId(long machineId) {
		this.machineId = machineId;
	}
	
	public void setPlateId(int plateId) {
		this.plateId = plateId;
	}
	
}
