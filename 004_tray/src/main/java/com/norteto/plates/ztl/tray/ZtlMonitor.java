/*
 * Starts the tray monitor. It loads configuration from the file named by the first argument,
 * builds a tray icon with a popup of start, stop, start-option, port and browser actions, and
 * starts a ServerStatusChecker on the configured port. The checker's reachability events swap the
 * icon and toggle the start, stop and browser actions on the Swing event thread. Service names for
 * start and stop come from the optional second and third arguments. Before any of this, the
 * process id is written to a temp file, and a shutdown hook stops the checker.
 */
package com.norteto.plates.ztl.tray;

import com.norteto.plates.ztl.tray.actions.TrayActions;
import com.norteto.plates.ztl.tray.conf.ConfigLoader;
import com.norteto.plates.ztl.tray.conf.MonitorConfig;

import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZtlMonitor {

    private static final Log log = LogFactory.getLog(ServerStatusChecker.class);

    /**
     * Keyed by reachability, so a status event's Boolean value picks the icon directly.
     */
    private static final Map<Boolean, Image> icons = new HashMap<Boolean, Image>(2);

    // Main

    public static void main(String[] args) {

        // Any exception that escapes a thread, including Swing action handlers, is shown in an
        // error dialog. Exceptions from the setup below are caught and only logged, so they never
        // reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(final Thread t, final Throwable e) {
                JOptionPane.showMessageDialog(null, e,
                        ResourceBundle.getBundle("Bundle").getString("ZtlMonitor.title"), JOptionPane.ERROR_MESSAGE);
            }
        });

        try {

            // A failure here is logged inside pidTrick and does not stop startup.
            pidTrick();

            // Load icons
            icons.put(Boolean.TRUE, loadImage("/icons/server_up.png"));
            icons.put(Boolean.FALSE, loadImage("/icons/server_down.png"));

            final MonitorConfig config =
                    new MonitorConfig();

            final ConfigLoader cm =
                    new ConfigLoader();
            // args[0] is required. With no arguments the index error is caught below, and the tray
            // never appears.
            cm.loadConf(args[0], config);

            // Winstone server port
            final int port = config.getWinstonePort();
            final String toStart;
            final String toStop;
            if (args.length < 2) {
                toStart = null;
            } else {
                toStart = args[1];
            }
            // With one service name it is used for both. For example, args {conf, svc} gives svc
            // for start and stop, while args {conf} leaves both null, so the actions fall back to
            // the bundle's fixed commands.
            if (args.length < 3) {
                toStop = toStart;
            } else {
                toStop = args[2];
            }

            config.setServiceToStart(toStart);
            config.setServiceToStop(toStop);

            final ServerStatusChecker ssc =
                    new ServerStatusChecker(port);
            // Port changes made through the config reach the checker as property changes.
            config.addPropertyChangeListener(ssc);

            Runtime.getRuntime().addShutdownHook(
                    new Thread() {
                @Override
                public void run() {
                    ssc.stop();
                }
            });
            //Create TrayIcon
            final TrayIcon trayIcon =
                    new TrayIcon(
                    icons.get(Boolean.FALSE),
                    ResourceBundle.getBundle("Bundle").getString("ZtlMonitor.title"),
                    null);
            trayIcon.setImageAutoSize(true);
            final JPopupMenu popup =
                    new JPopupMenu();

            // Start
            final AbstractAction actionStart =
                    TrayActions.actionStart(toStart);
            popup.add(actionStart);

            // Stop
            final AbstractAction actionStop =
                    TrayActions.actionStop(toStop);
            // The icon starts in the down state, so only Start is enabled until the first
            // reachable event.
            actionStop.setEnabled(false);
            popup.add(actionStop);

            popup.add(new JSeparator());

            // Configure
            final ServiceStartOptionParser.Value val =
                    ServiceStartOptionParser.newParser(toStart).getValue();
            final AbstractButton cb =
                    new JCheckBoxMenuItem();
            cb.setAction(TrayActions.actionConfig(cb, toStart));
            // The service Start option is queried once at startup. A Start of 0x3 maps by ordinal
            // to DEMAND, giving an enabled, unchecked box. A failed query yields null, leaving the
            // box disabled and unchecked.
            cb.setEnabled(
                    ServiceStartOptionParser.Value.AUTO.equals(val)
                    || ServiceStartOptionParser.Value.DEMAND.equals(val));
            cb.setSelected(
                    ServiceStartOptionParser.Value.AUTO.equals(val));
            popup.add(cb);

            // Change ports
            final AbstractAction actionPorts =
                    TrayActions.actionChangePorts(config);
            // Enabled only when the loader reports that this configuration can be edited.
            actionPorts.setEnabled(cm.canConfig(config));
            popup.add(actionPorts);

            // Open server console on web browser
            final AbstractAction actionBrowser =
                    TrayActions.actionBrowser(config.getIndex());
            popup.add(actionBrowser);

            ssc.addPropertyChangeListener(
                    new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    // The checker fires only boolean values for its one property, so this cast and
                    // the later unboxing hold.
                    final Boolean isEnable =
                            (Boolean)evt.getNewValue();
                    // Called on the scheduler thread: the changes run on the Swing event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            trayIcon.setImage(icons.get(isEnable));
                            actionStart.setEnabled(!isEnable);
                            actionStop.setEnabled(isEnable);
                            actionBrowser.setEnabled(isEnable);
                        }
                    });
                }
            });

            popup.add(new JSeparator());

            // Quit
            final AbstractAction quit =
                    TrayActions.actionQuit();
            popup.add(quit);

            trayIcon.addMouseListener(
                    new PopupListener(popup));

            // The tray is populated and the listener attached before checks begin, so the first
            // status event is not missed.
            SystemTray.getSystemTray().add(trayIcon);
            ssc.start();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    // Utilities

    private static Image loadImage(String res) {
        try {
            // A missing resource or unreadable image surfaces as an unchecked exception, which
            // main's catch logs before giving up on the tray.
            return ImageIO.read(ZtlMonitor.class.getResourceAsStream(res));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /*
     * Read current pid and write it to a file in the temp directory. */
    private static void pidTrick() {
        try {
            final File file =
                    new File(System.getProperty("java.io.tmpdir"), "ztl-monitor-pid.tmp");
            final String pid =
                    lookForPIDnoExternalProcess();
            writePID(pid, file);
        } catch (Exception ex) {
            log.info(ex.getMessage(), ex);
        }
    }

    /**
     * Get pid for current process
     * @return PID */
    private static String lookForPIDnoExternalProcess() {
        final String name = ManagementFactory.getRuntimeMXBean().getName();
        /* if the java api changes the result of this call,
         * a nasty exception is raised.
         * Basically, we expect to have pid@hostname
         */
        final Pattern p =
                Pattern.compile("(\\d+)[^\\d].*");
        final Matcher m = p.matcher(name);
        // The pattern needs leading digits followed by a non-digit. For example, "1234@host"
        // yields 1234, while a name without leading digits throws, which pidTrick catches and
        // logs.
        if (m.matches()) {
            return m.group(1);
        }
        throw new IllegalStateException("Can't find process pid");
    }

    private static void writePID(String pid, File file) throws IOException {
        log.info("Writing pid " + pid + " in file " + file.getAbsolutePath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The pid is all digits, so its char count equals its byte count. The file is
            // overwritten on each start.
            out.write(pid.getBytes(), 0, pid.length());
        }
    }
}
