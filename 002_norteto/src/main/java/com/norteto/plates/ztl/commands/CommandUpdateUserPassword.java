/*
 * Changes a user's password through the access-control layer, passing the username and the old and
 * new passwords read from the "username", "old" and "new" request parameters. If the changed
 * account is the one in the current session, the returned User replaces the session's "user"
 * attribute. The result is a fixed confirmation message.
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

public class CommandUpdateUserPassword extends ZTLCommand {

    private String username;
    private String oldPassword;
    private String newPassword;
    private HttpSession session;
    
    public CommandUpdateUserPassword(final User user,
                                     final ZTLPlatesDatabaseLayer db,
                                     final Acl acl) 
            throws ZTLCommandException {
       super(user, db, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // Any check of the old password happens inside acl.updatePassword; the SQLException it
            // may throw is wrapped below.
            final User user = acl.updatePassword(username, oldPassword, newPassword);
            // eventuale aggiornamento utente in sessione
            if ( ((User)session.getAttribute("user")).getUsername().equals(user.getUsername())) {
                session.setAttribute("user", user);
            }
            // restituisco messaggio
            return new ZTLMessageInfo("Password aggiornata");
        } catch ( SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(final HttpServletRequest request)  {
        this.session = request.getSession();
        this.username = ServletUtil.getParameter("username", request);
        this.oldPassword = ServletUtil.getParameter("old", request);
        this.newPassword = ServletUtil.getParameter("new", request);
    }

    @Override
    protected void logActivity() throws SQLException {
        final String description = "Aggiornata password utente " + username;
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        // Requires "modifica profilo", a different privilege from the one CommandUpdateUser
        // checks.
        checkPrivilege("modifica profilo");
    }
}
