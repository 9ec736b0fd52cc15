/*
 * Answers the container's identity queries from an authenticated User: the remote user and
 * principal name are its username, and role checks go to its privilege check.
 */
package com.norteto.plates.ztl.api;

import com.norteto.acl.User;

import java.security.Principal;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

final class ZtlServletRequestWrapper extends HttpServletRequestWrapper {
	private final User user;
	
	ZtlServletRequestWrapper(HttpServletRequest request, User user) {
		super(request);
		this.user = Objects.requireNonNull(user);
	}
	
	@Override
	public Principal getUserPrincipal() {
		// Principal's only abstract method is getName, so a method reference can implement it.
		return user::getUsername;
	}
	
	@Override
	public String getRemoteUser() {
		return user.getUsername();
	}
	
	@Override
	public boolean isUserInRole(String role) {
		return user.hasPrivilege(role);
	}
}
