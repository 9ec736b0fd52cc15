/*
 * Returns one device, looked up by the numeric id in the request and filled in by the database
 * layer. Reading it needs the "lettura dispositivi" privilege.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLMachine;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandGetMachine extends ZTLCommand {

    /**
     * Device id, parsed in extractData from the "id" request parameter.
     */
    private long id;

    public CommandGetMachine(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // SQL failures are rewrapped as ZTLCommandException, the only checked exception
            // doExecute declares.
            return dbLayer.getFilledMachine(id);
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void extractData(HttpServletRequest request) {
        // A value that is not a valid long makes Long.parseLong throw NumberFormatException before
        // doExecute runs.
        id = Long.parseLong(ServletUtil.getParameter("id", request));
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura dispositivi");
    }

}
