/*
 * Builds the Swing actions for the tray popup: quit, service start and stop commands, an
 * auto-start/on-demand toggle, opening the server console, and a port-editing dialog. Labels,
 * command lines and icons come from the Bundle resource and classpath icons. Each command factory
 * uses the bundle's fixed command when the service name is null, and otherwise formats the service
 * name into the bundle's pattern. Command actions wrap a CmdExecutor created when the action is
 * built and run it each time they are triggered. Beyond that, actions share state only through the
 * MonitorConfig or button passed in.
 */
package com.norteto.plates.ztl.tray.actions;

import com.norteto.plates.ztl.tray.ZtlMonitor;
import com.norteto.plates.ztl.tray.conf.ConfigUtils;
import com.norteto.plates.ztl.tray.conf.MonitorConfig;
import com.norteto.plates.ztl.tray.conf.PortChanger;
import com.norteto.plates.ztl.tray.conf.gui.ChangePortsController;
import com.norteto.plates.ztl.tray.conf.gui.ChangePortsFrame;
import com.norteto.plates.ztl.tray.conf.gui.ChangePortsModel;
import com.norteto.plates.ztl.tray.conf.gui.Model;
import com.norteto.plates.ztl.tray.conf.gui.View;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.logging.LogFactory;

/**
 * Tray action factory. */
public final class TrayActions {

    // Internationalized labels and commands
    private static final ResourceBundle bundle =
            ResourceBundle.getBundle("Bundle");

    // Private constructor
    private TrayActions() {
        // No instances
    }

    // Quit

    /**
     * {@code QUIT} tray item.
     * @return Action for quit program */
    public static AbstractAction actionQuit() {
        final Icon icon = new ImageIcon(
                ZtlMonitor.class.getResource("/icons/cancel.png"));
        return new ActionQuit(
                bundle.getString("TrayActions.quitMonitor.name"), icon);
    }

    // Start server

    /**
     * {@code START} tray item.
     * @param serviceToStart Current Ztl service {@code id}
     * @return Action for starting Ztl server */
    public static AbstractAction actionStart(final String serviceToStart) {
        final Icon icon = new ImageIcon(
                ZtlMonitor.class.getResource("/icons/start_server.png"));
        final String cmd;
        if (serviceToStart == null) {
            cmd = bundle.getString("TrayActions.startServer.cmd");
        } else {
            cmd = String.format(bundle.getString("TrayActions.startServer.fmt.cmd"), serviceToStart);
        }
        final AbstractAction ret = new ActionRunCommand(
                bundle.getString("TrayActions.startServer.name"), icon, cmd);
        // SHORT_DESCRIPTION serves as the tooltip and is also the text ActionRunCommand logs
        // before running the command.
        ret.putValue(
                AbstractAction.SHORT_DESCRIPTION, "Starting server");
        return ret;
    }

    // Stop server

    /**
     * {@code STOP} tray item.
     * @param serviceToStop Current Ztl service {@code id}
     * @return Action for stopping Ztl server */
    public static AbstractAction actionStop(final String serviceToStop) {
        final Icon icon = new ImageIcon(
                ZtlMonitor.class.getResource("/icons/stop_server.png"));
        final String cmd;
        if (serviceToStop == null) {
            cmd = bundle.getString("TrayActions.stopServer.cmd");
        } else {
            cmd = String.format(bundle.getString("TrayActions.stopServer.fmt.cmd"), serviceToStop);
        }
        final AbstractAction ret = new ActionRunCommand(
                bundle.getString("TrayActions.stopServer.name"), icon, cmd);
        ret.putValue(
                AbstractAction.SHORT_DESCRIPTION, "Stopping server");
        return ret;
    }

    // Auto-start - Demand-start option

    /**
     * {@code CONFIG} tray item.
     * @param btn {@code Button} to control for turning on off option
     * @param service {@code Service} name
     * @return Action for configuring Ztl service */
    public static AbstractAction actionConfig(
            final AbstractButton btn,
            final String service) {

        // The key is the checkbox's selected state after the click: false runs the on-demand
        // command, true the auto-start one. Both keys are filled, so ActionConfig's lookup always
        // finds an action.
        final Map<Boolean, AbstractAction> map =
                new HashMap<Boolean, AbstractAction>();
        // Demand start
        final String cmdDemand;
        if (service == null) {
            cmdDemand = bundle.getString("TrayActions.config.ondemand.cmd");
        } else {
            cmdDemand = String.format(bundle.getString("TrayActions.config.ondemand.fmt.cmd"), service);
        }
        // Built without an icon, because it is only invoked through ActionConfig and never placed
        // in the menu itself.
        final AbstractAction onDemand =
                new ActionRunCommand("OnDemand", null, cmdDemand);
        onDemand.putValue(
                AbstractAction.SHORT_DESCRIPTION, "Changing service start option: start on demand");
        map.put(Boolean.FALSE, onDemand);
        // Auto start
        final String cmdAuto;
        if (service == null) {
            cmdAuto = bundle.getString("TrayActions.config.auto.cmd");
        } else {
            cmdAuto = String.format(bundle.getString("TrayActions.config.auto.fmt.cmd"), service);
        }
        final AbstractAction onBoot =
                new ActionRunCommand("OnBoot", null, cmdAuto);
        map.put(Boolean.TRUE, onBoot);
        onBoot.putValue(
                AbstractAction.SHORT_DESCRIPTION, "Changing service start option: auto-start on boot");
        // Return configurator
        return new ActionConfig(map, btn);
    }

    // Open in web-browser

    /**
     * {@code BROWSE} tray item.
     * @param indexFilePath Path to {@code index} file
     * @return Action for opening up a web-browser */
    public static AbstractAction actionBrowser(final String indexFilePath) {
        final Icon icon = new ImageIcon(
                ZtlMonitor.class.getResource("/icons/browse.png"));
        return new ActionBrowser(
                indexFilePath,
                bundle.getString("TrayActions.browser.name"), icon);
    }

    // Ports change

    /**
     * {@code CHANGE PORTS} tray item.
     * @param c Monitor configuration
     * @return Action for changing Ztl server ports */
    public static AbstractAction actionChangePorts(final MonitorConfig c) {
        final Icon icon = new ImageIcon(
                ZtlMonitor.class.getResource("/icons/edit_ports.png"));
        return new ChangePortAction(
                bundle.getString("TrayActions.editPorts.name"), icon, c);
    }

    // ---------------------------------------------------------
    // ------------------ Static classes -----------------------

    /*
     * Quit ztl monitor. */
    private static class ActionQuit extends AbstractAction {

        public ActionQuit(
                final String name, final Icon icon) {
            super(name, icon);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Exiting runs the shutdown hooks, including the one in ZtlMonitor that stops the
            // status checker.
            System.exit(0);
        }
    }

    // Run start/stop command on server

    private static class ActionRunCommand extends AbstractAction {

        private final CmdExecutor command;

        public ActionRunCommand(
                final String actionName,
                final Icon actionIcon,
                final String command) {
            super(actionName, actionIcon);
            // The executor, and with it test mode, is fixed when the action is built.
            this.command = new CmdExecutor(command);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            LogFactory.getLog(getClass()).info(
                    getValue(AbstractAction.SHORT_DESCRIPTION));
            // Runs on the calling thread and returns once the command's output ends. The output is
            // discarded.
            command.execute();
        }
    }

    // Form for configuring server

    private static class ActionConfig extends AbstractAction {

        private final Map<Boolean, AbstractAction> actions;
        private final AbstractButton btn;

        /**
         * Constructor
         * @param actions {@code Action} to run for each selection state of the button
         * @param btn {@code Button} to control for turning on off option */
        public ActionConfig(
                final Map<Boolean, AbstractAction> actions,
                final AbstractButton btn) {
            // The menu label comes from the bundle. In ZtlMonitor the button passed in is the same
            // checkbox item this action is set on, so its selection drives the choice.
            super(bundle.getString("TrayActions.config.name"));
            this.actions = actions;
            this.btn = btn;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // A JCheckBoxMenuItem toggles its selection before firing its action, so isSelected()
            // is the state just chosen. Checking runs the auto-start command, and unchecking runs
            // the on-demand one.
            actions.get(btn.isSelected()).actionPerformed(e);
        }
    }

    // Open up a web-browser

    private static class ActionBrowser extends AbstractAction {

        private final File urlFile;

        // Constructor

        public ActionBrowser(
                final String urlFilePath,
                final String name,
                final Icon icon) {
            super(name, icon);
            // A null path makes the File constructor throw here, so the caller must pass an
            // existing path string.
            urlFile = new File(urlFilePath);
            // Checked only once, here. ZtlMonitor's status listener later sets enabled from server
            // reachability, which replaces this value.
            setEnabled(urlFile.exists());
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            InputStream in = null;
            try {
                LogFactory.getLog(getClass()).info(
                        "Opening service on browser");
                in = new FileInputStream(urlFile);
                final LineMatcher lm =
                        new LineMatcher(in);
                lm.parseAll(
                        ConfigUtils.indexReadRegexp(),
                        ConfigUtils.indexBrowseCb());
            } catch (IOException ex) {
                LogFactory.getLog(getClass()).debug(ex.getMessage());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    LogFactory.getLog(getClass()).debug(ex.getMessage());
                }
            }
        }
    }

    // Launch form for changing server ports

    private static class ChangePortAction extends AbstractAction {

        private final MonitorConfig config;

        /**
         * @param config Monitor configuration */
        public ChangePortAction(
                final String name,
                final Icon icon,
                final MonitorConfig config) {

            super(name, icon);
            this.config = config;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A separate thread keeps the caller, normally the Swing event thread, free while
            // controller.waitChange() runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each click creates its own pool, model, view and controller. The pool is
                    // handed to the controller and shut down only after waitChange() returns.
                    final ExecutorService es =
                            Executors.newCachedThreadPool();
                    final PortChanger changer =
                            new PortChanger(config);
                    // Changer, model, view and controller all receive the same MonitorConfig
                    // instance held by this action.
                    Model model =
                            new ChangePortsModel(changer, config);
                    View view =
                            new ChangePortsFrame(config);
                    final ChangePortsController controller =
                            new ChangePortsController(config, model, view, es);
                    controller.start();
                    controller.waitChange();
                    // shutdown() lets tasks already submitted finish but accepts no new ones.
                    es.shutdown();
                }
            }).start();
        }
    }
}
