/*
 * Registers a device. extractData reads connection details and the license manager from the
 * request. doExecute contacts the device over HTTP for its full description, then rejects it if
 * its id is already stored or if its cameras would push the total past the licensed maximum.
 * Otherwise it inserts the device. Any failure, connection errors included, reaches the caller as
 * ZTLCommandException.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.licensefilter.LicenseManager;
import com.norteto.plates.ztl.objects.ZTLMachine;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandAddMachine extends ZTLCommand {
    /**
     * Holds only form values, with id -1, until doExecute replaces it with the object the device
     * reports.
     */
    private ZTLMachine machine;
    private LicenseManager licenseManager;

    public CommandAddMachine(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            try {
                // After this line, the id and camera list checked below come from the device's
                // reply, not from the form.
                machine = ZTLMachine.httpGetMachine(machine.getHostname(), machine.getPort(), machine.getDescription(),
                        machine.getUsername(), machine.getPassword());
            } catch (IOException e) {
            	// This message travels through the outer Exception handler and is wrapped like the
            	// other failures.
            	throw new IllegalArgumentException("Impossibile connettersi: verificare i dati inseriti.");
            }

            if (dbLayer.machineExists(machine.getId())) {
                // An SQLException is used here only to carry the message to the wrap below.
                throw new SQLException("Dispositivo gia' esistente.");
            }

            int allCameras = dbLayer.countAllCameras();
            int maxCamNum = licenseManager.getMaxCamNumber();

            // Example: with 6 cameras stored, 3 reported and a limit of 8, 9 > 8 is rejected; a
            // total of exactly 8 is accepted.
            if (allCameras + machine.getCameras().size() > maxCamNum) {
                throw new SQLException("Il numero massimo di dispositivo viene superato.");
            }

            return dbLayer.insertMachine(machine);

        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        } catch (Exception ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        // The license manager comes from the "license" servlet context attribute.
        licenseManager = (LicenseManager) request.getSession().getServletContext().getAttribute("license");

        String description = ServletUtil.getParameter("description", request);
        String hostname = ServletUtil.getParameter("hostname", request);
        // A non-numeric port throws NumberFormatException here, outside doExecute's wrapping.
        int port = Integer.parseInt(ServletUtil.getParameter("port", request));
        String username = ServletUtil.getParameter("username", request);
        String password = ServletUtil.getParameter("password", request);

        this.machine = new ZTLMachine(-1L, description, hostname, port, username, password);
    }

    @Override
    protected void logActivity() throws SQLException {
        String description = "Aggiunto dispositivo " + machine.getDescription();
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica dispositivi");
    }
}
