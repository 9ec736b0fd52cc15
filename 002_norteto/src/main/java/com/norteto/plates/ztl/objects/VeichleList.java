/*
 * Mutable ArrayList of Veichle values that the visitor receives as one object through its
 * VeichleList overload.
 */
package com.norteto.plates.ztl.objects;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class VeichleList extends ArrayList<Veichle> implements ZTLObject {
    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

}
