package com.norteto.plates.ztl.tray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norteto.plates.ztl.tray.conf.ConfigLoader;
import com.norteto.plates.ztl.tray.conf.MonitorConfig;
import com.norteto.plates.ztl.tray.conf.PortChanger;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 18 through the tray's own classes: the config, change ports, the start-mode answer. */
public class TrayJobsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File file(String name, String text) throws IOException {
        File f = dir.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(path(name)).toPath()), StandardCharsets.ISO_8859_1);
    }

    private MonitorConfig load() throws IOException {
        File monitor = new File(dir.getRoot(), "monitor.conf");
        if (!monitor.exists()) {
            file("myplaztl.ini", "[mysqld]\nport=3307\ndatadir=data/mariadb\n");
            file("ztl-manager.properties", "jdbc.driver=x\ndb.base.url=jdbc:mysql://localhost:3307\n");
            file("winstone.properties", "httpPort=8080\nprefix=/ztl-manager\n");
            file("ztl-index.url", "[InternetShortcut]\nURL=http://localhost:8080/ztl-manager/index.xml\n");
            Files.write(monitor.toPath(), String.format("myplaztl.ini.file = %s\nztl-manager.properties.file = %s\n"
                    + "winstone.properties.file = %s\nztl-index.url.file = %s\n", path("myplaztl.ini"),
                    path("ztl-manager.properties"), path("winstone.properties"), path("ztl-index.url")).getBytes());
        }
        MonitorConfig cfg = new MonitorConfig();
        new ConfigLoader().loadConf(monitor.getPath(), cfg);
        return cfg;
    }

    private String path(String name) {
        return new File(dir.getRoot(), name).getPath();
    }

    @Test
    public void configIsReadFromTheFourFiles() throws IOException {
        MonitorConfig cfg = load();
        assertEquals(3307, cfg.getMysqlPort().intValue());
        assertEquals(8080, cfg.getWinstonePort().intValue());
        assertTrue(new ConfigLoader().canConfig(cfg));
        // a monitor file without the other paths: what is there is read, and ports can't be changed
        Files.write(new File(path("monitor.conf")).toPath(), ("myplaztl.ini.file = " + path("myplaztl.ini") + "\n").getBytes());
        cfg = load();
        assertEquals(3307, cfg.getMysqlPort().intValue());
        assertFalse(new ConfigLoader().canConfig(cfg));
    }

    @Test
    public void changePortsRewritesTheFilesAndAFailedChangeLeavesThem() throws IOException {
        MonitorConfig cfg = load();
        PortChanger pc = new PortChanger(cfg);
        pc.changePorts(3310, 8080);
        pc.rollback();
        assertEquals("[mysqld]\nport=3307\ndatadir=data/mariadb\n", read("myplaztl.ini"));
        // after a failed change, a change of the other port leaves the first files alone
        pc.changePorts(3307, 9090);
        pc.commit();
        assertEquals("[mysqld]\nport=3307\ndatadir=data/mariadb\n", read("myplaztl.ini"));
        assertTrue(read("ztl-manager.properties").contains("db.base.url=jdbc:mysql://localhost:3307"));
        assertTrue(read("winstone.properties").contains("httpPort=9090\n"));
        assertTrue(read("ztl-index.url").contains("URL=http://localhost:9090/ztl-manager/index.xml"));

        PortChanger both = new PortChanger(load());
        both.changePorts(3311, 9090);
        both.commit();
        assertTrue(read("myplaztl.ini").contains("port=3311\n"));
        assertTrue(read("ztl-manager.properties").contains("db.base.url=jdbc:mysql://localhost:3311"));

        // a new file that can't take the original's place leaves the original
        PortChanger lost = new PortChanger(load());
        lost.changePorts(3311, 8081);
        for (File tmp : new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.matches("ztltray.*winstone.properties"))) {
            tmp.delete();
        }
        lost.commit();
        assertTrue(read("winstone.properties").contains("httpPort=9090\n"));
    }

    @Test
    public void startModeIsReadFromTheRegistryAnswer() {
        String answer = "\nHKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\services\\ztl-manager\n    Start    REG_DWORD    0x3\n";
        assertEquals(ServiceStartOptionParser.Value.DEMAND, new ServiceStartOptionParser(answer).getValue());
        assertEquals(ServiceStartOptionParser.Value.AUTO,
                new ServiceStartOptionParser(answer.replace("0x3", "0x2")).getValue());
        assertNull(new ServiceStartOptionParser(null).getValue());
    }

    @Test
    public void statusCheckerSeesThePortGoUpAndDown() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        BlockingQueue<Object> states = new LinkedBlockingQueue<>();
        ServerStatusChecker checker = new ServerStatusChecker(socket.getLocalPort());
        checker.addPropertyChangeListener(e -> states.add(e.getNewValue()));
        checker.start();
        assertEquals(Boolean.TRUE, states.poll(10, TimeUnit.SECONDS));
        socket.close();
        assertEquals(Boolean.FALSE, states.poll(10, TimeUnit.SECONDS));
        checker.stop();
    }
}
