/*
 * Immutable record of one event: a timestamp, three flags for authorized, validated and fined, and
 * the veicleId it concerns. Each field is set once in the constructor and read through a getter;
 * unlike the other types here it is not a ZTLObject and has no accept.
 */
package com.norteto.plates.ztl.objects;

public class StatEvent {
    private final long tstamp;
    private final boolean authorized;
    private final boolean validated;
    private final boolean fined;
    private final String veicleId;

    public StatEvent(long tstamp, 
                        boolean authorized, 
                        boolean validated, 
                        boolean fined, 
                        String veicleId) {
        this.tstamp = tstamp;
        this.authorized = authorized;
        this.validated = validated;
        this.fined = fined;
        this.veicleId = veicleId;
    }

    public long getTstamp() {
        return tstamp;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isValidated() {
        return validated;
    }

    public boolean isFined() {
        return fined;
    }

    public String getVeicleId() {
        return veicleId;
    }

}
