/*
 * Wraps an acl User, built from an existing one, so the visitor can serialize it.
 */
package com.norteto.plates.ztl.objects;

import com.norteto.acl.User;

public class ZTLUser extends User implements ZTLObject {
    public ZTLUser(User user) {
        super(user);
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }
}
