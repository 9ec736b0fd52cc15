/*
 * Decides whether a passage is allowed by loading a plate's permissions and accepting as soon as
 * any one of them passes its own check against timestamp, machine and camera. One path starts from
 * a stored event's plate id. The other starts from a raw plate number, normalized so that letter O
 * and digit zero match.
 */
package com.norteto.plates.ztl.common;

import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEvent;
import com.norteto.plates.ztl.objects.Permission;

import java.sql.SQLException;
import java.util.List;

/**
 * Verifica permessi su eventi
 */
public class ZTLPermissionManager {
    private ZTLPlatesDatabaseLayer dbLayer;

    public ZTLPermissionManager(ZTLPlatesDatabaseLayer dbLayer) {
        this.dbLayer = dbLayer;
    }

    public boolean isAuthorized(int eventId) throws SQLException {
        HistoryEvent evt = dbLayer.getEvent(eventId);
        return isAuthorized(evt.getPlateId(), evt.getTstamp(),
                evt.getMachineId(), evt.getCameraNumber());
    }

    private boolean isAuthorized(int plateId, long tstamp, long machineId, byte cameraNumber) throws SQLException {
        boolean ret = false;
        // The existence test comes first, so a plate with no permissions returns false without its
        // list being loaded.
        if (dbLayer.hasPermissions(plateId)) {
            List<Permission> perms = dbLayer.getFilledPermissions(plateId);
            ret = checkPermissionDetails(perms, tstamp, machineId, cameraNumber);
        }
        return ret;
    }

    public boolean isAuthorizedIgnoreOhs(String plateNumber, long tstamp, long machineId, byte cameraNumber) throws SQLException {
        boolean ret = false;
        // Upper-casing must come before the replacement, or a lower-case o would survive. For
        // example, "ab1o2" becomes "AB1O2" and then "AB102".
        String normPlateNumber = plateNumber.toUpperCase().replaceAll("O", "0");
        if (dbLayer.hasPermissionsIgnoreOhs(normPlateNumber)) {
            List<Permission> perms = dbLayer.getFilledPermissionsIgnoreOhs(normPlateNumber);
            ret = checkPermissionDetails(perms, tstamp, machineId, cameraNumber);
        }
        return ret;
    }

    private boolean checkPermissionDetails(List<Permission> perms, long tstamp, long machineId, byte cameraNumber) {
        // An empty list gives false.
        return perms.stream().anyMatch(perm -> perm.check(tstamp, machineId, cameraNumber));
    }

}
