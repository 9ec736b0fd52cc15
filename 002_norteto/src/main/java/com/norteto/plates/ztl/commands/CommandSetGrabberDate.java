/*
 * Looks up one camera by machine id and camera number. When a start date is given, it sets that
 * camera's last grab time to the date. extractData parses the ids and the optional "grabFromDate"
 * parameter with a DateFormat obtained from copyDateFormat under the "dateTimeStringFormat" key.
 * doExecute fails when the camera does not exist and otherwise returns it. logActivity writes an
 * entry only when a date was set, printing it with the same format.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLCamera;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CommandSetGrabberDate extends ZTLCommand {
    private static final Log log = LogFactory.getLog(CommandSetGrabberDate.class);
    private long machineId;
    private byte cameraNumber;
    private DateFormat dateFormat;
    /**
     * Stays null when the "grabFromDate" parameter is empty, which skips both the update and the
     * log entry.
     */
    private Date date;

    public CommandSetGrabberDate(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            ZTLCamera ret = dbLayer.getCamera(machineId, cameraNumber);
            if (ret == null)
                throw new IllegalArgumentException("Camera inesistente: " + machineId + "." + cameraNumber);

            if (date != null)
                dbLayer.setLastGrab(machineId, cameraNumber, date.getTime());
            return ret;
        } catch (Exception ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) throws ZTLCommandException {
        machineId = Long.parseLong(ServletUtil.getParameter("machineId", request));
        cameraNumber = Byte.parseByte(ServletUtil.getParameter("cameraNumber", request));
        dateFormat = copyDateFormat(request, "dateTimeStringFormat");
        String gfd = ServletUtil.getParameter("grabFromDate", request);
        if (!gfd.isEmpty()) {
            try {
                // Text that does not match the configured format raises ParseException, which is
                // rethrown wrapped as a ZTLCommandException.
                date = dateFormat.parse(gfd);
            } catch (ParseException ex) {
                throw ZTLCommandException.wrap(ex);
            }
        }
    }

    @Override
    protected void logActivity() throws SQLException {
        if (date != null) {
            String cameraDescription = dbLayer.getCamera(machineId, cameraNumber).getDescription();
            String description = String.format("Acquisizione di %s a partire da %s",
                    cameraDescription, dateFormat.format(date));
            logActivity(description);
        }
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("acquisizione");
    }
}
