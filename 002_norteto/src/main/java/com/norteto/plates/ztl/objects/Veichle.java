/*
 * Immutable visitable value pairing an id with a description; the constructor takes the id first
 * and the description second, so argument order matters to callers.
 */
package com.norteto.plates.ztl.objects;

public class Veichle implements ZTLObject {
    private final String description;
    private final String id;

    public Veichle(String id, String description) {
        this.id = id;
        this.description = description;
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

}
