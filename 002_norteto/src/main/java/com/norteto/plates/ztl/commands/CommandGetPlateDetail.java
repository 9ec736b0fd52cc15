/*
 * Returns the stored detail record for the plate named in the "plateNumber" request parameter.
 * When no detail is stored, it returns a new ZTLPlateDetail built from the plate id alone. It
 * needs the "lettura anagrafe" privilege.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLPlateDetail;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandGetPlateDetail extends ZTLCommand {

    private String plateNumber;

    public CommandGetPlateDetail(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // The plate number is resolved to its numeric id first, because both detail queries
            // take the id.
            int plateId = dbLayer.getPlateId(plateNumber);
            ZTLPlateDetail ret;
            // Without a stored detail, a blank record bound to the plate id is returned instead of
            // null.
            if (dbLayer.hasDetail(plateId))
                ret = dbLayer.getPlateDetail(plateId);
            else
                ret = new ZTLPlateDetail(plateId);
            return ret;
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void extractData(HttpServletRequest request) {
        plateNumber = ServletUtil.getParameter("plateNumber", request);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura anagrafe");
    }

}
