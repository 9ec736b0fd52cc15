/*
 * Undoes the validation of a stored event. doExecute loads the event named by the "id" parameter,
 * gets or creates a plate for its read number, invalidates the event against that plate, and then
 * calls rottamaTarga on the validated number. That number is kept in a field so that logActivity,
 * which depends on doExecute having run, can record it. Callers need "modifica eventi".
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

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandInvalidateEvent extends ZTLCommand {

    /**
     * Looks up or creates the plate for the number read on the event.
     */
    private final ZTLDbUpdater dbUpdater;
    
    private int id;

    /**
     * Filled by doExecute and read by logActivity.
     */
    private String numberValidated;
    
    public CommandInvalidateEvent(User user,
                                  ZTLPlatesDatabaseLayer dbLayer,
                                  Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
        
        ZTLPermissionManager permMgr = new ZTLPermissionManager(this.dbLayer);
        this.dbUpdater = new ZTLDbUpdater(dbLayer, permMgr);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        HistoryEvent ret;
        try 
        {
            // The loaded event is also what the command returns.
            ret = this.dbLayer.getEvent(this.id); 
            
            // create a new plate or get an existing one with the read number
            ZTLPlate plateRead = this.dbUpdater.getOrCreatePlate(ret.getNumberRead());
            this.dbLayer.invalidateEvent(this.id, plateRead);
            
            // Runs after invalidateEvent, using the validated number kept from before the change.
            this.numberValidated = ret.getNumberValidated();
            this.dbLayer.rottamaTarga(this.numberValidated);
        } 
        catch (SQLException ex) 
        {
            throw ZTLCommandException.wrap(ex);
        }

        return ret;
    }

    @Override
    public void extractData(HttpServletRequest request) {
        // A non-numeric id throws NumberFormatException.
        this.id = Integer.parseInt(ServletUtil.getParameter("id", request));
    }

    @Override
    protected void logActivity() throws SQLException {
        // The validated number as it was before the invalidation, which replaces it.
        String plateNumber = this.numberValidated;
        String description = "Annullata validazione targa " + plateNumber;
        this.logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        this.checkPrivilege("modifica eventi");
    }
    
}
