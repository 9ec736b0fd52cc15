/*
 * Visitable copy of an acl Group, built from its id and name through the superclass constructor.
 */
package com.norteto.plates.ztl.objects;

import com.norteto.acl.Group;

public class ZTLGroup extends Group implements ZTLObject {
    public ZTLGroup(Group group) {
        super(group.getId(), group.getName());
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

}
