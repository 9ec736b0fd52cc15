/*
 * Confirms the plate number of a recorded event, possibly correcting it, then recomputes the
 * event's authorization and optionally records vehicle details. extractData reads the event id,
 * the old and new numbers, the vehicle fields and the context's privacy flag; doExecute finds or
 * creates the plate for the new number, moves the event to it when the number changed, and returns
 * the event as reloaded from the database.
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
import com.norteto.plates.ztl.objects.ZTLPlate;
import com.norteto.plates.ztl.objects.ZTLProperties;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandValidateEvent
       extends ZTLCommand {
    
    private final ZTLPermissionManager pm;
    private final ZTLDbUpdater dbUpdater;
    private int id;
    private String oldNumber;
    private String number;
    private String veichleId;
    private String model;
    private String color;
    /**
     * Read from the "options" context attribute when extractData runs; a missing flag gives false.
     */
    private boolean privacyFlag;

    public CommandValidateEvent(final User user,
                                final ZTLPlatesDatabaseLayer db,
                                final Acl acl) 
           throws ZTLCommandException {
        super(user, db, acl);
        this.pm = new ZTLPermissionManager(db);
        this.dbUpdater = new ZTLDbUpdater(db, pm);
    }
    
    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            final ZTLPlate newPlate = dbUpdater.getOrCreatePlate(number);
            // conferma evento sul database
            if ( !oldNumber.equals(newPlate.getNumber())) {
                dbLayer.validateEvent(id, newPlate);
                dbLayer.rottamaTarga(oldNumber);
            }
            else {
                dbLayer.validateEvent(id);
            }
            // Authorization is computed after validation so it reflects the plate the event now
            // points to.
            final boolean flag = pm.isAuthorized(id);
            dbUpdater.updateEventAuthorization(id, flag, privacyFlag);
            // nel caso in cui sono stati indicati identificativo, modello o colore
            // del veicolo, li aggiungo al database
            if ( !veichleId.isEmpty() || !model.isEmpty() || !color.isEmpty() ) {
                final int plateId = newPlate.getId();
                if ( dbLayer.hasDetail(plateId)) {
                    dbLayer.updatePlateDetail(plateId, veichleId, model, color);
                }
                else {
                    dbLayer.insertPlateDetail(plateId, veichleId, model, color);
                }
            }
            // genero e restituisco il risultato della validazione
            return dbLayer.getEvent(id);
        } 
        catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(final HttpServletRequest request) {
        // parseInt throws NumberFormatException for a missing or non-numeric id.
        this.id = Integer.parseInt(ServletUtil.getParameter("id", request));
        this.oldNumber = ServletUtil.getParameter("oldNumber", request);
        this.number = ServletUtil.getParameter("number", request);
        this.veichleId = ServletUtil.getParameter("veichleId", request);
        this.model = ServletUtil.getParameter("model", request);
        this.color = ServletUtil.getParameter("color", request);
        ZTLProperties options = (ZTLProperties) request.getSession().getServletContext().getAttribute("options");
        this.privacyFlag = Boolean.parseBoolean(options.get("privacyFlag"));
    }

    @Override
    protected void logActivity() throws SQLException {
        final String description = "Validata targa " + oldNumber;
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica eventi");
    }
}
