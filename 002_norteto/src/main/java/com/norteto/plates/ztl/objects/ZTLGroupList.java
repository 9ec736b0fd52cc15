/*
 * Visitable list built by wrapping each given Group in a new ZTLGroup in the same order; an empty
 * input gives an empty list.
 */
package com.norteto.plates.ztl.objects;

import com.norteto.acl.Group;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class ZTLGroupList extends ArrayList<ZTLGroup> implements ZTLObject {
    public ZTLGroupList(List<Group> groups) {
        for (Group grp : groups) {
            add(new ZTLGroup(grp));
        }
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

}
