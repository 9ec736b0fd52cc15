/*
 * Does no work: it takes no input, returns no result and logs nothing. It still succeeds only for
 * a user who holds the "lettura eventi" privilege, which checkPermission enforces.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class CommandDoNothing extends ZTLCommand {

    public CommandDoNothing(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() {
        // Returns null, so the command produces no object to send back.
        return null;
    }

    @Override
    public void extractData(HttpServletRequest request) {}

    @Override
    protected void logActivity() throws SQLException {}

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura eventi");
    }
}
