/*
 * Immutable license record of id, model, serial, signature and channel. channel is a boxed Short,
 * so code reading it must allow null, even though LicenseBuilder always supplies a value.
 */
package com.norteto.plates.database;

public class License {

	private final long id;
	private final String model;
	private final String serial;
	private final String signature;
	private final Short channel;

	public License(long id, String model, String serial, String signature, Short channel) {
		super();
		this.id = id;
		this.model = model;
		this.serial = serial;
		this.signature = signature;
		this.channel = channel;
	}

	public long getId() {
		return id;
	}

	public String getSerial() {
		return serial;
	}

	public String getSignature() {
		return signature;
	}

	public Short getChannel() {
		return channel;
	}
	
	public String getModel() {
		return model;
	}
}
