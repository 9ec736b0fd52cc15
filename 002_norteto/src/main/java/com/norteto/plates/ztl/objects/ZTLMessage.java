package com.norteto.plates.ztl.objects;

/**
 * A message for the user: type "info" or "error" and its text.
 */
public abstract class ZTLMessage implements ZTLObject {
    private final String type;
    private final String description;

    protected ZTLMessage(String type, String description) {
        this.type = type;
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

}
