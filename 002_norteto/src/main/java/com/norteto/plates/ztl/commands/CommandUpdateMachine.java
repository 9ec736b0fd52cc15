/*
 * Updates a stored device record from an XML payload, but only after contacting the device at the
 * submitted hostname and port with the submitted credentials and confirming that the serial it
 * reports equals the record's id. extractData fills the machine field from the request's "data"
 * parameter and doExecute reads it, so extractData must run first. When the payload carries an
 * empty password for a device already in the database, the stored password is used both for
 * contacting the device and for the update.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLMachine;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class CommandUpdateMachine extends ZTLCommand {

    private ZTLMachine machine;
    
    public CommandUpdateMachine(final User user, final ZTLPlatesDatabaseLayer db, final Acl acl) 
            throws ZTLCommandException {
        super(user, db, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // Both conditions must hold: for an id not yet stored, the empty password is sent to
            // the device and saved as it is.
            if (machine.getPassword().isEmpty() && dbLayer.machineExists(machine.getId())) {
                // The client never receives the password: an empty one keeps the stored password.
                final ZTLMachine sent = machine;
                // The rebuilt machine copies every sent field except the password; the cameras are
                // copied with a separate call after construction.
                machine = new ZTLMachine(sent.getId(), sent.getDescription(), sent.getHostname(), sent.getPort(),
                        sent.getUsername(), dbLayer.getMachine(sent.getId()).getPassword());
                machine.setCameras(sent.getCameras());
            }
            final long serial = 
                httpGetMachineId(machine.getHostname(), machine.getPort(), 
                                 machine.getUsername(), machine.getPassword());
            // A mismatch means the address reaches another device, for example record id 1001
            // while the device answers serial 1002, so the update is refused before the database
            // is touched.
            if ( machine.getId() != serial ) {
                throw new IllegalArgumentException("I dati inseriti per IP e porta " +
                    "si riferiscono a un diverso dispositivo.");
            }
            return dbLayer.updateMachine(machine);
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        } catch (Exception ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(final HttpServletRequest request) {
        final String data = ServletUtil.getParameter("data", request);
        final Document doc = ServletUtil.parseXml(data);
        machine = ZTLDeserializer.deserializeMachine(doc.getDocumentElement());
    }

    @Override
    protected void logActivity() throws SQLException {
        final String description = "Aggiornato dispositivo " + machine.getDescription();
        logActivity(description);
    }

    private long httpGetMachineId(final String hostname, final int port, final String username, final String password) throws MalformedURLException {
        try {
            final Element el = ZTLMachine.httpDescribe(hostname, port, username, password);
            // A missing or empty serial attribute makes parseLong throw NumberFormatException,
            // which is not caught in this method.
            return Long.parseLong(el.getAttribute("serial"));
        } catch (IOException e) {
            throw new IllegalArgumentException("Impossibile connettersi: "
                    + "verificare i dati inseriti.");
        }
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica dispositivi");
    }
}
