/*
 * A string map that the serializer writes as a properties element, with one child per entry.
 */
package com.norteto.plates.ztl.objects;

import java.util.HashMap;

public class ZTLProperties extends HashMap<String, String> implements ZTLObject {

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }
}
