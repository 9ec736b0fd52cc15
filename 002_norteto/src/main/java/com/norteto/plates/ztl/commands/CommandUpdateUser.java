/*
 * Updates a user account's names, code, active state and group through the access-control layer,
 * using the values extractData reads from request parameters. When the updated account is the one
 * logged into the current session, the returned User replaces the session's "user" attribute so
 * the session shows the change. The result is an informational message naming the user.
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

public final class CommandUpdateUser extends ZTLCommand {

    private String username;
    private String firstname;
    private String lastname;
    private String code;
    private boolean active;
    private String group;
    /**
     * Captured by extractData and needed by doExecute, so extractData must come first.
     */
    private HttpSession session;
    
    public CommandUpdateUser(final User user,
                             final ZTLPlatesDatabaseLayer db,
                             final Acl acl) 
            throws ZTLCommandException {
       super(user, db, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            final User user = acl.updateUser(username, firstname, lastname,
                                           code, active, group);
            // eventuale aggiornamento utente in sessione
            if ( ((User)session.getAttribute("user")).getUsername().equals(user.getUsername())) {
                session.setAttribute("user", user);
            }
            // restituisco messaggio
            return new ZTLMessageInfo("Aggiornato utente " + user.getUsername() + ".");
        } catch ( SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(final HttpServletRequest request)  {
        session = request.getSession();
        username = ServletUtil.getParameter("username", request);
        firstname = ServletUtil.getParameter("firstname", request);
        lastname = ServletUtil.getParameter("lastname", request);
        code = ServletUtil.getParameter("code", request);
        active = ServletUtil.string2boolean(ServletUtil.getParameter("active", 
                                                                     request));
        group = ServletUtil.getParameter("group", request);
    }

    @Override
    protected void logActivity() throws SQLException {
        // Called by execute only after the update has succeeded.
        final String description = "Aggiornato account utente " + username;
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica utenti");
    }
}
