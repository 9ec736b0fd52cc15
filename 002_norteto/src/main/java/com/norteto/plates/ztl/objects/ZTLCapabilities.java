/*
 * Visitable holder of one mutable capability flag, hotels, which stays false until setHotels is
 * called.
 */
package com.norteto.plates.ztl.objects;

public class ZTLCapabilities implements ZTLObject {
	private boolean hotels;
	public boolean getHotels() {
		return hotels;
	}
	public void setHotels(boolean hotels) {
		this.hotels = hotels;
	}
	
	@Override
	public Object accept(ZTLObjectVisitor visitor) {
		return visitor.visit(this);
	}

}
