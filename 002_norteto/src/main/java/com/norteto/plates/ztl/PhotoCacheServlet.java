/*
 * Serves JPEG photos from the local image directory, downloading a missing one first from the
 * machine that recorded it. A request path is resolved under that directory and must stay inside
 * it. If the file is absent and its name matches a timestamp-number pattern, the matching history
 * event is looked up through the database layer. The file is then copied from that event's machine
 * into the same local path and served. The database layer is taken from the servlet context in
 * init, so init must run before any doGet.
 */
package com.norteto.plates.ztl;

import com.norteto.plates.ztl.common.ImageLocator;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class PhotoCacheServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Set once in init from the "dbLayer" context attribute and shared by all requests.
     */
    private ZTLPlatesDatabaseLayer db;

    @Override
    public void init() throws ServletException {
        ServletContext context = getServletContext();
        this.db = (ZTLPlatesDatabaseLayer) context.getAttribute("dbLayer");
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        File imageDir = new File(ImageLocator.getInstance().getLocalImagePath());
        String path = req.getPathInfo();
        // A null path info becomes the image directory itself, which passes the containment check
        // and then ends in a 404 when it is opened for reading.
        File photo = new File(imageDir, path == null ? "" : path);
        // Paths are compared in canonical form, so "../" segments or links that resolve outside
        // the directory get a 404 rather than a file.
        if (!isInside(imageDir, photo)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Set before any sendError call, for every request that passes the containment check.
        resp.setContentType("image/jpeg");
        if (!photo.exists()) {
            // Photo not cached locally: fetch it from the machine that recorded the event
            Matcher matcher = Pattern.compile("(\\d+)-(\\w+)_").matcher(photo.getName());
            // For example, "1500000000-AB123CD_1.jpg" gives timestamp 1500000000 and number
            // "AB123CD". Because \w also matches '_', the number runs up to the last underscore it
            // can reach. With no match, the code falls through to the read below, which answers
            // 404.
            if (matcher.find()) {
                long tstamp = Long.parseLong(matcher.group(1));
                String number = matcher.group(2);
                try {
                    List<HistoryEvent> events = db.findByTimestampAndNumber(tstamp, number);
                    if (events.isEmpty()) {
                        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                        return;
                    } else {
                        // Only the first matching event is used.
                        HistoryEvent event = events.get(0);
                        // This is called before the machine is read from the event.
                        db.populateEvent(event);
                        String baseUrl = event.getMachine().getBaseURL().toExternalForm();
                        // The remote path mirrors the local one: the machine's base URL, then
                        // "/plates", then the original path info.
                        URL url = new URL(baseUrl + "/plates" + path);
                        // Commons IO creates missing parent directories and writes the downloaded
                        // file. An IOException propagates out of doGet.
                        FileUtils.copyURLToFile(url, photo);
                    }
                } catch (SQLException ex) {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            }
        }
        // Reached both for cached photos and for ones just downloaded; a photo that is not there
        // (or a folder) is not found.
        try (FileInputStream in = new FileInputStream(photo)) {
            IOUtils.copy(in, resp.getOutputStream());
        } catch (FileNotFoundException ex) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private static boolean isInside(File baseDir, File file) throws IOException {
        // Path.startsWith compares whole name elements, so a sibling such as "/img2" is not
        // counted as inside "/img".
        return file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath());
    }
}
