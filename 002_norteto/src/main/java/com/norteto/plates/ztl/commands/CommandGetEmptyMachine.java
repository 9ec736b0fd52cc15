/*
 * Returns a new ZTLMachine as built by its no-argument constructor, without touching the database.
 * It needs the "lettura dispositivi" privilege and logs nothing.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLMachine;
import com.norteto.plates.ztl.objects.ZTLObject;

import javax.servlet.http.HttpServletRequest;

public final class CommandGetEmptyMachine extends ZTLCommand {

    public CommandGetEmptyMachine(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() {
        // A new object is created on each call, so callers never share one instance.
        return new ZTLMachine();
    }

    @Override
    public void extractData(HttpServletRequest request) {
        //DOES NOTHING
    }

    @Override
    protected void logActivity() {
        //DOES NOTHING
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura dispositivi");
    }
}
