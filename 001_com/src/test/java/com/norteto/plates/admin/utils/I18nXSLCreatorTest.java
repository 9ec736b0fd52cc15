package com.norteto.plates.admin.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Runs in the working directory that the 001 pom gives surefire, as the README's command does. */
public class I18nXSLCreatorTest {

	private static final File DIR = new File("../web_ztl/html/i18n");
	private static final File OUT = new File(DIR, "lang.xsl");

	private static void lang(String code, String text) throws IOException {
		Files.write(new File(DIR, "lang_" + code + ".properties").toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void writesOneBundleALanguageAndRefusesDifferentKeys() throws IOException {
		DIR.mkdirs();
		for (File old : DIR.listFiles()) {
			old.delete();
		}
		lang("it", "title=Benvenuto\nlogout=Esci\n");
		lang("en", "title=Welcome\nlogout=Log out\n");
		I18nXSLCreator.main(new String[0]);
		String xsl = new String(Files.readAllBytes(OUT.toPath()), StandardCharsets.UTF_8);
		assertTrue(xsl.matches("(?s).*<i18n:bundle lang=\"en\">.*Log out.*<i18n:bundle lang=\"it\">.*Benvenuto.*"));

		OUT.delete();
		lang("de", "title=Willkommen\n");
		I18nXSLCreator.main(new String[0]);
		assertFalse(OUT.exists());
	}
}
