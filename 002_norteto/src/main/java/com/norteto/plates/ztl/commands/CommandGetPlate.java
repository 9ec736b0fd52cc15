/*
 * Looks up a plate by the number in the "plateNumber" request parameter and returns what the
 * database layer finds. It needs the "lettura anagrafe" privilege.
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

public class CommandGetPlate extends ZTLCommand {

    private String number;

    public CommandGetPlate(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // SQL errors surface as ZTLCommandException.
            return dbLayer.getPlate(number);
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        // The number is passed on as received, with no trimming or case change here.
        number = ServletUtil.getParameter("plateNumber", request);
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura anagrafe");
    }
}
