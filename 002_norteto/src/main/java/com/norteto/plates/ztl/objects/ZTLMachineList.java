/*
 * Mutable ArrayList of machines that the visitor receives as one object through its ZTLMachineList
 * overload.
 */
package com.norteto.plates.ztl.objects;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class ZTLMachineList extends ArrayList<ZTLMachine> implements ZTLObject {
    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

}
