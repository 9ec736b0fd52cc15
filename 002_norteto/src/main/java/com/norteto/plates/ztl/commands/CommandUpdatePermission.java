/*
 * Updates a plate's permission and, when the request includes them, the plate's detail record and
 * the list of gates tied to the permission's category. extractData parses the "data" XML and the
 * "permId" parameter, resolves the category name to an id through the database, checks the date
 * range and applies extra limits for users in the "albergatori" group; doExecute then writes
 * detail, permission and gates in that order. The three fields are filled only by extractData,
 * which must run before execute.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.Category;
import com.norteto.plates.ztl.objects.CategoryGate;
import com.norteto.plates.ztl.objects.CategoryGateList;
import com.norteto.plates.ztl.objects.Permission;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLPlate;
import com.norteto.plates.ztl.objects.ZTLPlateDetail;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class CommandUpdatePermission
        extends ZTLCommand {
    
    /**
     * Already adjusted by extractData for "albergatori" users, so doExecute stores it as it is.
     */
    private Permission permission;
    /**
     * Null when the payload has no plateDetail element; the stored detail is then left untouched.
     */
    private ZTLPlateDetail detail;
    /**
     * Null when the payload has no gates element, which keeps the stored gates; an empty gates
     * element instead removes them all.
     */
    private CategoryGateList gates;
    
    public CommandUpdatePermission(final User user,
                                   final ZTLPlatesDatabaseLayer db,
                                   final Acl acl) 
            throws ZTLCommandException {
        super(user, db, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            final ZTLPlate plate = dbLayer.getFilledPlate(permission.getPlateId());
            // aggiorno o inserisco il dettaglio nel database
            if ( detail != null ) {
                // Update or insert is chosen by whether the stored plate already has a detail, so
                // a second detail is never inserted.
                if (plate.hasDetail()) {
                   dbLayer.updatePlateDetail(detail);
                } 
                else {
                    dbLayer.insertPlateDetail(detail);
                }
            }
            // aggiorno il permesso nel database
            final Permission ret = dbLayer.updatePermission(permission);
           // aggiorno l'elenco delle eventuali porte nel database
           if ( gates != null) {
                int categoryId = permission.getCategoryId();
                // The gates are replaced, not merged: every row for the category is deleted, then
                // each gate from the payload is inserted.
                dbLayer.deleteCategoryGates(categoryId);
                for ( CategoryGate gate: gates) {
                    long machineId = gate.getMachineId();
                    int cameraNumber = gate.getCameraNumber();
                    dbLayer.insertGate(categoryId, machineId, cameraNumber);
                }
            }
            return ret;
        } catch ( SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
 
    }

    @Override
    public void extractData(final HttpServletRequest request) 
           throws ZTLCommandException {
        final String data = ServletUtil.getParameter("data", request);
        final Document doc = ServletUtil.parseXml(data);
        final Element root = doc.getDocumentElement();
        // getChildElement searches all descendants, so the first permission element anywhere under
        // the root is taken.
        final Element perm = getChildElement(root, "permission");
        final String categoryName = perm.getAttribute("categoryName");
        try {
            // An empty categoryName gives -1 without a database lookup.
            final int categoryId = !categoryName.isEmpty() ? dbLayer.getCategoryId(categoryName) : -1;
            // Integer.parseInt throws NumberFormatException when permId is missing or not a
            // number.
            final int permId = Integer.parseInt( ServletUtil.getParameter("permId", request));
            permission = ZTLDeserializer.deserializePermission(
                                           getChildElement(root, "permission"), permId, categoryId);
            long dateTo = permission.getDateTo();
            // A dateTo of 0 skips the range check; otherwise the start must be strictly before the
            // end, so equal times are rejected.
            if ( dateTo != 0 ) {
                if ( permission.getDateFrom() >= dateTo ) {
                    throw new IllegalArgumentException("La fine del permesso deve essere successiva al suo inizio.");
                }
            }
            // Users of this group may not send a dateTo of 0, and a start more than two hours in
            // the past is replaced.
            if ("albergatori".equals(this.getUser().getGroupName())) {
                if ( dateTo == 0 ) {
                    throw new IllegalArgumentException("A questa categoria di utentu non è consentito accordare permessi illimitati");
                }
                long twoHoursAgo = System.currentTimeMillis() - 2 * 3600 * 1000;
                if ( permission.getDateFrom() < twoHoursAgo) {
                    final Permission currentPermission = dbLayer.getPermission(permission.getId());
                    final long currentFrom = currentPermission.getDateFrom();
                    // Example: with now at 10:00, twoHoursAgo is 08:00; a requested start of 07:00
                    // with a stored start of 09:00 becomes 08:00, while a stored start of 06:00
                    // gives 06:00.
                    final long from = Long.min(twoHoursAgo, currentFrom);
                    // The grantor is taken from the stored permission rather than from the
                    // payload.
                    permission = new Permission(permission.getId(), permission.getPlateId(),
                                                permission.getCategoryId(),
                                                from, dateTo, 
                                                currentPermission.getGrantedBy());
                }
            }
        } catch ( SQLException ex ) {
            throw ZTLCommandException.wrap(ex);
        }

        final Element dt = getChildElement(root, "plateDetail");
        detail = dt != null ? ZTLDeserializer.deserializeDetail(dt) : null;
        final Element gts = getChildElement(root, "gates");
        gates = gts != null ? ZTLDeserializer.deserializeGates(gts.getChildNodes()) : null;
    }

    @Override
    protected void logActivity() throws SQLException {
        // Plate and category are read again so the log entry carries the plate number and the
        // category name.
        final ZTLPlate plate = dbLayer.getPlate(permission.getPlateId());
        final Category category = dbLayer.getCategory(permission.getCategoryId());
        final String description = "Aggiornato permesso " + plate.getNumber() + " " + category.getName();
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
       checkPrivilege("modifica autorizzazioni");
    }    
}
