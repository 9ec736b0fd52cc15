/*
 * Returns every user known to the access-control list, wrapped in a ZTLUserList, to callers
 * holding the "lettura utenti" privilege. The request carries no input, so extractData reads
 * nothing and the result depends only on the ACL contents. A SQLException from the user lookup
 * surfaces as a ZTLCommandException.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLUserList;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CommandGetUserList extends ZTLCommand {
    
    public CommandGetUserList(User user,
                              ZTLPlatesDatabaseLayer dbLayer,
                              Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException 
    {
        ZTLUserList ret;
        try 
        {
            // Users come from the Acl, not from the plates database layer.
            List<User> users = acl.getUsers();
            ret = new ZTLUserList(users);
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
        this.checkPrivilege("lettura utenti");
    }
    
}
