/*
 * Base for request-driven commands: a subclass reads its input in extractData, checks its required
 * privilege in checkPermission, does its work in doExecute and writes an audit entry in
 * logActivity. execute runs doExecute and then logActivity, so an entry is recorded only when the
 * work succeeded, and every failure leaves as a ZTLCommandException. execute calls neither
 * checkPermission nor extractData, so both must be called separately before it.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;
import java.text.DateFormat;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class ZTLCommand {

    /**
     * Private; subclasses read it through getUser.
     */
    private final User user;
    protected final ZTLPlatesDatabaseLayer dbLayer;
    protected final Acl acl;
    
    public ZTLCommand(final User user,
                      final ZTLPlatesDatabaseLayer dbLayer,
                      final Acl acl) throws ZTLCommandException {
        this.user = user;
        this.dbLayer = dbLayer;
        this.acl = acl;
    }
    
    public abstract void checkPermission() throws PermissionDeniedException;
    
    protected final void checkPrivilege(final String privilege) 
                    throws PermissionDeniedException {
        if ( !user.hasPrivilege(privilege) ) {
            throw new PermissionDeniedException("Operazione non consentita: " +
                privilege + ".");
        }
    }
    
    public final ZTLObject execute() throws ZTLCommandException {
        try {
            final ZTLObject ret = doExecute();
            // If logging throws, the work already done stays done and the caller still receives an
            // exception.
            logActivity();
            return ret;
        } 
        catch (Exception e) {
            // wrap returns ZTLCommandException instances unchanged, so exceptions from doExecute
            // are not nested twice.
            throw ZTLCommandException.wrap(e);
        }
    }
    
    protected abstract ZTLObject doExecute() throws ZTLCommandException;
    
    public abstract void extractData(final HttpServletRequest request) 
          throws ZTLCommandException;
    
    protected final User getUser() {
        return user;
    }
    
    protected abstract void logActivity() throws SQLException;
    
    protected final Element getChildElement(final Element parent, 
                                            final String name) {
        // getElementsByTagName matches descendants at any depth in document order, so the result
        // may be a grandchild rather than a direct child; null when nothing matches.
        final NodeList nodes = parent.getElementsByTagName(name);
        final Element ret;
        if ( nodes.getLength() > 0) {
            ret = (Element) nodes.item(0);
        }
        else {
            ret = null;
        }
        return ret;
    }
    
    /**
     * A copy of a DateFormat kept in the servlet context: the shared one is not thread-safe.
     */
    protected static DateFormat copyDateFormat(final HttpServletRequest request, final String name) {
        return (DateFormat) ((DateFormat) request.getSession().getServletContext().getAttribute(name)).clone();
    }

    protected final void logActivity(final String description) 
            throws SQLException {
            // The timestamp is in milliseconds since the epoch, taken when the entry is written.
            dbLayer.insertActivity(
                System.currentTimeMillis(),
                getUser().getUsername(),
                description
            );
    }
}
