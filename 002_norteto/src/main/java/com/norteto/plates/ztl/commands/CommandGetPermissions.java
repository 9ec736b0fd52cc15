/*
 * Lists plates with permissions, matched by plate number, category, reference and granting user,
 * optionally one page at a time. extractData builds the filter from individual request parameters
 * and adds an exact-granter entry for users without "full-view". doExecute counts matches first.
 * It then returns either the requested page with page metadata or, when the page is zero or less,
 * every match. The result list holds the filter followed by the plates.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLObjectList;
import com.norteto.plates.ztl.objects.ZTLParameters;
import com.norteto.plates.ztl.objects.ZTLPlateList;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class CommandGetPermissions extends ZTLCommand {

    private int rowcount;
    private ZTLParameters params;
    private int page;

    public CommandGetPermissions(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        ZTLObjectList ret = new ZTLObjectList();
        try {
            long count = dbLayer.countPlatesWithPermissions(params);
            ZTLPlateList plates;
            if (count > 0) {
                // A page of zero or below turns paging off and returns every match.
                if (page > 0) {
                    long start = (page - 1) * rowcount;
                    // Ceiling division: 41 matches at 20 per page give 3 pages.
                    int pages = (int) Math.ceil((double) count / rowcount);
                    // Only the upper bound needs checking, because this branch is reached only
                    // with a page above zero.
                    if (page > pages)
                        throw new IllegalArgumentException("Pagina inesistente: " + page);
                    plates = ZTLPlateList.wrap(dbLayer.getPlatesWithPermissions(params, start, rowcount));
                    plates.setPage(page);
                    plates.setPages(pages);
                } else {
                    plates = ZTLPlateList.wrap(dbLayer.getPlatesWithPermissions(params));
                }
            } else {
                // No matches: an empty list with no page metadata.
                plates = ZTLPlateList.wrap(new ArrayList<>());
            }
            ret.add(params);
            ret.add(plates);
            return ret;
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        params = new ZTLParameters();
        params.put("plateNumber", ServletUtil.getParameter("plateNumber", request));
        params.put("category", ServletUtil.getParameter("category", request));
        params.put("ref", ServletUtil.getParameter("ref", request));
        params.put("grantedBy", ServletUtil.getParameter("grantedBy", request));
        // Users lacking "full-view" get an extra grantedBy_exact entry set to their own username,
        // alongside any grantedBy they supplied.
        if (!getUser().hasPrivilege("full-view"))
            params.put("grantedBy_exact", getUser().getUsername());

        String spage = request.getParameter("page");
        // A missing page defaults to 1, while page=0 asks for the unpaged list.
        page = spage != null ? Integer.parseInt(spage) : 1;

        // The page size is read from the "rowcount" context init parameter even when paging is
        // off.
        rowcount = Integer.parseInt(
                request.getSession().getServletContext().getInitParameter("rowcount")
        );
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura autorizzazioni");
    }
}
