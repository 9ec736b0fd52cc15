/*
 * Loads a single event, filled in by the database layer, using the numeric id in the request. SQL
 * failures are wrapped into ZTLCommandException; the caller needs "lettura eventi", and nothing is
 * logged.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEvent;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandGetEvent extends ZTLCommand {
    private int id;

    public CommandGetEvent(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            return dbLayer.getFilledEvent(id);
        } catch (SQLException e) {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        // A non-numeric id throws NumberFormatException from Integer.parseInt, outside the SQL
        // wrapping.
        this.id = Integer.parseInt(ServletUtil.getParameter("id", request));
    }

    @Override
    protected void logActivity() {
        // DOES NOTHING
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura eventi");
    }
}
