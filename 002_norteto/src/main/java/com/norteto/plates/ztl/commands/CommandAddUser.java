/*
 * Creates a user account through the Acl from plain request parameters and returns a confirmation
 * message with the stored username. extractData must fill every field before doExecute and
 * logActivity read them. The "modifica utenti" privilege is required.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLMessageInfo;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class CommandAddUser extends ZTLCommand {
	private String username;
	private String password;
	private String firstname;
	private String lastname;
	private String code;
	private boolean active;
	private String group;

	public CommandAddUser(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
		super(user, dbLayer, acl);
	}

	@Override
	protected ZTLObject doExecute() throws ZTLCommandException {
		try {
			// The message uses the username of the User the Acl returns, while the activity log
			// uses the requested one.
			User user = acl.addUser(username, password, firstname, lastname, code, active, group);
			return new ZTLMessageInfo("Aggiunto utente " + user.getUsername() + ".");
			
		} catch (SQLException ex) {
			throw ZTLCommandException.wrap(ex);
		}
	}

	@Override
	public void extractData(HttpServletRequest request) {
		username = ServletUtil.getParameter("username", request);
		password = ServletUtil.getParameter("password", request);
		firstname = ServletUtil.getParameter("firstname", request);
		lastname = ServletUtil.getParameter("lastname", request);
		code = ServletUtil.getParameter("code", request);
		// The "active" text is converted by ServletUtil.string2boolean rather than parsed
		// directly.
		active = ServletUtil.string2boolean(ServletUtil.getParameter("active", request));
		// The group is passed to the Acl as a name, not as an id.
		group = ServletUtil.getParameter("group", request);
	}

	@Override
	protected void logActivity() throws SQLException {
		String description = "Aggiunto account utente " + username;
		logActivity(description);
	}

	@Override
	public void checkPermission() throws PermissionDeniedException {
		checkPrivilege("modifica utenti");
	}
}
