/*
 * Returns the vehicle list from the database layer to callers holding the "lettura anagrafe"
 * privilege. It reads no request input and logs no activity. A SQLException from the query is
 * rethrown wrapped in a ZTLCommandException.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.VeichleList;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class CommandGetVeichleList extends ZTLCommand {
    
    public CommandGetVeichleList(User user,
                                 ZTLPlatesDatabaseLayer dbLayer,
                                 Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException 
    {
        VeichleList ret;
        try 
        {
            // The list is returned exactly as the database layer builds it.
            ret = this.dbLayer.getVeichles();
        } 
        catch (SQLException ex) 
        {
            throw ZTLCommandException.wrap(ex);
        }
        
        return ret;
    }

    @Override
    public void extractData(HttpServletRequest request) {
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        this.checkPrivilege("lettura anagrafe");
    }
    
}
