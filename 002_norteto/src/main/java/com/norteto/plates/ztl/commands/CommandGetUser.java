/*
 * Returns the account named by the "username" request parameter, wrapped as a ZTLUser.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLUser;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class CommandGetUser extends ZTLCommand {

    private String username;

    public CommandGetUser(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // This local variable is the account being looked up, distinct from the requesting
            // user that getUser() returns.
            User user = acl.getUser(username);
            return new ZTLUser(user);
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        username = ServletUtil.getParameter("username", request);
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        // Users may read their own account without "lettura utenti", and any other username
        // requires it. username must already be set by extractData, or equals throws
        // NullPointerException.
        if (!username.equals(getUser().getUsername()))
            checkPrivilege("lettura utenti");
    }
}
