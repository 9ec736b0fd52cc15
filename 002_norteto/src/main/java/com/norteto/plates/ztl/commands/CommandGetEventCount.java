/*
 * Reports two counters kept as Integer attributes of the servlet context, eventCount and
 * downloadedCount, as string properties under the same keys. It reads no database, only the
 * context captured by extractData, which must run before doExecute.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLProperties;

import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class CommandGetEventCount extends ZTLCommand {
    private ServletContext context;

    public CommandGetEventCount(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        ZTLProperties ret = new ZTLProperties();
        // Both attributes must hold Integer values; a missing attribute leaves null here, and the
        // toString call below then throws.
        Integer count = (Integer) context.getAttribute("eventCount");
        Integer unAuth = (Integer) context.getAttribute("downloadedCount");
        ret.put("eventCount", count.toString());
        ret.put("downloadedCount", unAuth.toString());
        return ret;
    }

    @Override
    public void extractData(HttpServletRequest request) {
        // Only the context is kept, so the counter values are read when the command executes.
        this.context = request.getSession().getServletContext();
    }

    @Override
    protected void logActivity() throws SQLException {
        // DOES NOTHING
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura dispositivi");
    }
}
