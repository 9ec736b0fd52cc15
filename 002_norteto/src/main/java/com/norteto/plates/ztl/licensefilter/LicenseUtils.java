/*
 * Builds the XML page shown when a license is missing or rejected. The serial, hardware id,
 * validity, the two caller-supplied flags and the camera limit are wrapped into a fragment. The
 * fragment is rendered through ServletUtil with license.xsl and the current login, then written as
 * UTF-8 XML.
 */
package com.norteto.plates.ztl.licensefilter;

import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.objects.ZTLObjectVisitor;
import com.norteto.plates.ztl.objects.ZTLUser;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class LicenseUtils {

    private static final String LICENSE_XSL = "license.xsl";

    public static void sendLicenseResponse(HttpServletRequest request,
            HttpServletResponse response,
            LicenseManager licenseManager,
            boolean invalidSerial,
            boolean unreachableServer) throws IOException {
        // A null serial or hardware id becomes an empty element rather than the text null.
        String serial = StringUtils.defaultString(licenseManager.getSerial());
        String hardwareId = StringUtils.defaultString(licenseManager.getUniqueHardwareId());
        StringBuilder message = new StringBuilder();
        message.append("<serial>").append(StringEscapeUtils.escapeXml(serial)).append("</serial>");
        message.append("<hardwareId>").append(StringEscapeUtils.escapeXml(hardwareId)).append("</hardwareId>");
        message.append("<validLicense>").append(licenseManager.isValidLicense()).append("</validLicense>");
        message.append("<invalidSerial>").append(invalidSerial).append("</invalidSerial>");
        message.append("<unreachableServer>").append(unreachableServer).append("</unreachableServer>");
        // getMaxCamNumber throws for a serial with an unknown type letter, so no page is produced
        // for such a serial.
        message.append("<licenseLimit>").append(licenseManager.getMaxCamNumber()).append("</licenseLimit>");
        String ret = ServletUtil.getResponseXML(LICENSE_XSL, message.toString(), getLogin(request));
        ServletUtil.writeResponse("text/xml;charset=UTF-8", ret, response);
    }

    public static void sendLicenseResponse(HttpServletRequest request,
            HttpServletResponse response,
            LicenseManager licenseManager) throws IOException {
        // Used by the filter, where neither the invalid-serial flag nor the unreachable-server
        // flag applies.
        sendLicenseResponse(request, response, licenseManager, false, false);
    }

    /**
     * Returns the login text that the context's serializer produces when visiting a ZTLUser.
     * Returns null when the session holds no User or the context has no serializer.
     * request.getSession() creates a session if none exists.
     */
    private static String getLogin(HttpServletRequest request) {
        Object serializerAttr = (ZTLObjectVisitor) request.getSession().getServletContext().getAttribute("serializer");
        Object userAttr = request.getSession().getAttribute("user");
        if ((userAttr != null) && (userAttr instanceof User) && (serializerAttr != null)
                && (serializerAttr instanceof ZTLObjectVisitor)) {
            ZTLUser user = new ZTLUser((User) userAttr);
            ZTLObjectVisitor serializer = (ZTLObjectVisitor) serializerAttr;
            return (String) user.accept(serializer);
        } else {
            return null;
        }
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private LicenseUtils() {
    }

}
