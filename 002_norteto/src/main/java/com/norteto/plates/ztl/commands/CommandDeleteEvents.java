/*
 * Deletes the events that fall between two optional dates taken from the request, and answers with
 * how many rows the database layer removed. The dates are filled only by extractData, so it must
 * run before doExecute. logActivity is empty, so deletions are not recorded as activity.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLMessageInfo;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.Date;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;

public final class CommandDeleteEvents extends ZTLCommand {
    private DateFormat dateFormat;
    private Date dateFrom;
    private Date dateTo;

    public CommandDeleteEvents(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            int deleted = dbLayer.deleteEvents(dateFrom, dateTo);
            // For 12 removed rows the message reads "Sono stati eliminati 12 eventi".
            return new ZTLMessageInfo("Sono stati eliminati "+ String.valueOf(deleted) + " eventi");
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) throws ZTLCommandException {
        try {
            // Must come before the two date reads below, which parse with this format.
            dateFormat = copyDateFormat(request, "dateTimeStringFormat");
            this.dateFrom = getDateParameter(request, "dateStringFrom");
            this.dateTo = getDateParameter(request, "dateStringTo");
        } catch (ParseException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    /**
     * An empty parameter yields null, leaving that end of the range to deleteEvents. Otherwise the
     * text is parsed with the request's date-time format and turned into a java.sql.Date from its
     * epoch milliseconds. Text that does not match the format raises ParseException, which
     * extractData wraps.
     */
    private Date getDateParameter(HttpServletRequest request, String param) throws ParseException {
        String from = ServletUtil.getParameter(param, request);
        final Date date;
        if (from.isEmpty()) {
            date = null;
        } else {
            date = new Date(dateFormat.parse(from).getTime());
        }
        return date;
    }

    @Override
    protected void logActivity() throws SQLException {
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica eventi");
    }
}
