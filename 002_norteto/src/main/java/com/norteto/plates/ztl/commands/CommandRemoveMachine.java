/*
 * Deletes one device record. extractData parses the "id" parameter as a long and loads the
 * machine. doExecute deletes the machine by that id and returns the loaded object. logActivity
 * names the machine by its description.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLMachine;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class CommandRemoveMachine extends ZTLCommand {
    private ZTLMachine machine;

    public CommandRemoveMachine(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            dbLayer.deleteMachine(machine.getId());
            // Returns the object loaded in extractData; it is not read again after the delete.
            return machine;
        } catch (SQLException e) {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) throws ZTLCommandException {
        try {
            long id = Long.parseLong(ServletUtil.getParameter("id", request));
            machine = dbLayer.getMachine(id);
        } catch (SQLException e) {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    protected void logActivity() throws SQLException {
        // Uses the machine loaded in extractData instead of querying the database by id.
        String description = "Eliminata machine " + machine.getDescription();
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica dispositivi");
    }
}
