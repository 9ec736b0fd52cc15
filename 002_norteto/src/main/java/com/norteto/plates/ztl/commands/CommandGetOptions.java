/*
 * Returns the ZTLProperties held under the "options" attribute of the servlet context, the same
 * settings CommandGetFineInfo reads timeIO from. It needs the "lettura dispositivi" privilege.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLProperties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public final class CommandGetOptions extends ZTLCommand {

    private ServletContext context;

    public CommandGetOptions(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        // Returns the object stored in the context as it is. The cast fails if the attribute holds
        // another type, and a missing attribute yields null.
        return (ZTLProperties)context.getAttribute("options");
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void extractData(HttpServletRequest request) {
        // Only the context is kept, and it is consulted at execution time.
        context = request.getSession().getServletContext();
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura dispositivi");
    }

}
