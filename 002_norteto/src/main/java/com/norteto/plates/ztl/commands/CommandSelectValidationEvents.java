/*
 * Returns the page of validation events that contains a given event. extractData reads the event
 * "id" parameter and takes the page size from the servlet context init parameter "rowcount".
 * doExecute turns the event's offset into a page-aligned start and fetches that page. It then tags
 * the list with its page number and the total page count. This read is not logged.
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

public final class CommandSelectValidationEvents extends ZTLCommand {
    private int rowcount;
    private int id;

    public CommandSelectValidationEvents(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl)
            throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            long count, offset, start;
            int page, pages;
            HistoryEventList ret;

            count = dbLayer.validationCountEvents();
            offset = dbLayer.validationGetEventOffset(id);
            // Long division rounds the offset down to a page boundary. With rowcount 20 and offset
            // 45, start is 45 / 20 * 20 = 40.
            start = offset / rowcount * rowcount;
            // Pages are numbered from 1, so offset 45 lands on page ceil(46 / 20) = 3. With a
            // count of 101, pages is ceil(101 / 20) = 6.
            page = (int) Math.ceil((double)(offset+1)/ (double)rowcount);
            pages = (int) Math.ceil((double)count / (double)rowcount);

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
        id = Integer.parseInt(ServletUtil.getParameter("id", request));
        // rowcount must be positive, because the long division above fails on zero.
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
