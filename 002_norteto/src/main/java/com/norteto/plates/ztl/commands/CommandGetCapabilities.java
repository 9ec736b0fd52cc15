/*
 * Reports which licensed features the client may use, as a ZTLCapabilities object that carries
 * only the hotels switch. The switch is read from the LicenseManager stored in the servlet context
 * under "license".
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.licensefilter.LicenseManager;
import com.norteto.plates.ztl.objects.ZTLCapabilities;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class CommandGetCapabilities extends ZTLCommand {
    private boolean hotels;

    public CommandGetCapabilities(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        ZTLCapabilities capabilities = new ZTLCapabilities();
        // The value was read during extractData, so doExecute only copies the stored boolean into
        // a new capabilities object.
        capabilities.setHotels(hotels);
        return capabilities;
    }

    @Override
    public void extractData(HttpServletRequest request) throws ZTLCommandException {
        LicenseManager licenseManager =
                (LicenseManager) request.getSession().getServletContext().getAttribute("license");
        this.hotels = licenseManager.hasCapability("hotels");
    }

    @Override
    protected void logActivity() throws SQLException {
        // Does nothing
    }

    /**
     * No privilege is checked and nothing is logged, so any user who reaches this command gets the
     * capabilities.
     */
    @Override
    public void checkPermission() throws PermissionDeniedException {
        // Does nothing
    }
}
