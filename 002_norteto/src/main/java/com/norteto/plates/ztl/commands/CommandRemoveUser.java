/*
 * Removes a user account through the Acl. extractData takes the "username" parameter as it is.
 * doExecute calls acl.removeUser and answers with an info message naming the removed user.
 * logActivity records the same username.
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

public final class CommandRemoveUser extends ZTLCommand {
    private String username;

    public CommandRemoveUser(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            User user = acl.removeUser(username);
            // The message uses the username of the User that removeUser returns, not the raw
            // request value.
            return new ZTLMessageInfo("Eliminato utente "+user.getUsername()+".");
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        username = ServletUtil.getParameter("username", request);
    }

    @Override
    protected void logActivity() throws SQLException {
        // Logs the request value, so this step does not need the User that doExecute got back.
        String description = "Eliminato account utente " + username;
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica utenti");
    }
}
