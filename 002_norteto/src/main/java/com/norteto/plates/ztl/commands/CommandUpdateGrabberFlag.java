/*
 * Turns grabbing on or off for one camera. extractData reads "flag" through
 * ServletUtil.string2boolean, along with the machine id and camera number. doExecute checks that
 * the camera exists, stores the flag with updateGrabberFlag and returns the camera. logActivity
 * fetches the camera again to get its description.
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

import javax.servlet.http.HttpServletRequest;

public class CommandUpdateGrabberFlag extends ZTLCommand {
    /**
     * Filled by extractData and read by doExecute and logActivity.
     */
    boolean flag;
    long machineId;
    byte cameraNumber;

    public CommandUpdateGrabberFlag(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        ZTLCamera ret;
        try {
            ret = dbLayer.getCamera(machineId, cameraNumber);
            // A missing camera raises IllegalArgumentException, which the general catch below
            // wraps into a ZTLCommandException.
            if (ret == null)
                throw new IllegalArgumentException("Camera inesistente: "+machineId+"."+cameraNumber);
            dbLayer.updateGrabberFlag(flag, machineId, cameraNumber);
            return ret;
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        } catch (Exception ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        flag = ServletUtil.string2boolean(ServletUtil.getParameter("flag", request));
        machineId = Long.parseLong(ServletUtil.getParameter("machineId", request));
        // Byte.parseByte accepts only -128 to 127, so a larger camera number fails here with
        // NumberFormatException.
        cameraNumber = Byte.parseByte(ServletUtil.getParameter("cameraNumber", request));
    }

    @Override
    protected void logActivity() throws SQLException {
        String cameraDescription = dbLayer.getCamera(machineId, cameraNumber).getDescription();
        // A true flag gives "Start acquisizione da" followed by the camera description; a false
        // flag gives "Stop" with the same text.
        String description = (flag ? "Start" : "Stop") + " acquisizione da " + cameraDescription;
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("acquisizione");
    }
}
