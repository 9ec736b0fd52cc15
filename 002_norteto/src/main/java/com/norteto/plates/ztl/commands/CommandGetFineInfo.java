/*
 * Reports how many events are validated and how many are due for a fine, wrapping the two counts
 * in a FineData object. An optional XML filter in the "data" request parameter narrows the to-fine
 * count. Without it the unfiltered query is used, and the result list holds only the FineData. The
 * time window timeIO is read in extractData from the "options" properties stored in the servlet
 * context.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.FineData;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLObjectList;
import com.norteto.plates.ztl.objects.ZTLParameters;
import com.norteto.plates.ztl.objects.ZTLProperties;

import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class CommandGetFineInfo extends ZTLCommand {
    private ZTLParameters params;
    /**
     * Time window in milliseconds, converted from the minutes held in the timeIO option.
     */
    private long timeIO;

    public CommandGetFineInfo(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        ZTLObjectList ret = new ZTLObjectList();
        try {
            long validated = dbLayer.countValidatedEvents();
            // Only the to-fine count uses the filter. The validated count is taken without it in
            // both branches.
            long toFine = (params != null) ? dbLayer.countEventsToFine(params, timeIO)
                    : dbLayer.countEventsToFine(timeIO);
            FineData fineData = new FineData(validated, toFine);
            ret.add(fineData);
            // The filter is echoed back only when one was supplied.
            if (params != null)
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
        // params stays null when "data" is absent, which selects the unfiltered queries in
        // doExecute.
        if (request.getParameter("data") != null) {
            String data = ServletUtil.getParameter("data", request);
            Document doc = ServletUtil.parseXml(data);
            params = ZTLDeserializer.deserializeZTLParameters(doc.getDocumentElement());
        }
        ServletContext context = request.getSession().getServletContext();
        // Converts minutes to milliseconds: a timeIO of 5 gives 5 * 60 * 1000 = 300000.
        timeIO = Long.parseLong(((ZTLProperties)context.getAttribute("options")).get("timeIO")) * 60 * 1000;
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura eventi");
    }
}
