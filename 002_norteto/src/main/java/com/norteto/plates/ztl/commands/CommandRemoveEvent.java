/*
 * Deletes one plate passage event. extractData loads the event named by the numeric "id" request
 * parameter into the event field. doExecute removes that event with its related objects through a
 * ZTLDbUpdater, then calls rottamaTarga with the event's plate id and returns the event.
 * logActivity records the validated plate number. All three steps read the same event field, so
 * doExecute and logActivity rely on extractData having filled it.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.common.ZTLDbUpdater;
import com.norteto.plates.ztl.common.ZTLPermissionManager;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEvent;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandRemoveEvent extends ZTLCommand {
    private HistoryEvent event;
    private final ZTLDbUpdater dbUpdater;

    public CommandRemoveEvent(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
        // The updater and its permission manager both work on the same dbLayer this command was
        // given.
        dbUpdater = new ZTLDbUpdater(dbLayer, new ZTLPermissionManager(dbLayer));
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            dbUpdater.deleteEventWithObjects(event);
            // The plate id is read from the event held in memory, so it is still at hand after the
            // delete.
            dbLayer.rottamaTarga(event.getPlateId());
            return event;
        } catch (SQLException e) {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) throws ZTLCommandException {
        try {
            int id = Integer.parseInt(ServletUtil.getParameter("id", request));
            event = dbLayer.getEvent(id);
        } catch (SQLException e) {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    protected void logActivity() throws SQLException {
        String description = "Eliminato passaggio targa " + event.getNumberValidated();
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica eventi");
    }
}
