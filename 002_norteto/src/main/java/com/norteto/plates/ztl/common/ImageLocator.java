package com.norteto.plates.ztl.common;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Where the photos of the events are: a folder named "plates" under the photo folder of the
 * server's settings, one sub-folder a day (yyyy/MM/dd), files named by the event's link prefix
 * ("tstamp-number") and a suffix (_full.jpg, _env.jpg, .jpg). The browser gets them from
 * PhotoCacheServlet under URL_PATH.
 */
public final class ImageLocator {

    /** PhotoCacheServlet's mapping, relative to the context root. */
    public static final String URL_PATH = "photos";

    private static final ImageLocator INSTANCE = new ImageLocator();

    private String localImagePath = new File("plates").getAbsolutePath();

    public static ImageLocator getInstance() {
        return INSTANCE;
    }

    /** Called once at start from the server's settings. */
    public void setPhotoDir(String photoDir) {
        localImagePath = new File(photoDir, "plates").getAbsolutePath();
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    /** A new instance each call: SimpleDateFormat is not thread-safe. */
    public DateFormat getImgFormat() {
        return new SimpleDateFormat("yyyy/MM/dd");
    }

    public String getImgPathPrefix(String linkPrefix, long tstamp) {
        return localImagePath + File.separator + getImgFormat().format(new Date(tstamp)) + File.separator + linkPrefix;
    }

    public String getImgUrlPrefix(String linkPrefix, long tstamp) {
        return URL_PATH + "/" + getImgFormat().format(new Date(tstamp)) + "/" + linkPrefix;
    }

    private ImageLocator() {
    }
}
