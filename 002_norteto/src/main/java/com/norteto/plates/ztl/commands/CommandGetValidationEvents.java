/*
 * Returns the page of validation events that holds a current event. extractData reads the previous
 * timestamp and the page size. calculateCurrentId picks the event to show, and doExecute finds its
 * offset so it can load the page that contains it, along with the page number and page count. When
 * no events exist it returns an empty list, and callers need the "lettura eventi" privilege.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEventList;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandGetValidationEvents extends ZTLCommand {

    private int rowcount;
    /**
     * Set to -1 when no "tstamp" parameter is sent, which makes calculateCurrentId start from the
     * first event still to validate.
     */
    private long previousTstamp;
    
    public CommandGetValidationEvents(User user,
                                      ZTLPlatesDatabaseLayer dbLayer,
                                      Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        HistoryEventList ret;
        try 
        {
            long count = this.dbLayer.validationCountEvents();
            if(count > 0) 
            {
                int id = this.calculateCurrentId(this.previousTstamp);
                
                long offset = this.dbLayer.validationGetEventOffset(id);
                // Integer division rounds the offset down to the start of its page, e.g. offset 45
                // with rowcount 20 gives start 40.
                long start = (offset/this.rowcount) * this.rowcount;
                // 1-based page that holds the offset: offset 45 with rowcount 20 gives ceil(46/20)
                // = 3, consistent with start 40.
                int page = (int) Math.ceil((offset+1)/(double)this.rowcount);
                int pages = (int) Math.ceil(count/(double)this.rowcount);           
                ret = this.dbLayer.validationGetEvents(id, start, this.rowcount);
                ret.setPage(page);
                ret.setPages(pages);
            }
            else {
                ret = new HistoryEventList();
            }
        }
        catch (SQLException ex) 
        {
            throw ZTLCommandException.wrap(ex);
        }
        return ret;
    }

    @Override
    public void extractData(HttpServletRequest request) {
        String ts = request.getParameter("tstamp");
        this.previousTstamp = ts != null ? Long.parseLong(ts) : -1L;
        this.rowcount = Integer.parseInt(request.getSession().getServletContext().getInitParameter("rowcount"));
    }

    @Override
    protected void logActivity() {
    }
    
    /**
     * With a positive timestamp it takes the event after that time and falls back to the last
     * event when the lookup returns -1. Otherwise it takes the first event still to validate and
     * falls back to the very first event.
     */
    private int calculateCurrentId(long previousTstamp) throws SQLException {
        int ret;
        if(previousTstamp > 0) 
        {
            ret = this.dbLayer.validationGetNextId(previousTstamp);
            if(ret == -1) {
                ret = this.dbLayer.validationGetLastId();
            }            
        }
        else 
        {
            ret = this.dbLayer.validationGetFirstIdToValidate();
            if(ret == -1) {
                ret = this.dbLayer.validationGetFirstId();
            }
        }
        return ret;
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        this.checkPrivilege("lettura eventi");
    }
    
}
