package com.norteto.plates.ztl.it;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.io.IOUtils;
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
	private static final String PASSWORD = "segr+ta";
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
		Files.write(new File(photos, EVENT + "-AB123CD_full.jpg").toPath(), "JPEG".getBytes(StandardCharsets.US_ASCII));
		machine = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"../stubs/machine/ZtlMachineStub.java", String.valueOf(MACHINE_PORT), String.valueOf(MACHINE), "2",
				"ztl", PASSWORD, "target/it/machine-photos").inheritIO().start();
		Thread.sleep(3000);
	}

	@AfterClass
	public static void stop() {
		machine.destroy();
	}

	private static long scalar(String sql, Object... params) throws Exception {
		try (Connection c = server.connect()) {
			return new QueryRunner().query(c, sql, rs -> rs.next() ? rs.getLong(1) : null, params);
		}
	}

	private static long count(String from, Object... params) throws Exception {
		return scalar("SELECT COUNT(*) FROM " + from, params);
	}

	private static void sql(String sql, Object... params) throws Exception {
		try (Connection c = server.connect()) {
			new QueryRunner().update(c, sql, params);
		}
	}

	/** A serial of the given licence type (its second-to-last letter), Luhn-valid, stored by the licence upload. */
	private static void licenceType(char type) throws Exception {
		String serial = Browser.serial("ZTLB234567CDEF" + type);
		admin.upload("license?action=loadLicense", "signature", "s", "x".getBytes(StandardCharsets.US_ASCII), "serial", serial);
	}

	/** The machine stand-in added as a machine, with the given password. */
	private static String addMachine(String password) throws Exception {
		return admin.post("ztl", "action", "addMachine", "description", "Varco nord", "hostname", "127.0.0.1",
				"port", String.valueOf(MACHINE_PORT), "username", "ztl", "password", password);
	}

	/** A new user of the group, with the password pw, logged in. */
	private static Browser user(String username, String group) throws Exception {
		sql("INSERT INTO `user`(username, password, firstname, group_id, pw_update) SELECT ?, MD5('pw'), ?, id, UNIX_TIMESTAMP() * 1000"
				+ " FROM `group` WHERE name = ?", username, username, group);
		Browser b = new Browser(server);
		b.login(username, "pw");
		return b;
	}

	private static void validate(long event, String number) throws Exception {
		admin.get("ztl", "action", "validateEvent", "id", String.valueOf(event), "oldNumber", "ZZ000ZZ", "number", number,
				"veichleId", "A", "model", "Fiat", "color", "nero");
	}

	@Test
	public void job2OwnProfileAndPassword() throws Exception {
		Browser mario = user("mario", "operatori");
		String page = mario.get("ztl", "action", "updateUserPassword", "username", "mario", "old", "sbagliata", "new", "x");
		assertThat(page, containsString("type=\"error\""));
		page = mario.get("ztl", "action", "updateUserPassword", "username", "mario", "old", Browser.md5("pw"), "new", Browser.md5("nuova"));
		assertThat(page, containsString("Password aggiornata"));
		assertThat(new Browser(server).login("mario", "nuova"), containsString("welcome.xsl"));
		assertThat(mario.get("config", ".action", "getTopMenu"), containsString("Validazione"));
		assertThat(admin.get("ztl", "action", "getProfile", "username", "admin"), containsString("user-info.xsl"));
	}

	@Test
	public void job4UsersAddUpdateResetRemove() throws Exception {
		String page = admin.post("ztl", "action", "addUser", "username", "luigi", "password", Browser.md5("pw"), "firstname", "Luigi",
				"lastname", "Verdi", "code", "L1", "active", "Y", "group", "operatori");
		assertThat(page, containsString("username=\"luigi\""));
		assertThat(page, not(containsString(Browser.md5("pw"))));
		assertThat(admin.post("ztl", "action", "addUser", "username", "luigi", "password", "x", "firstname", "",
				"lastname", "", "code", "", "active", "Y", "group", "operatori"), containsString("esistente."));
		admin.post("ztl", "action", "updateUser", "username", "luigi", "firstname", "Luigi", "lastname", "Bianchi",
				"code", "L2", "active", "N", "group", "operatori");
		assertEquals(1, count("`user` WHERE username='luigi' AND lastname='Bianchi' AND active_flag='N'"));
		admin.post("ztl", "action", "resetUserPassword", "username", "luigi", "password", Browser.md5("altra"));
		assertEquals(1, count("`user` WHERE username='luigi' AND password=MD5('altra')"));
		assertThat(admin.get("ztl", "action", "getUser", "username", "luigi"), containsString("<groups>"));
		admin.post("ztl", "action", "removeUser", "username", "luigi");
		assertEquals(0, count("`user` WHERE username='luigi'"));
	}

	@Test
	public void job5ActivityLogFilterExportClear() throws Exception {
		String page = admin.get("ztl", "action", "reportGetActivities", "page", "1",
				"data", "<parameters><tstampFrom>0</tstampFrom><tstampTo>0</tstampTo><username>admin</username><activity>Login</activity></parameters>");
		assertThat(page, containsString("description=\"Login\""));
		assertThat(page, containsString("pages=\""));
		assertThat(admin.get("export", "action", "reportGetActivities"), containsString(";admin;Login"));
		assertThat(admin.disposition, containsString("ZTLManager-"));
		page = admin.get("ztl", "action", "removeUserActivities");
		assertThat(page, containsString("svuotato"));
		assertEquals(0, count("activity_log WHERE activity = 'Login'"));
	}

	@Test
	public void job6MachinesAndCameras() throws Exception {
		sql("DELETE FROM camera");
		sql("DELETE FROM machine");
		licenceType('Z');
		assertThat(admin.get("ztl", "action", "getEmptyMachine"), containsString("<machine id=\"-1\""));
		String page = addMachine("sbagliata");
		assertThat(page, containsString("type=\"error\""));
		page = addMachine(PASSWORD);
		assertThat(page, containsString("<machine id=\"" + MACHINE + "\""));
		assertThat(page, not(containsString(PASSWORD)));
		assertEquals(2, count("camera WHERE machine_id = ?", MACHINE));
		admin.post("ztl", "action", "updateMachine", "data", "<machine id=\"" + MACHINE
				+ "\" description=\"Varco sud\" hostname=\"127.0.0.1\" port=\"" + MACHINE_PORT
				+ "\" username=\"ztl\" password=\"\"><camera number=\"0\" code=\"C0\" description=\"Ingresso\" type_pos=\"E\"/>"
				+ "<camera number=\"1\" code=\"C1\" description=\"Uscita\" type_pos=\"U\"/></machine>");
		assertEquals(1, count("camera WHERE type_pos = 'U' AND description = 'Uscita'"));
		assertEquals(1, count("machine WHERE password = ?", PASSWORD));
		assertThat(admin.post("ztl", "action", "updateMachine", "data", "<machine id=\"999\" description=\"\" hostname=\"127.0.0.1\""
				+ " port=\"" + MACHINE_PORT + "\" username=\"ztl\" password=\"\"/>"), containsString("Impossibile connettersi"));
		admin.get("ztl", "action", "updateGrabberFlag", "flag", "Y", "machineId", String.valueOf(MACHINE), "cameraNumber", "0");
		assertEquals(1, count("camera WHERE auto_grab_flag = 'Y'"));
		admin.get("ztl", "action", "setGrabberDate", "machineId", String.valueOf(MACHINE), "cameraNumber", "0",
				"grabFromDate", "14/12/2026 10:00:00");
		assertThat(admin.get("ztl", "action", "getMachineList"), containsString("Varco sud"));
		assertThat(admin.get("ztl", "action", "getMachine", "id", String.valueOf(MACHINE)), containsString("lastGrabString=\"14/12/2026 10:00:00\""));

		// a licence of type Z allows 5 cameras: with 4 on another machine the 2 of the stand-in are refused
		sql("INSERT INTO machine(id, description) VALUES (1, 'altra')");
		sql("INSERT INTO camera(machine_id, number) VALUES (1, 0), (1, 1), (1, 2), (1, 3)");
		admin.post("ztl", "action", "removeMachine", "id", String.valueOf(MACHINE));
		page = addMachine(PASSWORD);
		assertThat(page, containsString("numero massimo"));
		sql("DELETE FROM machine WHERE id = 1");
		addMachine(PASSWORD);
		assertEquals(2, count("camera"));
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

	private static final long EVENT = 1797238800000L; // 2026-12-14 09:00 UTC, a Monday

	/** The machine with two cameras, a category Residenti with a weekday rule, and plate AB123CD permitted in it. */
	private static void permittedPlate() throws Exception {
		if (count("machine WHERE id = ?", MACHINE) == 0) {
			licenceType('X');
			addMachine(PASSWORD);
		}
		if (count("category WHERE name = 'Residenti'") == 0) {
			admin.post("ztl", "action", "addCategory", "data", "<category id=\"-1\" name=\"Residenti\" defaultDateFrom=\"0\""
					+ " defaultDateTo=\"0\" flagCount=\"N\"><rules><rule hourFrom=\"07:00:00\" hourTo=\"20:00:00\" exactDate=\"0\">"
					+ "<days monday=\"Y\" tuesday=\"Y\" wednesday=\"Y\" thursday=\"Y\" friday=\"Y\" saturday=\"N\" sunday=\"N\"/></rule></rules>"
					+ "<gates><gate machineId=\"" + MACHINE + "\" machineDescription=\"\" cameraNumber=\"0\" cameraDescription=\"\"/></gates></category>");
		}
		if (count("plate WHERE number = 'AB123CD'") == 0) {
			admin.post("ztl", "action", "addPermission", "data", "<data><plateNumber>ab 123 cd</plateNumber>"
					+ "<permission categoryName=\"Residenti\" plateId=\"-1\" dateFrom=\"0\" dateTo=\"0\" grantedBy=\"admin\"/>"
					+ "<plateDetail plateId=\"-1\" veichleId=\"A\" model=\"Panda\" color=\"rosso\" ref=\"Rossi\"/></data>");
		}
	}

	@Test
	public void job8CategoriesWithRulesAndGates() throws Exception {
		permittedPlate();
		String page = admin.get("ztl", "action", "getCategoryList");
		assertThat(page, containsString("name=\"Residenti\""));
		long id = scalar("SELECT id FROM category WHERE name = 'Residenti'");
		page = admin.get("ztl", "action", "getCategory", "id", String.valueOf(id));
		assertThat(page, containsString("hourFrom=\"07:00:00\""));
		assertThat(page, containsString("<gate machineId=\"" + MACHINE + "\""));
		admin.post("ztl", "action", "addCategory", "data", "<category id=\"-1\" name=\"Prova\" defaultDateFrom=\"0\" defaultDateTo=\"0\"/>");
		long prova = scalar("SELECT id FROM category WHERE name = 'Prova'");
		admin.post("ztl", "action", "updateCategory", "data", "<category id=\"" + prova + "\" name=\"Prova2\" defaultDateFrom=\"0\""
				+ " defaultDateTo=\"0\" flagCount=\"N\"><rules><rule hourFrom=\"08:00:00\" hourTo=\"09:00:00\" exactDate=\"0\">"
				+ "<days monday=\"Y\" tuesday=\"N\" wednesday=\"N\" thursday=\"N\" friday=\"N\" saturday=\"N\" sunday=\"N\"/></rule></rules><gates/></category>");
		assertEquals(1, count("category_rule r JOIN category c ON r.category_id = c.id WHERE c.name = 'Prova2' AND r.days = 1"));
		admin.get("ztl", "action", "removeCategory", "id", String.valueOf(prova));
		assertEquals(0, count("category WHERE id = ?", prova));
	}

	@Test
	public void job9PermissionsSearchExportUpdateRemoveImport() throws Exception {
		permittedPlate();
		String page = admin.get("ztl", "action", "agentGetPermissions", "plateNumber", "AB1", "category", "", "ref", "", "grantedBy", "");
		assertThat(page, containsString("number=\"AB123CD\""));
		assertThat(admin.get("export", "action", "agentGetPermissions", "plateNumber", "AB1", "category", "", "ref", "", "grantedBy", ""), containsString("AB123CD;Residenti;Rossi;admin;"));
		long perm = scalar("SELECT pe.id FROM permission pe JOIN plate p ON pe.plate_id = p.id WHERE p.number = 'AB123CD'");
		assertThat(admin.get("ztl", "action", "getPermission", "permId", String.valueOf(perm)), containsString("permId=\"" + perm + "\""));
		assertThat(admin.get("ztl", "action", "getPlate", "plateNumber", "AB123CD"), containsString("model=\"Panda\""));

		// gates make a TEMP category; the added permission comes back with its id
		page = admin.post("ztl", "action", "addPermission", "data", "<data><plateNumber>ZZ999ZZ</plateNumber>"
				+ "<permission categoryName=\"\" plateId=\"-1\" categoryId=\"-1\" dateFrom=\"1000\" dateTo=\"2000\" grantedBy=\"admin\"/>"
				+ "<gates><gate machineId=\"" + MACHINE + "\" machineDescription=\"\" cameraNumber=\"1\" cameraDescription=\"\"/></gates></data>");
		long temp = scalar("SELECT pe.id FROM permission pe JOIN plate p ON pe.plate_id = p.id WHERE p.number = 'ZZ999ZZ'");
		assertThat(page, containsString("permId=\"" + temp + "\""));
		assertEquals(1, count("permission pe JOIN category c ON pe.category_id = c.id WHERE c.name = 'TEMP' AND pe.id = ?", temp));
		admin.post("ztl", "permId", String.valueOf(temp), "action", "updatePermission", "data", "<data>"
				+ "<permission categoryName=\"\" plateId=\"0\" categoryId=\"1\" dateFrom=\"1000\" dateTo=\"3000\" grantedBy=\"admin\"/></data>");
		assertEquals(3000, scalar("SELECT date_to FROM permission WHERE id = ?", temp));
		admin.get("ztl", "action", "removePermission", "permId", String.valueOf(temp), "plateNumber", "", "category", "", "ref", "", "grantedBy", "");
		assertEquals(0, count("permission WHERE id = ?", temp));

		// a hotel keeper never grants a permission without an end date
		Browser hotel = user("hotel", "albergatori");
		String guest = "<data><plateNumber>HH111HH</plateNumber><permission categoryName=\"Residenti\" plateId=\"-1\" dateFrom=\"0\" dateTo=\"%d\" grantedBy=\"hotel\"/></data>";
		assertThat(hotel.post("ztl", "action", "addPermission", "data", String.format(guest, 0)), containsString("illimitati"));
		hotel.post("ztl", "action", "addPermission", "data", String.format(guest, System.currentTimeMillis() + 86400000));
		assertEquals(1, count("permission pe JOIN plate p ON pe.plate_id = p.id WHERE p.number = 'HH111HH'"));

		page = admin.upload("ztl?action=importPermissions", "fld_fileUp", "p.csv",
				"targa;categoria;referente;da;a;tipo;modello;colore\nCD456EF;Residenti;Neri;;;A;Uno;blu\nXX;Inesistente;;;;A;;\nEF789GH;Residenti;Neri\nNC000NC;;Senza;;;A;Punto;grigio\n"
						.getBytes(StandardCharsets.UTF_8));
		assertThat(page, containsString("Errore in riga 3"));
		assertThat(page, not(containsString("Errore in riga 4")));
		// an empty category is stored as -1
		assertThat(page, not(containsString("Errore in riga 5")));
		assertEquals(1, count("permission pe JOIN plate p ON pe.plate_id = p.id WHERE p.number = 'NC000NC' AND pe.category_id = -1"));
		assertEquals(1, count("permission pe JOIN plate p ON pe.plate_id = p.id WHERE p.number = 'CD456EF'"));
		assertEquals(0, count("plate p JOIN permission pe ON pe.plate_id = p.id WHERE p.number = 'AB123CD'"));
		sql("DELETE FROM plate WHERE number = 'AB123CD'");
		permittedPlate();
	}

	@Test
	public void job16JsonApiAuthorisedAtATime() throws Exception {
		permittedPlate();
		assertEquals("true", api("authorized/AB123CD?timestamp=2026-12-14T09:00:00Z"));
		// a stored plate with the letter O: the API compares with O read as 0
		admin.post("ztl", "action", "addPermission", "data", "<data><plateNumber>OK100OK</plateNumber>"
				+ "<permission categoryName=\"Residenti\" plateId=\"-1\" dateFrom=\"0\" dateTo=\"0\" grantedBy=\"admin\"/></data>");
		assertEquals("true", api("authorized/OK100OK?timestamp=2026-12-14T09:00:00Z"));
		assertEquals("false", api("authorized/AB123CD?timestamp=2026-12-13T09:00:00Z"));
		assertEquals("false", api("authorized/AB123CD?timestamp=2026-12-14T21:00:00Z"));
		assertEquals("false", api("authorized/NO000NO?timestamp=2026-12-14T09:00:00Z"));
		assertThat(api("categories"), containsString("Residenti"));
		// a session without a user (a page asked before logging in) still authenticates by the header
		String session = new URL(server.url + "ztl").openConnection().getHeaderField("Set-Cookie").split(";")[0];
		assertEquals("true", api("authorized/AB123CD?timestamp=2026-12-14T09:00:00Z", session));
	}

	private static String api(String path, String... cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url + "api/" + path).openConnection();
		if (cookie.length > 0) {
			c.setRequestProperty("Cookie", cookie[0]);
		}
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
		try (InputStream in = c.getInputStream()) {
			return new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8).trim();
		}
	}

	/** Two events on camera 0 of the machine: AB123CD (permitted) at EVENT, ZZ000ZZ (no permission) an hour later. */
	private static void events() throws Exception {
		permittedPlate();
		sql("DELETE FROM history");
		sql("INSERT IGNORE INTO plate(number) VALUES ('ZZ000ZZ')");
		for (Object[] e : new Object[][] { { EVENT, "AB123CD" }, { EVENT + 3600000, "ZZ000ZZ" } }) {
			sql("INSERT INTO history(tstamp, number, plate_id, plate_number, machine_id, camera_number, confidence_flag)"
					+ " SELECT ?, number, id, number, ?, 0, 'Y' FROM plate WHERE number = ?", e[0], MACHINE, e[1]);
		}
	}

	private static long event(String number) throws Exception {
		return scalar("SELECT id FROM history WHERE number = ?", number);
	}

	@Test
	public void job10ValidationOfEvents() throws Exception {
		events();
		String page = admin.get("ztl", "action", "getValidationEvents");
		assertThat(page, containsString("number=\"ZZ000ZZ\""));
		long zz = event("ZZ000ZZ");
		assertThat(admin.get("ztl", "action", "selectValidationEvents", "id", String.valueOf(zz)), containsString("currentFlag=\"Y\""));
		assertThat(admin.get("ztl", "action", "selectValidationPage", "page", "1"), containsString("<events"));
		assertThat(admin.get("ztl", "action", "getEvent", "id", String.valueOf(zz)), containsString("number=\"ZZ000ZZ\""));
		validate(zz, "ZZ000ZY");
		assertEquals(1, count("history WHERE validation_tstamp >= 0 AND plate_number = 'ZZ000ZY'"));
		admin.get("ztl", "action", "invalidateEvent", "id", String.valueOf(zz));
		assertEquals(-1, scalar("SELECT validation_tstamp FROM history WHERE id = ?", zz));
		assertEquals(1, count("activity_log WHERE activity = 'Annullata validazione targa ZZ000ZY'"));
		admin.get("ztl", "action", "updateDoFineFlagEvent", "id", String.valueOf(zz), "doFineFlag", "false");
		assertEquals(0, scalar("SELECT do_fine FROM history WHERE id = ?", zz));

		// authorisation: the permitted plate's event is authorised, the other is not
		admin.get("ztl", "action", "authorizationEvents", "validated", "false");
		assertEquals(1, count("history WHERE authorization_flag = 'Y' AND number = 'AB123CD'"));
		assertEquals(1, count("history WHERE authorization_flag = 'N' AND number = 'ZZ000ZZ'"));
		admin.get("ztl", "action", "removeEvent", "id", String.valueOf(zz));
		assertEquals(0, count("history WHERE id = ?", zz));
	}

	@Test
	public void job11EventSearchExportDelete() throws Exception {
		events();
		String filter = "<parameters><tstampFrom>0</tstampFrom><tstampTo>0</tstampTo><plateNumber>ZZ0</plateNumber></parameters>";
		String page = admin.get("ztl", "action", "searcherExport", "data", filter);
		assertThat(page, containsString("number=\"ZZ000ZZ\""));
		assertThat(page, not(containsString("number=\"AB123CD\"")));
		assertThat(admin.get("export", "action", "searcherExport", "data", filter, "all", "true"), containsString(";ZZ000ZZ;"));
		assertThat(admin.disposition, containsString("transiti-"));
		admin.get("ztl", "action", "deleteEvents", "dateStringFrom", "14/12/2026 09:30:00", "dateStringTo", "14/12/2026 11:00:00");
		assertEquals(0, count("history WHERE number = 'ZZ000ZZ'"));
		assertEquals(1, count("history WHERE number = 'AB123CD'"));
	}

	@Test
	public void job12Statistics() throws Exception {
		events();
		String page = admin.get("ztl", "action", "getStatistics", "data",
				"<parameters><tstampFrom>0</tstampFrom><tstampTo>0</tstampTo><camera></camera></parameters>");
		assertThat(page, containsString("<graph_set"));
		assertThat(page, containsString("count=\"2\""));
	}

	@Test
	public void job13FinesInfoEmitDownload() throws Exception {
		events();
		long zz = event("ZZ000ZZ");
		validate(zz, "ZZ000ZZ");
		// fines wait for a validated event later than the entry/exit time (timeIO)
		sql("INSERT INTO history(tstamp, number, plate_id, plate_number, machine_id, camera_number, validation_tstamp)"
				+ " SELECT ?, number, id, number, ?, 0, 1 FROM plate WHERE number = 'ZZ000ZZ'", EVENT + 7200000, MACHINE);
		String page = admin.get("ztl", "action", "getFineInfo");
		assertThat(page, containsString("toFine=\"1\""));
		// a filter: 0 is no upper bound, and the plate details are joined
		page = admin.get("ztl", "action", "getFineInfo", "data", "<parameters><tstampTo>0</tstampTo><model>Fiat</model></parameters>");
		assertThat(page, containsString("toFine=\"1\""));
		page = admin.get("ztl", "action", "fine", "tstamp", String.valueOf(System.currentTimeMillis()));
		Matcher m = Pattern.compile("(concilia-[^\"<]+\\.zip)").matcher(page);
		assertTrue(m.find());
		byte[] zip = admin.getBytes("fine?filename=" + URLEncoder.encode(m.group(1), "UTF-8"));
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		StringBuilder names = new StringBuilder();
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			names.append(e.getName()).append(' ');
		}
		assertThat(names.toString(), containsString("events.xml"));
		assertEquals(1, count("history WHERE fined_flag = 'Y' AND id = ?", zz));
	}

	@Test
	public void job14PhotoFromTheMachine() throws Exception {
		events();
		byte[] photo = admin.getBytes("photos/2026/12/14/" + EVENT + "-AB123CD_full.jpg");
		assertEquals("JPEG", new String(photo, StandardCharsets.US_ASCII));
		assertTrue(new File(server.conf.getProperty("photo.dir"), "plates/2026/12/14/" + EVENT + "-AB123CD_full.jpg").isFile());
		admin.getBytes("photos/2026/12/14/" + EVENT + "-NO000NO_full.jpg");
		assertEquals(404, admin.status);
	}
}
