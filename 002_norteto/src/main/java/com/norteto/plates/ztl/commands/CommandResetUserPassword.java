/*
 * Sets a new password for a named account. extractData captures the HTTP session and the
 * "username" and "password" parameters. doExecute calls acl.updatePassword. When the changed
 * account is the one stored in the session, it also replaces the session's "user" attribute with
 * the returned User. logActivity records only the username and never includes the password.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLMessage;
import com.norteto.plates.ztl.objects.ZTLMessageInfo;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CommandResetUserPassword extends ZTLCommand {
    private String username;
    private String password;
    /**
     * Kept from the request so doExecute can refresh the current user's session entry.
     */
    private HttpSession session;

    public CommandResetUserPassword(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            User user = acl.updatePassword(username, password);
            // The check compares usernames. A user who resets another account's password leaves
            // their own session untouched. Resetting their own password replaces the stored User
            // with the updated one.
            if (((User) session.getAttribute("user")).getUsername().equals(user.getUsername()))
                session.setAttribute("user", user);
            return new ZTLMessageInfo("Password correttamente aggiornata");
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        session = request.getSession();
        username = ServletUtil.getParameter("username", request);
        password = ServletUtil.getParameter("password", request);
    }

    @Override
    protected void logActivity() throws SQLException {
        String description = "Reimpostata password utente " + username;
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica utenti");
    }
}
