/*
 * Checked exception carrying the message for a refused permission.
 */
package com.norteto.acl;

public class PermissionDeniedException extends Exception {

	private static final long serialVersionUID = 1L;

	public PermissionDeniedException(String message) {
		super(message);
	}
}
