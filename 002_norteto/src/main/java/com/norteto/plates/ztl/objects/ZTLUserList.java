/*
 * Turns a list of ACL users into a ZTL object that visitors handle as one list, with one ZTLUser
 * per User, in input order.
 */
package com.norteto.plates.ztl.objects;

import com.norteto.acl.User;

import java.util.ArrayList;
import java.util.List;

public class ZTLUserList extends ArrayList<ZTLUser> implements ZTLObject {

	public ZTLUserList(List<User> users) {
		for (User usr : users) {
			this.add(new ZTLUser(usr));
		}
	}

	@Override
	public Object accept(ZTLObjectVisitor visitor) {
		return visitor.visit(this);
	}
}
