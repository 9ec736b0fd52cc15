/*
 * Holds permissions as a visitable ArrayList. Because the constructor is private, wrap is the way
 * to build one: it copies the given list's elements into a new instance and throws
 * NullPointerException on a null list.
 */
package com.norteto.plates.ztl.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("serial")
public class PermissionList extends ArrayList<Permission> implements ZTLObject {
    public static PermissionList wrap(List<Permission> perms) {
        return new PermissionList(perms);
    }

    private PermissionList(List<Permission> perms) {
        super(Objects.requireNonNull(perms));
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

}
