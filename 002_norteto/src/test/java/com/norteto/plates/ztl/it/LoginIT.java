/*
 * Exercises login, logout, the hashed challenge login, the ACL refusals, the expired password and
 * the group-based top menu against the shared open server. start() seeds three users of the
 * operatori group before any test runs: spento is inactive, vecchio has a long-past password
 * update time, and oper is active with a current one. Each test builds its own Browser, so no
 * session carries over from one check to the next.
 */
package com.norteto.plates.ztl.it;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1 (log in, expired password, log out), job 3 (top menu) and the ACL rules behind them. */
public class LoginIT {

	/**
	 * One server for the whole class; ZtlServer.open() hands every caller the same instance.
	 */
	private static ZtlServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = ZtlServer.open();
		try (Connection c = server.connect(); Statement st = c.createStatement()) {
			// Removing the three users first lets the inserts below succeed even when these rows
			// already exist.
			st.execute("DELETE FROM `user` WHERE username IN ('spento', 'vecchio', 'oper')");
			// INSERT ... SELECT takes the group id from the operatori row, so nothing is inserted
			// if that group is missing; pw_update is the current time in milliseconds.
			st.execute("INSERT INTO `user`(username, password, active_flag, group_id, pw_update) SELECT 'spento', MD5('pw'), 'N', id, UNIX_TIMESTAMP() * 1000 FROM `group` WHERE name = 'operatori'");
			// A pw_update of 1000 ms sits one second after the epoch, so this password counts as
			// expired.
			st.execute("INSERT INTO `user`(username, password, active_flag, group_id, pw_update) SELECT 'vecchio', MD5('pw'), 'Y', id, 1000 FROM `group` WHERE name = 'operatori'");
			st.execute("INSERT INTO `user`(username, password, active_flag, group_id, pw_update) SELECT 'oper', MD5('pw'), 'Y', id, UNIX_TIMESTAMP() * 1000 FROM `group` WHERE name = 'operatori'");
		}
	}

	@Test
	public void plainLoginThenLogout() throws Exception {
		Browser b = new Browser(server);
		String page = b.login("admin", "admin");
		assertThat(page, containsString("href=\"welcome.xsl\""));
		assertThat(page, containsString("<user username=\"admin\""));
		assertThat(page, containsString("NUMERO DI SERIE:"));
		// Arguments after the path are parameter name/value pairs.
		page = b.get("login", ".action", "logout");
		assertThat(page, containsString("Logout effettuato con successo"));
		// After logout the session no longer counts as authenticated, so a ztl action answers with
		// the unauthenticated message.
		assertThat(b.get("ztl", "action", "getUserList"), containsString("Utente non autenticato"));
	}

	@Test
	public void hashedChallengeLogin() throws Exception {
		Browser b = new Browser(server);
		// With .hashed=1 the password is sent as the md5 of md5("admin") followed by the challenge
		// c4f3 that is passed alongside it.
		String page = b.get("login", ".action", "login", "user", "admin", ".hashed", "1", ".challenge", "c4f3",
				"passwd", Browser.md5(Browser.md5("admin") + "c4f3"));
		assertThat(page, containsString("href=\"welcome.xsl\""));
	}

	@Test
	public void aclRefusesWrongPasswordUnknownAndInactiveUsers() throws Exception {
		// Wrong password, unknown user and inactive user each produce their own error text.
		assertThat(new Browser(server).login("admin", "sbagliata"), containsString("type=\"error\" description=\"Password non valida\""));
		assertThat(new Browser(server).login("nessuno", "pw"), containsString("Utente inesistente"));
		assertThat(new Browser(server).login("spento", "pw"), containsString("Utente non attivo"));
	}

	@Test
	public void expiredPasswordAsksForANewOne() throws Exception {
		Browser b = new Browser(server);
		String page = b.login("vecchio", "pw");
		// An expired password leads to the user-info page instead of the welcome page.
		assertThat(page, containsString("href=\"user-info.xsl\""));
		assertThat(page, containsString("Password scaduta"));
	}

	@Test
	public void topMenuFollowsTheGroup() throws Exception {
		Browser admin = new Browser(server);
		admin.login("admin", "admin");
		String menu = admin.get("config", ".action", "getTopMenu");
		assertThat(menu, containsString("label=\"Utenti\""));
		assertThat(menu, containsString("url=\"ztl?action=getFineInfo\""));
		Browser oper = new Browser(server);
		oper.login("oper", "pw");
		menu = oper.get("config", ".action", "getTopMenu");
		assertThat(menu, containsString("label=\"Validazione\""));
		// The operatori group sees Validazione but not the Utenti entry that admin gets.
		assertThat(menu, not(containsString("label=\"Utenti\"")));
	}
}
