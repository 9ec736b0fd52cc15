/*
 * Deletes one authorization. extractData loads the permission whose id is the "permId" parameter.
 * doExecute deletes that permission and returns it. logActivity builds its message from the plate
 * and the category the permission points to.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.Category;
import com.norteto.plates.ztl.objects.Permission;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLPlate;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class CommandRemovePermission extends ZTLCommand {
    private Permission permission;

    public CommandRemovePermission(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // Passes the whole Permission object to the database layer, not just its id.
            dbLayer.deletePermission(permission);
            return permission;
        } catch (SQLException e) {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) throws ZTLCommandException {
        try {
            int permId = Integer.parseInt(ServletUtil.getParameter("permId", request));
            permission = dbLayer.getPermission(permId);
        } catch (SQLException e) {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    protected void logActivity() throws SQLException {
        // The permission carries only plate and category ids, so both are looked up for the log
        // text. For example, plate id 12 and category id 3 give "Eliminato permesso", then the
        // number of plate 12, then the name of category 3.
        ZTLPlate plate = dbLayer.getPlate(permission.getPlateId());
        Category category = dbLayer.getCategory(permission.getCategoryId());
        String description = "Eliminato permesso " + plate.getNumber() + " " + category.getName();
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica autorizzazioni");
    }
}
