/*
 * Builds chart data for events that match an XML filter, with one graph set each for vehicle type,
 * access authorization, validation and fine status. extractData deserializes the filter and splits
 * a "camera" value into a machine id and a camera number. doExecute registers each set's category
 * labels, then streams the matching events through the database layer and adds every event to all
 * four sets at its local timestamp. The result lists the filter followed by the four sets, or is
 * empty when the filter could not be read.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLGraphSet;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLObjectList;
import com.norteto.plates.ztl.objects.ZTLParameters;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

public class CommandGetStatistics extends ZTLCommand {
    private ZTLParameters params;

    public CommandGetStatistics(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        ZTLObjectList ret = new ZTLObjectList();
        // A null filter, left by extractData after an InvalidParameterException, gives an empty
        // list without touching the database.
        if (params == null)
            return ret;
        try {
            ZTLGraphSet<String> vehicleGraphSet = new ZTLGraphSet<>("vehicle", "Tipo veicolo");
            dbLayer.getVeichles().forEach(v -> vehicleGraphSet.addType(v.getId(), v.getDescription()));
            // Events whose vehicle id is null are counted under the null key, which is labelled
            // "sconosciuto".
            vehicleGraphSet.addType(null, "sconosciuto");

            ZTLGraphSet<Boolean> authGraphSet = new ZTLGraphSet<>("auth", "Accesso");
            authGraphSet.addType(true, "autorizzato");
            authGraphSet.addType(false, "negato");

            ZTLGraphSet<Boolean> validGraphSet = new ZTLGraphSet<>("validated", "Validazione");
            validGraphSet.addType(true, "sì");
            validGraphSet.addType(false, "no");

            ZTLGraphSet<Boolean> finedGraphSet = new ZTLGraphSet<>("fined", "Multa");
            finedGraphSet.addType(true, "sì");
            finedGraphSet.addType(false, "no");

            // The database layer hands events to the callback one at a time instead of returning a
            // list, and each event is added to all four sets.
            dbLayer.processStatEvents(params, event -> {
                // Epoch milliseconds are placed in the JVM's default time zone, so grouping by
                // time follows server-local time.
                ZonedDateTime ts = Instant.ofEpochMilli(event.getTstamp()).atZone(ZoneId.systemDefault());
                vehicleGraphSet.addEvent(event.getVeicleId(), ts);
                authGraphSet.addEvent(event.isAuthorized(), ts);
                validGraphSet.addEvent(event.isValidated(), ts);
                finedGraphSet.addEvent(event.isFined(), ts);
            });

            // The filter comes first, then the vehicle, authorization, validation and fine sets,
            // in that fixed order.
            ret.add(params);
            ret.add(vehicleGraphSet);
            ret.add(authGraphSet);
            ret.add(validGraphSet);
            ret.add(finedGraphSet);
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
        try {
            String data = ServletUtil.getParameter("data", request);
            Document doc = ServletUtil.parseXml(data);
            params = ZTLDeserializer.deserializeZTLParameters(doc.getDocumentElement());

            // Dividi "camera" in "machineId" e "cameraNumber"
            String camera = params.get("camera");
            if (StringUtils.isNotEmpty(camera)) {
                // For example, "12#3" gives machineId "12" and cameraNumber "3". Only the first
                // '#' splits the value, so "12#3#4" yields cameraNumber "3#4".
                int idx = camera.indexOf('#');
                if (idx >= 0) {
                    params.put("machineId", camera.substring(0, idx));
                    params.put("cameraNumber", camera.substring(idx + 1));
                } else {
                    params.put("machineId", camera);
                }
            }
        } catch (InvalidParameterException ex) {
            params = null;
        }
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura eventi");
    }
}
