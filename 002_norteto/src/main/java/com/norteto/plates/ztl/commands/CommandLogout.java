/*
 * Ends the caller's HTTP session. extractData keeps the request's session, doExecute invalidates
 * it and returns a success message, and logActivity records "Logout". checkPermission checks no
 * privilege, so any user may log out.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLMessage;
import com.norteto.plates.ztl.objects.ZTLMessageInfo;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CommandLogout extends ZTLCommand {

    /**
     * Set by extractData, so extractData has to run before doExecute.
     */
    private HttpSession session;
    
    public CommandLogout(User user,
                         ZTLPlatesDatabaseLayer dbLayer,
                         Acl acl,
                         HttpServletRequest request) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() {
        // After invalidation the session and its attributes can no longer be used.
        this.session.invalidate();
        
        return new ZTLMessageInfo("Logout effettuato con successo");
    }

    @Override
    public void extractData(HttpServletRequest request) {
        this.session = request.getSession();
    }

    @Override
    protected void logActivity() throws SQLException {
        this.logActivity("Logout");
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
    }
    
}
