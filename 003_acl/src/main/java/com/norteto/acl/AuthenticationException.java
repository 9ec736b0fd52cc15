/*
 * Checked exception carrying only a message, raised when authentication fails.
 */
package com.norteto.acl;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
