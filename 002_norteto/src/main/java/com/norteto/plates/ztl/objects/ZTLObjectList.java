/*
 * Visitable list mixing any ZTLObjects, visited as a whole through its own overload.
 */
package com.norteto.plates.ztl.objects;

import java.util.ArrayList;

public final class ZTLObjectList extends ArrayList<ZTLObject> implements ZTLObject {
    private static final long serialVersionUID = 1L;

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

}
