/*
 * Servlet filter that lets a request through only when the license is valid and otherwise answers
 * with the license page. At init it takes the database layer and the license manager from servlet
 * context attributes, then loads any stored license into the manager. When the hardware
 * configuration file exists, init does nothing and every request is passed on without a license
 * check.
 */
package com.norteto.plates.ztl.licensefilter;

import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLLicense;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseFilter implements Filter {

    private static final Log log = LogFactory.getLog(LicenseFilter.class);

    private LicenseManager licenseManager;

    private ZTLPlatesDatabaseLayer dbLayer;

    private static final File HARDWARE_CONF = new File("/usr/local/etc/hardware.conf");

    public void init(FilterConfig filterConfig) throws ServletException {
        if (!HARDWARE_CONF.exists()) {
            ServletContext context = filterConfig.getServletContext();
            dbLayer = (ZTLPlatesDatabaseLayer) context.getAttribute("dbLayer");
            licenseManager = (LicenseManager) context.getAttribute("license");
            try {
                loadLicenseDB();
            } catch (SQLException ex) {
                log.warn(ex.getMessage(), ex);
            }
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // The file check comes first, so the manager is consulted only when the file is absent.
        if (HARDWARE_CONF.exists() || licenseManager.isValidLicense()) {
            chain.doFilter(request, response);
        } else {
            LicenseUtils.sendLicenseResponse(
                    (HttpServletRequest) request,
                    (HttpServletResponse) response,
                    licenseManager);
        }
    }

    public void destroy() {
    }

    private void loadLicenseDB() throws SQLException {
        // With no stored license the manager keeps its current serial and signature.
        if (dbLayer.countLicense() > 0) {
            ZTLLicense licenseDB = dbLayer.getLicense();
            licenseManager.setLicense(licenseDB.getSerial(), licenseDB.getSignature());
        }
    }

}
