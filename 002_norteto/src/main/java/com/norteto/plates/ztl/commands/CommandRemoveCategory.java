/*
 * Deletes the category named by the "id" parameter. extractData loads the whole Category first.
 * doExecute removes it and its children and returns it, and logActivity names it in the activity
 * log. When hardware.conf exists, updatePermissionNessuno runs on the category before the deletes.
 * Callers need "modifica autorizzazioni".
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.Category;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.io.File;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandRemoveCategory extends ZTLCommand {

    /**
     * Loaded in extractData, so its name can still be read in logActivity after the rows are
     * deleted.
     */
    private Category category;
    private static final File HARDWARE_CONF = new File("/usr/local/etc/hardware.conf");     
    
    
    public CommandRemoveCategory(User user,
                                 ZTLPlatesDatabaseLayer dbLayer,
                                 Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try 
        {
            // updatePermissionNessuno runs only where /usr/local/etc/hardware.conf exists, and
            // always before the category and its children are deleted.
            if (HARDWARE_CONF.exists()) {
                this.dbLayer.updatePermissionNessuno(category);
            }
            
            this.dbLayer.deleteCategory(this.category);
            this.dbLayer.deleteCategoryChildren(this.category);
            
            return this.category;
        } 
        catch(SQLException e) {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) throws ZTLCommandException {
        try 
        {
            // A non-numeric id throws NumberFormatException before any database access.
            int id = Integer.parseInt(ServletUtil.getParameter("id", request));
            
            this.category = this.dbLayer.getCategory(id);
        } 
        catch (SQLException e) 
        {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    protected void logActivity() throws SQLException {
        String description = "Eliminata categoria " + this.category.getName();
        this.logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        this.checkPrivilege("modifica autorizzazioni");
    }
    
}
