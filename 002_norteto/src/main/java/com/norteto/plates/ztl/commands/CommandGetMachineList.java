/*
 * Returns the device list that the database layer's getFilledMachines produces. It takes no
 * request input and needs the "lettura dispositivi" privilege.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLMachineList;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class CommandGetMachineList extends ZTLCommand {

    public CommandGetMachineList(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // SQL errors are rewrapped through ZTLCommandException.wrap.
            return dbLayer.getFilledMachines();
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    protected void logActivity() {
    }

    /**
     * Nothing is read from the request: the list takes no filter or paging.
     */
    @Override
    public void extractData(HttpServletRequest request) {
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura dispositivi");
    }

}
