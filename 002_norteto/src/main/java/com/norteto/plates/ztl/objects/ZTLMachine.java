/*
 * Describes a remote device reached over HTTP by hostname and port with a username and password,
 * together with its cameras. Fields are fixed at construction except the camera list, which stays
 * null until setCameras, so hasCameras tells an unloaded list from an empty one. httpGetMachine
 * queries the device through httpDescribe and builds a machine with a default camera list from the
 * reply.
 */
package com.norteto.plates.ztl.objects;

import com.norteto.plates.ServletUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZTLMachine implements ZTLObject {
    private static final Log log = LogFactory.getLog(ZTLMachine.class);
    private final String description;
    private final long id;
    private final String hostname;
    private final int port;
    private final String username;
    private final String password;

    private List<ZTLCamera> cameras;

    public ZTLMachine() {
        // Placeholder values; port -1 makes getBaseURL fall back to the default HTTP port.
        this(-1, "", "", -1, "", "");
    }

    public ZTLMachine(long id, String description, String hostname, int port, String username, String password) {
        this.id = id;
        this.description = description;
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;

        cameras = null;
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

    public URL getBaseURL() throws MalformedURLException {
        // Empty file part, so the URL carries only scheme, host and port.
        return new URL("http", getHostname(), getPort(), "");
    }

    public List<ZTLCamera> getCameras() {
        return cameras;
    }

    public String getDescription() {
        return description;
    }

    public String getHostname() {
        return hostname;
    }

    public long getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public boolean hasCameras() {
        return cameras != null;
    }

    public void setCameras(List<ZTLCamera> cameras) {
        this.cameras = cameras;
    }

    public static ZTLMachine httpGetMachine(String hostname, int port, String description, String username, String password) throws IOException {
        log.info("Contacting ztl-service");
        Element el = httpDescribe(hostname, port, username, password);

        // The device's serial attribute becomes the machine id and plateslic the camera count;
        // both must be present and numeric.
        long machineId = Long.parseLong(el.getAttribute("serial"));
        byte nCams = Byte.parseByte(el.getAttribute("plateslic"));

        ZTLMachine ret = new ZTLMachine(machineId, description, hostname, port, username, password);

        // Cameras are numbered from 0 with descriptions counting from 1: a count of 3 gives
        // numbers 0, 1, 2 named Camera 1 to Camera 3, each with an empty code and the ZTLCamera
        // defaults.
        List<ZTLCamera> cams = new ArrayList<ZTLCamera>(nCams);
        for (byte i = 0; i < nCams; i++) {
            String desc = "Camera " + String.valueOf(i + 1);
            ZTLCamera c = new ZTLCamera(i, "", desc);
            cams.add(c);
        }

        ret.setCameras(cams);

        return ret;
    }

    /**
     * The machine element of the device's describe.srv answer.
     */
    public static Element httpDescribe(String hostname, int port, String username, String password) throws IOException {
        // Credentials go as URL-encoded UTF-8 query parameters user and pwd on the describe.srv
        // path.
        URL describeUrl = new URL("http", hostname, port,
                "/ztl-service/describe.srv?user=" + URLEncoder.encode(username, "UTF-8")
                + "&pwd=" + URLEncoder.encode(password, "UTF-8"));
        Document doc;
        // try-with-resources closes the stream after parsing, even when parsing throws.
        try (InputStream is = describeUrl.openStream()) {
            doc = ServletUtil.parseXml(is);
        }
        // Returns the first machine element anywhere under the document root, or null when the
        // reply has none.
        return (Element) doc.getDocumentElement().getElementsByTagName("machine").item(0);
    }

}
