/*
 * Empties the activity register through dbLayer.deleteActivities and replies with a fixed info
 * message. The command takes no request data, so extractData does nothing. checkPermission
 * requires the privilege named in that method.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLMessage;
import com.norteto.plates.ztl.objects.ZTLMessageInfo;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class CommandRemoveUserActivities extends ZTLCommand {

    public CommandRemoveUserActivities(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            dbLayer.deleteActivities();
            return new ZTLMessageInfo("Registro attivita' svuotato correttamente.");
        } catch (SQLException e) {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
    }

    @Override
    protected void logActivity() throws SQLException {
        // Records a fixed text, because no user name or other detail was read from the request.
        logActivity("Pulizia registro");
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica log");
    }
}
