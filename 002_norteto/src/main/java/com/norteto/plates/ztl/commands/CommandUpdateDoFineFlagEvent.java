/*
 * Writes the doFineFlag value of one event. extractData reads the integer "id" and the
 * "doFineFlag" parameter. doExecute loads the event, stores the new flag and returns the loaded
 * event. logActivity reads the event again to get its validated plate number.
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

public final class CommandUpdateDoFineFlagEvent extends ZTLCommand {
    private int id;
    private boolean doFineFlag;

    public CommandUpdateDoFineFlagEvent(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) 
            throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // The event is read before updateDoFineFlagEvent runs.
            HistoryEvent ret = dbLayer.getEvent(id);
            dbLayer.updateDoFineFlagEvent(id, doFineFlag);
            return ret;
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        id = Integer.parseInt(ServletUtil.getParameter("id", request));
        // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text,
        // including null, gives false.
        doFineFlag = Boolean.parseBoolean(ServletUtil.getParameter("doFineFlag", request));
    }

    @Override
    protected void logActivity() throws SQLException {
        String plateNumber = dbLayer.getEvent(id).getNumberValidated();
        // A false flag inserts "non ", giving "da non multare"; a true flag gives "da multare".
        String not = doFineFlag ? "" : "non ";
        String description = "Modifica evento " + id + " ( " + plateNumber + ") in  'da " + not + "multare'";
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica eventi");
    }
}
