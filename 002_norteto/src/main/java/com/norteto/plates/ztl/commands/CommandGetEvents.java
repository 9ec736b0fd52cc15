/*
 * Serves one page of history events that match filter parameters sent as XML in the "data" request
 * parameter, and needs the "lettura eventi" privilege. extractData fills the filter, the page
 * number, the page size and the "all" flag, and doExecute reads only those fields, so it relies on
 * extractData having run first. doExecute counts the matching events, checks that the requested
 * page exists, fetches that slice with page metadata, and returns it followed by the filter.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEventList;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLObjectList;
import com.norteto.plates.ztl.objects.ZTLParameters;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class CommandGetEvents extends ZTLCommand {
    private int rowcount;
    private int page;
    private boolean allEvents;
    private ZTLParameters params;

    public CommandGetEvents(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        ZTLObjectList ret = new ZTLObjectList();
        try {
            long count = dbLayer.countEvents(params);
            HistoryEventList events;
            if (count > 0) {
                // Zero-based offset of the page's first row: page 3 with a rowcount of 20 starts
                // at row 40.
                long start = (page - 1) * rowcount;
                // Rounds up so that a partial last page still counts: 45 events at 20 per page
                // give 3 pages.
                int pages = (int) Math.ceil((double) count / rowcount);
                // With the all flag, the whole count is requested from the computed start instead
                // of a single page's worth.
                long size = allEvents ? count : rowcount;

                // This check runs only when at least one event matches, so with zero events the
                // page number is never validated.
                if (page < 1 || page > pages)
                    throw new IllegalArgumentException("Pagina inesistente: " + page);

                events = dbLayer.getEvents(params, start, size);
                events.setPage(page);
                events.setPages(pages);
            } else {
                // No matching events: an empty list is returned with no page or pages set.
                events = new HistoryEventList();
            }
            ret.add(events);
            ret.add(params);
            return ret;
        } catch (SQLException e) {
            throw ZTLCommandException.wrap(e);
        }
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void extractData(HttpServletRequest request) {
        String data = ServletUtil.getParameter("data", request);
        Document doc = ServletUtil.parseXml(data);
        params = ZTLDeserializer.deserializeZTLParameters(doc.getDocumentElement());

        // Boolean.parseBoolean gives false for a missing parameter and for any value other than
        // "true" in any letter case.
        allEvents = Boolean.parseBoolean(request.getParameter("all"));

        String spage = request.getParameter("page");
        // Defaults to the first page. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        page = (spage != null) ? Integer.parseInt(spage) : 1;

        // The page size comes from the web application's "rowcount" context init parameter. If
        // that parameter is absent, parseInt fails.
        rowcount = Integer.parseInt(
                request.getSession().getServletContext().getInitParameter("rowcount")
        );
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura eventi");
    }

}
