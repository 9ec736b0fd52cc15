/*
 * Returns one numbered page of validation events. extractData reads the 1-based "page" parameter
 * and takes the page size from the "rowcount" context init parameter. doExecute works out the
 * page's starting offset, finds the event id at that offset and fetches rowcount events from
 * there. It then tags the list with the page number and the page count. This read is not logged.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEventList;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class CommandSelectValidationPage extends ZTLCommand {
    private int rowcount;
    private int page;

    public CommandSelectValidationPage(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl)
            throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            long count, start;
            int id, pages;
            HistoryEventList ret;

            count = dbLayer.validationCountEvents();
            // Page 3 with rowcount 20 starts at offset (3 - 1) * 20 = 40.
            start = (page-1) * rowcount;
            pages = (int) Math.ceil((double)count / (double)rowcount);
            // With 101 events and rowcount 20 there are 6 pages, so page 7 is refused. This
            // IllegalArgumentException is not an SQLException, so it leaves the method unwrapped.
            if (page > pages)
                throw new IllegalArgumentException("Pagina inesistente: "+page);
            id = dbLayer.validationGetEventByOffset(start);
            ret = dbLayer.validationGetEvents(id, start, rowcount);

            ret.setPage(page);
            ret.setPages(pages);
            return ret;
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        page = Integer.parseInt(ServletUtil.getParameter("page", request));
        rowcount = Integer.parseInt(request.getSession().getServletContext().getInitParameter("rowcount"));
    }

    @Override
    protected void logActivity() {
        // SELECT activities aren't logged
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura eventi");
    }
}
