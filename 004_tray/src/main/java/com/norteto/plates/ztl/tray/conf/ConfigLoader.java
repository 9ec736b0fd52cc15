/*
 * Reads a monitor file that names four other configuration files, then reads the winstone and
 * mysql files to pick up their ports into a shared MonitorConfig. It marks each port editable only
 * when every file a change to it would rewrite exists and is writable. Each file is scanned line
 * by line by LineMatcher with a regex from ConfigUtils, and the paired callback stores the matches
 * in the config. A missing file or a read error is logged and skipped rather than reported to the
 * caller.
 */
package com.norteto.plates.ztl.tray.conf;

import com.norteto.plates.ztl.tray.actions.LineMatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigLoader {

    private static final Log log = LogFactory.getLog(ConfigLoader.class);

    /**
     * True only when all four referenced paths are set and exist.
     */
    public boolean canConfig(MonitorConfig config) {
        return exists(config.getMysql())
            && exists(config.getZtlmanager())
            && exists(config.getWinstone())
            && exists(config.getIndex());
    }

    private static boolean exists(final String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The monitor file must be read first, because it sets the four paths that the later reads and
     * the editable checks use. If it leaves a path unset, that read is skipped and the port keeps
     * the default from MonitorConfig.
     */
    public void loadConf(final String confFilePath, final MonitorConfig config) {

        loadFileByLine(confFilePath, ConfigUtils.monitorRegexp(), ConfigUtils.monitorCb(config));

        loadFileByLine(config.getWinstone(), ConfigUtils.winstoneReadRegexp(), ConfigUtils.winstoneReadCb(config));
        // Changing the HTTP port rewrites both the winstone and the index file, so both must exist
        // and be writable.
        config.setWinstonePortEditable(
                exists(config.getWinstone())
                && exists(config.getIndex())
                && new File(config.getWinstone()).canWrite()
                && new File(config.getIndex()).canWrite()
                );

        loadFileByLine(config.getMysql(), ConfigUtils.mysqlReadRegexp(), ConfigUtils.mysqlReadCb(config));
        // A mysql port change rewrites both the mysql and the ztl-manager file.
        config.setMysqlPortEditable(
                exists(config.getMysql())
                && exists(config.getZtlmanager())
                && new File(config.getMysql()).canWrite()
                && new File(config.getZtlmanager()).canWrite()
                );
    }

    /**
     * Opens the file, feeds every line to the callback and closes the stream in every case. After
     * a read error mid-file, whatever the callback already stored stays in the config.
     */
    private static void loadFileByLine(final String path, final Pattern pattern, LineMatcher.Callback callback) {
        InputStream is = fileIS(path);
        if (is != null) {
            LineMatcher lm = new LineMatcher(is);
            try {
                lm.parseAll(pattern, callback);
            } catch (IOException ex) {
                log.info("Error parsing monitor.properties " + ex.getMessage());
            } finally {
                try {
                    is.close();
                } catch (IOException ioe) {
                    log.debug(ioe.getMessage());
                }
            }
        }
    }

    /**
     * Returns null for a missing file or an unset path so callers skip it; the default ports in
     * MonitorConfig then stay in effect.
     */
    private static InputStream fileIS(final String path) {
        if (path == null) {
            log.info("Can't find file: no path set");
            return null;
        }
        try {
            return new FileInputStream(new File(path));
        } catch (FileNotFoundException ex) {
            log.info("Can't find file " + path + " : " + ex.getMessage());
            return null;
        }
    }
}
