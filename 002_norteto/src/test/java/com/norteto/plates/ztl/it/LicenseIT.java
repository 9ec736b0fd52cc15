/*
 * Drives the server with the licence filter in place through one browser session. After the admin
 * login, both the login answer and index.xml are rendered with license.xsl and report no valid
 * licence. A signature file and serial are then posted to the loadLicense action, the echoed page
 * is checked, and the license table is read back over JDBC. A short serial is posted last to see
 * it flagged.
 */
package com.norteto.plates.ztl.it;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** Job 15: with the licence filter in place every page is the licence page; a licence upload is stored. */
public class LicenseIT {

	@Test
	public void everyPageIsTheLicencePageAndAnUploadIsStoredButNotValid() throws Exception {
		// licensed() calls open() first, so the open server has already dropped the plates
		// database and started before this instance comes up against the same settings.
		ZtlServer server = ZtlServer.licensed();
		Browser b = new Browser(server);
		String page = b.login("admin", "admin");
		assertThat(page, containsString("href=\"license.xsl\""));
		assertThat(page, containsString("<validLicense>false</validLicense>"));
		assertThat(b.get("index.xml"), containsString("href=\"license.xsl\""));

		String serial = Browser.serial("ZTLA234567BCDEA");
		page = b.upload("license?action=loadLicense", "signature", "ztl.sig",
				"c2lnbmF0dXJl".getBytes(StandardCharsets.US_ASCII), "serial", serial);
		assertThat(page, containsString("<serial>" + serial + "</serial>"));
		assertThat(page, containsString("<validLicense>false</validLicense>"));
		assertThat(page, containsString("<invalidSerial>false</invalidSerial>"));
		// The upload must be stored in the license table, with the signature column holding
		// exactly the uploaded file content.
		try (Connection c = server.connect(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT serial, signature FROM license")) {
			rs.next();
			assertEquals(serial, rs.getString(1));
			assertEquals("c2lnbmF0dXJl", rs.getString(2));
		}

		// A three-character serial must be reported as invalid.
		page = b.upload("license?action=loadLicense", "signature", "ztl.sig", new byte[] { 'x' }, "serial", "ABC");
		assertThat(page, containsString("<invalidSerial>true</invalidSerial>"));
	}
}
