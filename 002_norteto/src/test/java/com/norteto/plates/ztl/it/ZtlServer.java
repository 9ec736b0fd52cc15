package com.norteto.plates.ztl.it;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * The war as the program runs it: Winstone (target/winstone.jar) on the exploded webapp, with the
 * settings of conf/ztl-manager.properties against the MariaDB that scripts/mariadb.sh started.
 * The database plates is dropped once, so the first start creates it from the scripts. Without
 * the licence filter the tests begin behind the licence check.
 */
public final class ZtlServer {

	private static final File TARGET = new File("target");
	private static final File CONF = new File("../conf/ztl-manager.properties");
	/**
	 * One server of each kind per JVM, shared by every test class.
	 */
	private static ZtlServer open;
	private static ZtlServer licensed;

	public final String url;
	public final Properties conf = new Properties();
	private final Process process;

	/** The server with the licence filter left out of web.xml. */
	public static synchronized ZtlServer open() throws Exception {
		if (open == null) {
			open = new ZtlServer(false);
		}
		return open;
	}

	/** The server as shipped, licence filter in place. */
	public static synchronized ZtlServer licensed() throws Exception {
		// Starting the open server first makes its DROP DATABASE run before this server uses the
		// database, never under it.
		open();
		if (licensed == null) {
			licensed = new ZtlServer(true);
		}
		return licensed;
	}

	private ZtlServer(boolean licenseFilter) throws Exception {
		final File it = new File(TARGET, "it");
		final File webroot = new File(it, licenseFilter ? "webroot-licensed" : "webroot");
		FileUtils.deleteDirectory(webroot);
		FileUtils.copyDirectory(new File(TARGET, "ztl-manager"), webroot);
		if (!licenseFilter) {
			final File webXml = new File(webroot, "WEB-INF/web.xml");
			final String xml = new String(Files.readAllBytes(webXml.toPath()), StandardCharsets.UTF_8);
			// (?s) lets .*? span lines, and the lazy match removes only the LicenseFilter mapping;
			// the filter declaration stays.
			Files.write(webXml.toPath(), xml.replaceAll(
					"(?s)<filter-mapping>\\s*<filter-name>LicenseFilter</filter-name>.*?</filter-mapping>", "")
					.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = new FileInputStream(CONF)) {
			conf.load(in);
		}
		// Photos go under target/it, and the open server clears them together with the database.
		conf.setProperty("photo.dir", new File(it, "photos").getAbsolutePath());
		final File settings = new File(it, "ztl-manager.properties");
		try (OutputStream out = new FileOutputStream(settings)) {
			conf.store(out, null);
		}
		if (!licenseFilter) {
			FileUtils.deleteDirectory(new File(it, "photos"));
			// An empty database name connects to the server itself, since plates may not exist
			// yet.
			try (Connection c = connect(conf, ""); Statement st = c.createStatement()) {
				st.execute("DROP DATABASE IF EXISTS plates");
			}
		}
		final int port;
		// Port 0 lets the OS choose a free port; the socket is closed so Winstone can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		url = "http://localhost:" + port + "/ztl-manager/";
		process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dztl.config=" + settings.getAbsolutePath(), "-jar", new File(TARGET, "winstone.jar").getPath(),
				"--webroot=" + webroot.getPath(), "--prefix=/ztl-manager", "--httpPort=" + port, "--ajp13Port=-1")
				.redirectErrorStream(true).redirectOutput(new File(it, "winstone-" + port + ".log")).start();
		// Stops Winstone when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Up to 120 tries with a 500 ms pause after each refused connection, about a minute. Any
		// HTTP status counts as up.
		for (int i = 0; i < 120; i++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url + "index.xsl").openConnection();
				if (c.getResponseCode() > 0) {
					// the first request starts the context: wait for its answer
					new URL(url + "license").openStream().close();
					return;
				}
			} catch (IOException notYet) {
				Thread.sleep(500);
			}
		}
		throw new IllegalStateException("Winstone non risponde: " + url);
	}

	/** A connection to the database plates with the server's account. */
	public Connection connect() throws SQLException {
		return connect(conf, "plates");
	}

	/**
	 * The database name is appended to db.base.url after a slash.
	 */
	private static Connection connect(Properties conf, String db) throws SQLException {
		return DriverManager.getConnection(conf.getProperty("db.base.url") + "/" + db,
				conf.getProperty("db.user"), conf.getProperty("db.password"));
	}
}
