/*
 * Camera of a machine: a number, code, description and position type, plus a last-grab timestamp
 * that only moves forward. The shorter constructors delegate to the full one with lastGrab -1 and
 * autoGrabFlag "N", and the three-argument one also fixes typePos to "I".
 */
package com.norteto.plates.ztl.objects;

public class ZTLCamera implements ZTLObject {
    private final String description;
    private byte number;
    private long lastGrab;
    private String autoGrabFlag;
    private String code;
    private String typePos;

    private boolean flagEnv = false;

    public ZTLCamera(byte number, String code, String description) {
        this(number, code, description, -1, "N", "I");
    }

    public ZTLCamera(byte number, String code, String description, String typePos) {
        this(number, code, description, -1, "N", typePos);
    }

    public ZTLCamera(byte number, String code, String description, long lastGrab, String autoGrabFlag, String typePos) {
        this.number = number;
        this.code = code;
        this.description = description;
        this.lastGrab = lastGrab;

        this.autoGrabFlag = autoGrabFlag;
        this.typePos = typePos;
    }

    /**
     * Leaves number at 0, lastGrab at 0 and code, autoGrabFlag and typePos null as Java defaults;
     * only this constructor can set flagEnv to true.
     */
    public ZTLCamera(String description, boolean env) {
        this.description = description;
        this.flagEnv = env;
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

    public String getAutoGrabFlag() {
		return autoGrabFlag;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
        return description;
    }

    public long getLastGrab() {
        return lastGrab;
    }

    public byte getNumber() {
        return number;
    }

    public String getTypePos() {
        return typePos;
    }

    /**
	 * @return the flagEnv
	 */
    public boolean getFlagEnv() {
	    return flagEnv;
    }

    /**
     * Keeps the larger of the stored and given timestamp, so out-of-order calls never move it
     * back: from -1, grabbed(500) then grabbed(300) leaves 500.
     */
    public void grabbed(long tstamp) {
        lastGrab = Math.max(lastGrab, tstamp);
    }

}
