/*
 * Holds the line regexes and LineMatcher callbacks for the tray's configuration files. One set
 * reads paths and ports into a MonitorConfig, and another rewrites a file by copying every line to
 * an output stream while replacing the matching line with a new port setting. A last callback
 * opens the URL found in the index file in the desktop browser. ConfigLoader pairs the read
 * patterns with the read callbacks, and PortChanger pairs each read pattern with the overwrite
 * callback for the same file, so the pattern decides which line is replaced.
 */
package com.norteto.plates.ztl.tray.conf;

import com.norteto.plates.ztl.tray.actions.LineMatcher;

import java.awt.Desktop;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConfigUtils {

    private ConfigUtils() {
    }

    /**
     * Group 1 is the port digits, and whitespace is allowed around each part, so "  httpPort =
     * 8080 " yields 8080.
     */
    private static Pattern WINSTONE_READ = Pattern.compile("^\\s*httpPort\\s*=\\s*(\\d+)\\s*$");
    private static Pattern MYSQL_READ = Pattern.compile("^\\s*port\\s*=\\s*(\\d+)\\s*$");
    /**
     * Group 1 is the whole URL and group 2 an optional ":port", so the URL matches with or without
     * ":8080". Only whitespace may precede "URL=".
     */
    private static Pattern INDEX_READ = Pattern.compile("^\\s*URL=(http\\:\\/\\/localhost(\\:\\d+)?\\/ztl-manager\\/index.xml)\\s*$");
    /**
     * Has no capturing group, so it can only locate the line to replace, not yield a port.
     */
    private static Pattern ZTL_READ = Pattern.compile("^\\s*db\\.base\\.url\\s*=\\s*jdbc\\:mysql\\:\\/\\/localhost\\:\\d+\\s*$");
    /**
     * Every group is optional, so a blank line matches with all groups null and the callback
     * ignores it. Groups 2, 4, 6 and 8 hold the path values, which may not contain whitespace.
     */
    private static Pattern MONITOR = Pattern.compile(
            "^(\\s*myplaztl.ini.file\\s*=\\s*(\\S+)\\s*)?"
            + "(\\s*ztl-manager.properties.file\\s*=\\s*(\\S+)\\s*)?"
            + "(\\s*winstone.properties.file\\s*=\\s*(\\S+)\\s*)?"
            + "(\\s*ztl-index.url.file\\s*=\\s*(\\S+)\\s*)?"
            + "$");

    public static Pattern monitorRegexp() {
        return MONITOR;
    }

    public static LineMatcher.Callback monitorCb(final MonitorConfig cfg) {
        return new MonitorCallback(cfg);
    }

    public static Pattern winstoneReadRegexp() {
        return WINSTONE_READ;
    }

    public static LineMatcher.Callback winstoneReadCb(final MonitorConfig cfg) {
        return new WinstoneReadCallback(cfg);
    }

    public static Pattern mysqlReadRegexp() {
        return MYSQL_READ;
    }

    public static Pattern ztlmanagerReadRegexp() {
        return ZTL_READ;
    }

    public static Pattern indexReadRegexp() {
        return INDEX_READ;
    }

    public static LineMatcher.Callback mysqlReadCb(final MonitorConfig cfg) {
        return new MysqlReadCallback(cfg);
    }

    public static LineMatcher.Callback winstoneOverwriteCb(final OutputStream out, final int newPort) {
        return new OverwriteCallback(out, String.format("httpPort=%d", newPort));
    }

    public static LineMatcher.Callback mysqlOverwriteCb(final OutputStream out, final int newPort) {
        return new OverwriteCallback(out, String.format("port=%d", newPort));
    }

    public static LineMatcher.Callback indexOverwriteCb(final OutputStream out, final int newPort) {
        return new OverwriteCallback(out, String.format("URL=http://localhost:%d/ztl-manager/index.xml", newPort));
    }

    public static LineMatcher.Callback ztlmanagerOverwriteCb(final OutputStream out, final int newPort) {
        return new OverwriteCallback(out, String.format("db.base.url=jdbc:mysql://localhost:%d", newPort));
    }

    public static LineMatcher.Callback indexBrowseCb() {
        return new BrowseCallback();
    }

    private static class MonitorCallback implements LineMatcher.Callback {

        private final MonitorConfig config;

        public MonitorCallback(final MonitorConfig config) {
            this.config = config;
        }

        /**
         * Checks the optional groups in order and applies only the first one present, so each line
         * sets at most one path.
         */
        @Override public void onLineMatch(Matcher m) throws IOException {
            if (m.group(1) != null) {
                config.setMysql(m.group(2));
            } else if (m.group(3) != null) {
                config.setZtlmanager(m.group(4));
            } else if (m.group(5) != null) {
                config.setWinstone(m.group(6));
            } else if (m.group(7) != null) {
                config.setIndex(m.group(8));
            }
        }

        @Override public void onLineUnmatch(String line) throws IOException {
        }
    }

    private static class WinstoneReadCallback implements LineMatcher.Callback {

        private final MonitorConfig config;

        public WinstoneReadCallback(final MonitorConfig config) {
            this.config = config;
        }

        /**
         * A digit run too long for an int makes parseInt throw NumberFormatException, which is not
         * an IOException.
         */
        @Override
        public void onLineMatch(Matcher m) throws IOException {
            config.setWinstonePort(Integer.parseInt(m.group(1)));
        }

        @Override
        public void onLineUnmatch(String line) throws IOException {
        }
    }

    private static class MysqlReadCallback implements LineMatcher.Callback {

        private final MonitorConfig config;

        public MysqlReadCallback(final MonitorConfig config) {
            this.config = config;
        }

        @Override
        public void onLineMatch(Matcher m) throws IOException {
            config.setMysqlPort(Integer.parseInt(m.group(1)));
        }

        @Override
        public void onLineUnmatch(String line) throws IOException {
        }
    }

    /**
     * Writes every line back with '\n' appended, so all line endings become '\n'. A matched line
     * is replaced whole by the substitute, so " port = 3306" with new port 3307 becomes
     * "port=3307". Bytes use the platform default charset, and each line is flushed at once.
     */
    private static class OverwriteCallback implements LineMatcher.Callback {

        final OutputStream os;
        final String subst;

        public OverwriteCallback(final OutputStream out, final String text) {
            this.os = out;
            this.subst = text;
        }

        @Override
        public void onLineMatch(Matcher m) throws IOException {
            byte[] bytes = subst.getBytes();
            os.write(bytes, 0, bytes.length);
            os.write('\n');
            os.flush();
        }

        @Override
        public void onLineUnmatch(String line) throws IOException {
            byte[] bytes = line.getBytes();
            os.write(bytes, 0, bytes.length);
            os.write('\n');
            os.flush();
        }
    }

    /**
     * Opens group 1 of the match, which with INDEX_READ is the full URL. A string the URI class
     * rejects is rethrown as an IOException, so callers handle a single exception type.
     */
    private static class BrowseCallback implements LineMatcher.Callback {

        @Override
        public void onLineMatch(Matcher m) throws IOException {
            try {
                Desktop.getDesktop().browse(new URI(m.group(1)));
            } catch (URISyntaxException ex) {
                throw new IOException(ex);
            }
        }

        @Override
        public void onLineUnmatch(String line) throws IOException {
        }
    }
}
