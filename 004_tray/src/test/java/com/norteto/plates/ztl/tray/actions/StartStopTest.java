package com.norteto.plates.ztl.tray.actions;

import static org.junit.Assert.assertEquals;

import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;

/** Job 18: start, stop and start mode run the service manager's commands (CmdExecutor's test mode echoes them). */
public class StartStopTest {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("Bundle");

    @After
    public void off() {
        CmdExecutor.enableTest(false);
    }

    private static String run(String key) {
        CmdExecutor.enableTest(true);
        return new CmdExecutor(String.format(BUNDLE.getString(key), "ztl-manager")).execute();
    }

    @Test
    public void commandsOfTheService() {
        assertEquals("net start ztl-manager", run("TrayActions.startServer.fmt.cmd"));
        assertEquals("net stop ztl-manager", run("TrayActions.stopServer.fmt.cmd"));
        assertEquals("sc config ztl-manager start= auto", run("TrayActions.config.auto.fmt.cmd"));
        assertEquals("sc config ztl-manager start= demand", run("TrayActions.config.ondemand.fmt.cmd"));
        assertEquals("reg query HKLM\\SYSTEM\\CurrentControlSet\\services\\ztl-manager /v Start", run("registry.query.fmt"));
    }
}
