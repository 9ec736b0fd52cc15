/*
 * Mutable details for one plate id: producer, model, color and a reference string. The constructor
 * takes them in the order plateId, producer, model, color, ref, which differs from field order, so
 * positional arguments must follow it.
 */
package com.norteto.plates.database;

public class PlateDetail {
	private String color;
	private String model;
	private String producer;
	private String ref;
	private int plateId;
	
	public PlateDetail(int plateId, String producer, String model, String color, String ref) {
		super();
		this.plateId = plateId;
		this.producer = producer;
		this.model = model;
		this.color = color;
		this.ref = ref;
	}

	public String getColor() {
		return color;
	}

	public String getModel() {
		return model;
	}

	public int getPlateId() {
		return plateId;
	}

	public String getProducer() {
		return producer;
	}

	public String getRef() {
		return ref;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPlateId(int plateId) {
		this.plateId = plateId;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}
	
}
