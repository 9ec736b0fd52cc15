package com.norteto.plates.ztl.it;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import com.norteto.plates.license.LuhnAlgorithm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 2 and 4 to 16 over HTTP, behind the licence check, logged in as the administrator, with a
 * plate-reading machine from stubs/machine.
 */
public class JobsIT {

	private static final long MACHINE = 4242;
	private static final int MACHINE_PORT = 9917;
	private static ZtlServer server;
	private static Browser admin;
	private static Process machine;

	@BeforeClass
	public static void start() throws Exception {
		server = ZtlServer.open();
		admin = new Browser(server);
		admin.login("admin", "admin");
		File photos = new File("target/it/machine-photos/2026/12/14");
		photos.mkdirs();
		Files.write(new File(photos, "1797238800000-AB123CD_full.jpg").toPath(), "JPEG".getBytes(StandardCharsets.US_ASCII));
		machine = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"../stubs/machine/ZtlMachineStub.java", String.valueOf(MACHINE_PORT), String.valueOf(MACHINE), "2",
				"ztl", "segreta", "target/it/machine-photos").inheritIO().start();
		Thread.sleep(3000);
	}

	@AfterClass
	public static void stop() {
		machine.destroy();
	}

	private static long scalar(String sql) throws Exception {
		try (Connection c = server.connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static void sql(String... statements) throws Exception {
		try (Connection c = server.connect(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** A serial of the given licence type (its second-to-last letter), Luhn-valid, stored by the licence upload. */
	private static void licenceType(char type) throws Exception {
		String body = "ZTLB234567CDEF" + type;
		String serial = body + new LuhnAlgorithm("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567").generate(body);
		admin.upload("license?action=loadLicense", "signature", "s", "x".getBytes(StandardCharsets.US_ASCII), "serial", serial);
	}

	@Test
	public void job2OwnProfileAndPassword() throws Exception {
		sql("DELETE FROM `user` WHERE username = 'mario'",
				"INSERT INTO `user`(username, password, firstname, group_id, pw_update) SELECT 'mario', MD5('vecchia'), 'Mario', id, UNIX_TIMESTAMP() * 1000 FROM `group` WHERE name = 'operatori'");
		Browser mario = new Browser(server);
		mario.login("mario", "vecchia");
		String page = mario.get("ztl", "action", "updateUserPassword", "username", "mario", "old", "sbagliata", "new", "x");
		assertThat(page, containsString("type=\"error\""));
		page = mario.get("ztl", "action", "updateUserPassword", "username", "mario", "old", md5("vecchia"), "new", md5("nuova"));
		assertThat(page, containsString("Password aggiornata"));
		assertThat(new Browser(server).login("mario", "nuova"), containsString("welcome.xsl"));
		assertThat(mario.get("config", ".action", "getTopMenu"), containsString("Validazione"));
		assertThat(admin.get("ztl", "action", "getProfile", "username", "admin"), containsString("user-info.xsl"));
	}

	private static String md5(String s) {
		return com.google.common.hash.Hashing.md5().hashString(s, StandardCharsets.UTF_8).toString();
	}

	@Test
	public void job4UsersAddUpdateResetRemove() throws Exception {
		String page = admin.post("ztl", "action", "addUser", "username", "luigi", "password", md5("pw"), "firstname", "Luigi",
				"lastname", "Verdi", "code", "L1", "active", "Y", "group", "operatori");
		assertThat(page, containsString("username=\"luigi\""));
		assertThat(admin.post("ztl", "action", "addUser", "username", "luigi", "password", "x", "firstname", "",
				"lastname", "", "code", "", "active", "Y", "group", "operatori"), containsString("esistente."));
		admin.post("ztl", "action", "updateUser", "username", "luigi", "firstname", "Luigi", "lastname", "Bianchi",
				"code", "L2", "active", "N", "group", "operatori");
		assertEquals(1, scalar("SELECT COUNT(*) FROM `user` WHERE username='luigi' AND lastname='Bianchi' AND active_flag='N'"));
		admin.post("ztl", "action", "resetUserPassword", "username", "luigi", "password", md5("altra"));
		assertEquals(1, scalar("SELECT COUNT(*) FROM `user` WHERE username='luigi' AND password=MD5('altra')"));
		assertThat(admin.get("ztl", "action", "getUser", "username", "luigi"), containsString("<groups>"));
		admin.post("ztl", "action", "removeUser", "username", "luigi");
		assertEquals(0, scalar("SELECT COUNT(*) FROM `user` WHERE username='luigi'"));
	}

	@Test
	public void job5ActivityLogFilterExportClear() throws Exception {
		admin.get("ztl", "action", "getUserList");
		String page = admin.get("ztl", "action", "reportGetActivities", "page", "1",
				"data", "<parameters><tstampFrom>0</tstampFrom><tstampTo>0</tstampTo><username>admin</username><activity>Login</activity></parameters>");
		assertThat(page, containsString("description=\"Login\""));
		assertThat(page, containsString("pages=\""));
		String csv = admin.get("export", "action", "reportGetActivities");
		assertThat(admin.disposition, containsString("ZTLManager-"));
		assertThat(csv, containsString(";admin;Login"));
		page = admin.get("ztl", "action", "removeUserActivities");
		assertThat(page, containsString("svuotato"));
		assertEquals(0, scalar("SELECT COUNT(*) FROM activity_log WHERE activity = 'Login'"));
	}

	@Test
	public void job6MachinesAndCameras() throws Exception {
		sql("DELETE FROM camera", "DELETE FROM machine");
		licenceType('Z');
		assertThat(admin.get("ztl", "action", "getEmptyMachine"), containsString("<machine id=\"-1\""));
		String page = admin.post("ztl", "action", "addMachine", "description", "Varco nord", "hostname", "127.0.0.1",
				"port", String.valueOf(MACHINE_PORT), "username", "ztl", "password", "sbagliata");
		assertThat(page, containsString("type=\"error\""));
		page = admin.post("ztl", "action", "addMachine", "description", "Varco nord", "hostname", "127.0.0.1",
				"port", String.valueOf(MACHINE_PORT), "username", "ztl", "password", "segreta");
		assertThat(page, containsString("<machine id=\"" + MACHINE + "\""));
		assertEquals(2, scalar("SELECT COUNT(*) FROM camera WHERE machine_id = " + MACHINE));
		page = admin.post("ztl", "action", "updateMachine", "data", "<machine id=\"" + MACHINE
				+ "\" description=\"Varco sud\" hostname=\"127.0.0.1\" port=\"" + MACHINE_PORT
				+ "\" username=\"ztl\" password=\"segreta\"><camera number=\"0\" code=\"C0\" description=\"Ingresso\" type_pos=\"E\"/>"
				+ "<camera number=\"1\" code=\"C1\" description=\"Uscita\" type_pos=\"U\"/></machine>");
		assertEquals(1, scalar("SELECT COUNT(*) FROM camera WHERE type_pos = 'U' AND description = 'Uscita'"));
		admin.get("ztl", "action", "updateGrabberFlag", "flag", "Y", "machineId", String.valueOf(MACHINE), "cameraNumber", "0");
		assertEquals(1, scalar("SELECT COUNT(*) FROM camera WHERE auto_grab_flag = 'Y'"));
		admin.get("ztl", "action", "setGrabberDate", "machineId", String.valueOf(MACHINE), "cameraNumber", "0",
				"grabFromDate", "14/12/2026 10:00:00");
		assertThat(admin.get("ztl", "action", "getMachineList"), containsString("Varco sud"));
		assertThat(admin.get("ztl", "action", "getMachine", "id", String.valueOf(MACHINE)), containsString("lastGrabString=\"14/12/2026 10:00:00\""));

		// a licence of type Z allows 5 cameras: a second machine of 2 cameras goes, a fourth camera... 
		sql("INSERT INTO machine(id, description) VALUES (1, 'altra')",
				"INSERT INTO camera(machine_id, number) VALUES (1, 0), (1, 1), (1, 2), (1, 3)");
		page = admin.post("ztl", "action", "removeMachine", "id", String.valueOf(MACHINE));
		page = admin.post("ztl", "action", "addMachine", "description", "Varco nord", "hostname", "127.0.0.1",
				"port", String.valueOf(MACHINE_PORT), "username", "ztl", "password", "segreta");
		assertThat(page, containsString("numero massimo"));
		sql("DELETE FROM machine WHERE id = 1");
		admin.post("ztl", "action", "addMachine", "description", "Varco nord", "hostname", "127.0.0.1",
				"port", String.valueOf(MACHINE_PORT), "username", "ztl", "password", "segreta");
		assertEquals(2, scalar("SELECT COUNT(*) FROM camera"));
	}

	@Test
	public void job7OptionsAndVersion() throws Exception {
		String page = admin.get("ztl", "action", "getOptions");
		assertThat(page, containsString("<timeIO>5</timeIO>"));
		page = admin.post("ztl", "action", "updateOptions", "data",
				"<properties><finePath>target/it/fines</finePath><timeIO>7</timeIO><privacyFlag>false</privacyFlag></properties>");
		assertThat(page, containsString("Opzioni correttamente aggiornate"));
		assertThat(admin.get("ztl", "action", "getOptions"), containsString("<timeIO>7</timeIO>"));
	}
}
