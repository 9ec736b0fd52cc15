/*
 * Writes event and plate changes through the database layer and removes an event's image files
 * from disk. Authorization checks go straight to the permission manager. updateEventAuthorization
 * stores the flag and, when the privacy flag is also set, deletes the event in this order: its
 * three image files, then any directories left empty up the tree, then the database row.
 */
package com.norteto.plates.ztl.common;

import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEvent;
import com.norteto.plates.ztl.objects.ZTLPlate;

import java.io.File;
import java.sql.SQLException;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Operazioni di aggiornamento del DB
 */
public class ZTLDbUpdater {
    private final static Log log = LogFactory.getLog(ZTLDbUpdater.class);
    private final ZTLPlatesDatabaseLayer dbLayer;
    private final ZTLPermissionManager pm;

    public ZTLDbUpdater(ZTLPlatesDatabaseLayer dbLayer, ZTLPermissionManager pm) {
        this.dbLayer = Objects.requireNonNull(dbLayer);
        this.pm = Objects.requireNonNull(pm);
    }

    public boolean isAuthorizedIgnoreOhs(String plateNumber, long tstamp, long machineId, byte camera) throws SQLException {
        return pm.isAuthorizedIgnoreOhs(plateNumber, tstamp, machineId, camera);
    }

    public void deleteEventWithObjects(HistoryEvent evt) throws SQLException {
        log.debug("evento #" + evt.getId());
        deleteEventObjects(evt);
        log.debug("Cancellazione evento #" + evt.getId());
        dbLayer.deleteEvent(evt.getId());
    }

    public String getLinkPrefix(long tstamp, String plateNumber) {
        return String.valueOf(tstamp) + "-" + plateNumber;
    }

    /**
     * Looks the plate up by number and inserts only on a miss. A new plate gets its detail row
     * right after its own row, so an existing plate is never given a second detail row from here.
     */
    public ZTLPlate getOrCreatePlate(String number) throws SQLException {
        ZTLPlate ret = dbLayer.getPlate(number);
        if (ret == null) {
            ret = dbLayer.insertPlate(number);
            dbLayer.insertPlateDetail(ret.getId());
        }
        return ret;
    }

    public void updateEventAuthorization(int eventId, boolean authFlag, boolean privacyFlag) throws SQLException {
        dbLayer.updateAuthorizationFlag(eventId, authFlag);
        // An event is removed only when it is authorized and the privacy flag is set. It is
        // re-read by id because the file deletion needs its link prefix and timestamp.
        if (authFlag && privacyFlag) {
            HistoryEvent event = dbLayer.getEvent(eventId);
            deleteEventWithObjects(event);
        }
    }

    private void deleteEventObjects(HistoryEvent evt) throws SQLException {
        log.debug("Cancellazione oggetti evento #" + evt.getId());
        String imgPrefix = ImageLocator.getInstance().getImgPathPrefix(evt.getLinkPrefix(),
                evt.getTstamp());
        File f = new File(imgPrefix + "_full.jpg");
        // The return value of each delete is ignored, so a missing image stops neither the other
        // deletions nor the row deletion.
        f.delete();
        new File(imgPrefix + "_env.jpg").delete();
        new File(imgPrefix + ".jpg").delete();
        deleteParents(f);
    }

    private void deleteParents(File f) {
        File parent = f.getParentFile();
        // Removes the parent only if it exists and is empty, then climbs one level. The climb
        // stops at the first non-empty directory or at one named plates, which is kept even when
        // empty.
        if (parent.exists() && parent.listFiles().length == 0 && !"plates".equals(parent.getName())) {
            parent.delete();
            deleteParents(parent);
        }
    }
}
