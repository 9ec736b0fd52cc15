/*
 * Exports a batch of history events as a zip archive in a configured directory. For each event it
 * streams two image files into the archive and builds one XML element from the event and its
 * vehicle detail. It then adds the collected XML as events.xml. The archive is named from the
 * timestamp passed to fine, formatted with the export date format given to the constructor.
 * Vehicle detail is loaded from the database layer while each event is serialized, so the database
 * must be reachable during the export.
 */
package com.norteto.plates.ztl.fine;

import com.norteto.plates.ztl.common.ImageLocator;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEvent;
import com.norteto.plates.ztl.objects.ZTLPlateDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MaggioliFineBackend implements FineBackend {

    private static final Log log = LogFactory.getLog(MaggioliFineBackend.class);

    /**
     * Shared patterns for the XML attributes: the date is day, month and two-digit year, and the
     * time uses a 24-hour clock.
     */
    private static final DateFormat XML_DATE_FORMAT = new SimpleDateFormat("dd-MM-yy");

    private static final DateFormat XML_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    /**
     * Instant with a numeric zone offset, used for both the event time and the validation time.
     */
    private static final DateFormat ISO_8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    private final ZTLPlatesDatabaseLayer dbLayer;

    private DateFormat exportDateFormat;

    private final String finePath;

    public MaggioliFineBackend(ZTLPlatesDatabaseLayer dbLayer, final String tmpPath, DateFormat exportDateFormat) {
        this.dbLayer = dbLayer;
        this.finePath = tmpPath;
        this.exportDateFormat = exportDateFormat;
    }

    @Override
    public void fine(final List<HistoryEvent> events, String agentCode, long tstamp) {
        try {
            // Calls whose timestamps format to the same string target the same file, and
            // FileOutputStream replaces its previous contents.
            String dt = exportDateFormat.format(new Date(tstamp));
            File outFile = new File(finePath, "concilia-" + dt + ".zip");
            try (ZipOutputStream zipos = new ZipOutputStream(new FileOutputStream(outFile))) {
                // Images are written as zip entries while the XML is only collected in memory.
                // events.xml is added afterwards because the stream holds one open entry at a
                // time.
                String xml = serialize(events, agentCode, zipos);

                ZipEntry ze = new ZipEntry("events.xml");
                zipos.putNextEntry(ze);
                zipos.write(xml.getBytes(StandardCharsets.UTF_8));
                zipos.closeEntry();
            }
        } catch (Exception e) {
            log.error(e, e);
            throw new RuntimeException("Impossibile esportare i dati.");
        }
    }

    /**
     * Appends name="value" with a leading space and the value XML-escaped, so quotes or ampersands
     * in plate or model text cannot break the element.
     */
    protected static void addAttribute(StringBuilder sb, String name, String value) {
        sb.append(" ").append(name).append("=\"").append(StringEscapeUtils.escapeXml(value)).append("\"");
    }

    private void saveImages(HistoryEvent evt, ZipOutputStream zipos) throws IOException {
        ImageLocator loc = ImageLocator.getInstance();
        final String lip = loc.getLocalImagePath();
        // Relative image location: a folder from the locator's image date format, then the event
        // timestamp and a dash. zipImage appends the read plate number and the suffix.
        String imgLoc = loc.getImgFormat().format(new Date(evt.getTstamp())) + "/" + evt.getTstamp() + "-";
        // If the _full image fails, the exception leaves saveImages before the _env image is
        // tried.
        zipImage(zipos, lip, imgLoc, evt, "_full.jpg");
        zipImage(zipos, lip, imgLoc, evt, "_env.jpg");
    }

    private String serialize(List<HistoryEvent> events, String agentCode, ZipOutputStream zipos) throws SQLException {
        StringBuilder sb = new StringBuilder();
        serialize(sb, zipos, events, agentCode);
        return sb.toString();
    }

    private void serialize(StringBuilder sb, ZipOutputStream zipos, List<HistoryEvent> events, String agentCode)
            throws SQLException {
        sb.append("<events>");
        for (HistoryEvent evt : events) {
            try {
                saveImages(evt, zipos);
            } catch (IOException ex) {
                log.error(ex.getMessage(), ex);
            }
            serialize(sb, evt, agentCode);
        }
        sb.append("</events>");
    }

    private void serialize(StringBuilder sb, HistoryEvent evt, String agentCode)
            throws SQLException {
        Date tsd = new Date(evt.getTstamp());
        sb.append("<event");
        addAttribute(sb, "id", String.valueOf(evt.getId()));
        addAttribute(sb, "date", XML_DATE_FORMAT.format(tsd));
        addAttribute(sb, "time", XML_TIME_FORMAT.format(tsd));
        addAttribute(sb, "eventTstamp", ISO_8601.format(tsd));
        addAttribute(sb, "number", evt.getNumberValidated());
        addAttribute(sb, "validationTstamp", ISO_8601.format(new Date(evt.getValidationTstamp())));
        // retrieve info about vehicle
        dbLayer.populateEvent(evt);
        ZTLPlateDetail detail = evt.getPlate().getDetail();
        if (detail != null) {
            addAttribute(sb, "vehicleClass", detail.getVeichleId());
            addAttribute(sb, "vehicleColor", detail.getColor());
            addAttribute(sb, "vehicleModel", detail.getModel());
        } else {
            addAttribute(sb, "vehicleClass", "");
            addAttribute(sb, "vehicleColor", "");
            addAttribute(sb, "vehicleModel", "");
        }
        addAttribute(sb, "machineId", String.valueOf(evt.getMachineId()));
        addAttribute(sb, "cameraCode", evt.getCamera().getCode());
        addAttribute(sb, "agentCode", agentCode);
        sb.append("/>");
    }

    private void zipImage(ZipOutputStream zipos, final String lip, String imgLoc, HistoryEvent evt, String suffix)
            throws IOException {
        // The source file is found by the read plate number, but the archive entry is named by the
        // event id. For example, id 42 gives plates/42_full.jpg.
        File f = new File(lip + "/" + imgLoc + evt.getNumberRead() + suffix);
        ZipEntry e = new ZipEntry("plates/" + evt.getId() + suffix);
        // The file is opened before putNextEntry, so a missing file adds no empty entry to the
        // archive.
        try (InputStream fin = new FileInputStream(f)) {
            zipos.putNextEntry(e);
            IOUtils.copy(fin, zipos);
            zipos.closeEntry();
        }
        zipos.closeEntry();
    }

}
