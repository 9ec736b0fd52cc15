/*
 * Changes the mysql and HTTP ports in two steps: changePorts writes rewritten copies of the
 * affected files into temporary files, then commit puts each copy in place of its original and
 * keeps the old one as .bak, or rollback deletes the copies. A mysql change rewrites the mysql and
 * ztl-manager files, and an HTTP change rewrites the winstone and index files. The temporary-file
 * fields carry the pending changes between these calls, so commit or rollback must follow
 * changePorts. The port values in MonitorConfig are not updated here.
 */
package com.norteto.plates.ztl.tray.conf;

import com.norteto.plates.ztl.tray.actions.LineMatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortChanger implements PortChangerInterface {

    private static final Log log = LogFactory.getLog(PortChanger.class);

    private final MonitorConfig config;
    private final File mysql;
    private final File winstone;
    private final File index;
    private final File ztlmanager;

    private File tmpMysql;
    private File tmpZtlmanager;
    private File tmpWinstone;
    private File tmpIndex;

    /**
     * All four paths must be set in config, because new File with a null path throws
     * NullPointerException. ConfigLoader.canConfig checks that they are set.
     */
    public PortChanger(final MonitorConfig config) {
        this.config = config;
        this.mysql = new File(config.getMysql());
        this.ztlmanager = new File(config.getZtlmanager());
        this.winstone = new File(config.getWinstone());
        this.index = new File(config.getIndex());
    }

    /**
     * Compares against the ports currently in config, so an unchanged port writes no files. With
     * config 3306/8080, changePorts(3306, 9090) writes only the winstone and index copies.
     */
    @Override public void changePorts(final int mysqlPort, final int httpPort) throws IOException {

        if (config.getMysqlPort() != mysqlPort) {

            // The temp field is set before the original is opened, so if opening throws, rollback
            // still deletes the empty temporary file.
            tmpMysql = File.createTempFile("ztltray", "myplaztl.ini");
            FileInputStream mysqlIn = new FileInputStream(mysql);
            FileOutputStream mysqlOut = new FileOutputStream(tmpMysql);
            safeOverwriteAndClose(mysqlIn, mysqlOut, ConfigUtils.mysqlReadRegexp(), ConfigUtils.mysqlOverwriteCb(mysqlOut, mysqlPort));

            tmpZtlmanager = File.createTempFile("ztltray", "ztl-manager.properties");
            FileInputStream ztlmanagerIn = new FileInputStream(ztlmanager);
            FileOutputStream ztlmanagerOut = new FileOutputStream(tmpZtlmanager);
            safeOverwriteAndClose(ztlmanagerIn, ztlmanagerOut, ConfigUtils.ztlmanagerReadRegexp(), ConfigUtils.ztlmanagerOverwriteCb(ztlmanagerOut, mysqlPort));
        }

        if (config.getWinstonePort() != httpPort) {

            tmpWinstone = File.createTempFile("ztltray", "winstone.properties");
            FileInputStream winstoneIn = new FileInputStream(winstone);
            FileOutputStream winstoneOut = new FileOutputStream(tmpWinstone);
            safeOverwriteAndClose(winstoneIn, winstoneOut, ConfigUtils.winstoneReadRegexp(), ConfigUtils.winstoneOverwriteCb(winstoneOut, httpPort));

            tmpIndex = File.createTempFile("ztltray", "ztl-index.url");
            FileInputStream indexIn = new FileInputStream(index);
            FileOutputStream indexOut = new FileOutputStream(tmpIndex);
            safeOverwriteAndClose(indexIn, indexOut, ConfigUtils.indexReadRegexp(), ConfigUtils.indexOverwriteCb(indexOut, httpPort));
        }
    }

    /**
     * Deleting only the temporary files leaves the originals untouched; the fields are cleared,
     * so a later commit moves only what a later change wrote.
     */
    @Override public void rollback() {
        if (tmpMysql != null) {
            tmpMysql.delete();
            tmpMysql = null;
        }
        if (tmpZtlmanager != null) {
            tmpZtlmanager.delete();
            tmpZtlmanager = null;
        }
        if (tmpWinstone != null) {
            tmpWinstone.delete();
            tmpWinstone = null;
        }
        if (tmpIndex != null) {
            tmpIndex.delete();
            tmpIndex = null;
        }
    }

    @Override public void commit() {
        if (tmpMysql != null) {
            substituteFileAndKeepBackup(mysql, tmpMysql);
        }
        if (tmpZtlmanager != null) {
            substituteFileAndKeepBackup(ztlmanager, tmpZtlmanager);
        }
        if (tmpWinstone != null) {
            substituteFileAndKeepBackup(winstone, tmpWinstone);
        }
        if (tmpIndex != null) {
            substituteFileAndKeepBackup(index, tmpIndex);
        }
    }

    /**
     * Closes the output before the input, and closes both even when parsing throws. A parse error
     * still propagates to changePorts and leaves a partial temporary file for rollback to delete.
     */
    private void safeOverwriteAndClose(final InputStream in, final OutputStream out, final Pattern pattern, final LineMatcher.Callback callback) throws IOException {
        LineMatcher lm = new LineMatcher(in);
        try {
            lm.parseAll(pattern, callback);
        } finally {
            try {
                out.close();
            } catch (IOException ioe) {
                log.debug(ioe.getMessage());
            }
            try {
                in.close();
            } catch (IOException ioe) {
                log.debug(ioe.getMessage());
            }
        }
    }

    /**
     * The original is renamed to .bak first; the new file takes its place only if that rename
     * succeeds, otherwise the original stays and the temporary file is left behind. The new file
     * is moved, copied across volumes; when that fails the original comes back from .bak.
     */
    private void substituteFileAndKeepBackup(final File origFile, final File newFile) {
        File backup = getBackupFile(origFile);
        // An older .bak is removed first. If it can't be deleted, the check below skips the swap
        // and the original stays in place.
        if (backup.exists()) {
            backup.delete();
        }
        if (!backup.exists() && origFile.renameTo(backup)) {
            try {
                // No replace option is needed here: the rename just freed the original path, and
                // Files.move fails if something is still there.
                Files.move(newFile.toPath(), origFile.toPath());
            } catch (IOException ex) {
                log.info("Can't replace " + origFile + " : " + ex.getMessage());
                backup.renameTo(origFile);
            }
        }
    }

    /**
     * Package-private accessors for the pending temporary files; each is null when no change is
     * pending.
     */
    File getTmpMysqlFile() {
        return tmpMysql;
    }

    File getTmpZtlmanagerFile() {
        return tmpZtlmanager;
    }

    File getTmpWinstoneFile() {
        return tmpWinstone;
    }

    File getTmpIndexFile() {
        return tmpIndex;
    }

    /**
     * For example, a/myplaztl.ini maps to a/myplaztl.ini.bak in the same folder, so each commit
     * replaces the previous backup.
     */
    static File getBackupFile(final File origFile) {
        return new File(origFile.getAbsolutePath() + ".bak");
    }
}
