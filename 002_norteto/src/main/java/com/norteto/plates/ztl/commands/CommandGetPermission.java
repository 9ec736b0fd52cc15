/*
 * Fetches one plate together with the permission identified by the "permId" request parameter. It
 * needs the "lettura autorizzazioni" privilege.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLPlate;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandGetPermission extends ZTLCommand {

    private int permId;

    public CommandGetPermission(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // The database layer resolves the permission id to its plate. SQL errors are rewrapped
            // as ZTLCommandException.
            return dbLayer.getPlateWithPermission(permId);
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        // Integer.parseInt throws NumberFormatException for a non-numeric or out-of-range id.
        permId = Integer.parseInt(
                ServletUtil.getParameter("permId", request)
        );
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura autorizzazioni");
    }
}
