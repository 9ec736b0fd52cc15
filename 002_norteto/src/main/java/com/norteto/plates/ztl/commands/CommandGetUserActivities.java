/*
 * Builds a paged list of user activities. extractData reads an optional XML filter, a page number
 * and the page size from the servlet-context "rowcount" parameter, and doExecute then picks one of
 * three queries from that state. With a filter it counts the matching activities, checks the page
 * and returns that page together with the filter. With only a positive page number it pages over
 * all activities, and with neither it returns every activity unpaged. SQL failures are rethrown
 * wrapped in ZTLCommandException, and callers need the "lettura sensibile utenti" privilege.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLObjectList;
import com.norteto.plates.ztl.objects.ZTLParameters;
import com.norteto.plates.ztl.objects.ZTLUserActivityList;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class CommandGetUserActivities extends ZTLCommand {
    
    /**
     * Page size, read again from the "rowcount" init parameter of the servlet context on each
     * extractData call.
     */
    private int rowcount;
    /**
     * Deserialized filter criteria; null sends doExecute down one of the two unfiltered branches.
     */
    private ZTLParameters params;
    /**
     * 1-based page number: it defaults to 1 when a filter is sent and to -1 when none is, and
     * without a filter any value below 1 means no paging.
     */
    private int page;
    
    public CommandGetUserActivities(User user,
                                    ZTLPlatesDatabaseLayer dbLayer,
                                    Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }
    
    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {        
        ZTLObjectList ret = new ZTLObjectList();        
        try {
            if(params != null) {
                long count = dbLayer.countActivities(params);
                ZTLUserActivityList activities;
                if(count > 0) {
                    // Page numbers are 1-based, so page 3 with rowcount 20 starts at row 40.
                    long start = (page-1) * rowcount;
                    // Ceiling division gives the page count, e.g. 41 matching rows with rowcount
                    // 20 give 3 pages.
                    int pages = (int)Math.ceil(count/(double)rowcount);
                    if(page < 1 || page > pages) {
                        throw new IllegalArgumentException("Pagina inesistente: " + page);
                    }
                
                    activities = dbLayer.getActivities(params, start, rowcount);
                    activities.setPage(page);
                    activities.setPages(pages);
                }
                else {
                    activities = new ZTLUserActivityList();
                }
                        
                // Both the page and the filter go back in that order, so the caller receives the
                // criteria it sent next to the results.
                ret.add(activities);
                ret.add(params);
            }
            else if(page > 0) {
                long count = dbLayer.countActivities();
                ZTLUserActivityList activities;
                            
                if(count > 0) {
                    long start = (page-1) * rowcount;
                    int pages = (int)Math.ceil(count/(double)rowcount);
                    if(page > pages) {
                        throw new IllegalArgumentException("Pagina inesistente: " + page);
                    }
                        
                    activities = dbLayer.getActivities(start, rowcount);
                    activities.setPage(page);
                    activities.setPages(pages);
                }
                else {
                    activities = new ZTLUserActivityList();
                }
                
                ret.add(activities);
            }
            else {
                // With no filter and no positive page, the whole list comes back with no page or
                // page-count values set.
                ZTLUserActivityList activities = dbLayer.getActivities();
                ret.add(activities);
            }
        } 
        catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
        
        return ret;
    }

    @Override
    public void extractData(HttpServletRequest request) {
        String data = request.getParameter("data");
        String spage = request.getParameter("page");
        if(data != null) {
            ServletUtil.getParameter("data", request);
            Document doc = ServletUtil.parseXml(data);
            this.params = ZTLDeserializer.deserializeZTLParameters(doc.getDocumentElement());
            // A filter sent without a page parameter starts at the first page; a non-numeric page
            // throws NumberFormatException here.
            this.page = spage != null ? Integer.parseInt(spage) : 1;
        }
        else {
            this.params = null;
            this.page = spage != null ? Integer.parseInt(spage) : -1;
        }
        this.rowcount = Integer.parseInt(request.getSession().getServletContext().getInitParameter("rowcount"));
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        this.checkPrivilege("lettura sensibile utenti");
    }
    
}
