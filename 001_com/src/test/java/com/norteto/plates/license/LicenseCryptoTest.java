package com.norteto.plates.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicenseCryptoTest {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	private final LicenseCrypto crypto = new LicenseCrypto("ZTL", new Ixdedex4ndUniqueIdProvider(1, 2));

	private static String serial(String body) {
		return body + new LuhnAlgorithm(ALPHABET).generate(body);
	}

	@Test
	public void serialNeedsSixteenBase32CharactersWithLuhnCheck() {
		String good = serial("ZTLA234567BCDEF");
		assertTrue(crypto.isSerialValid(good));
		// one character mistyped, a wrong length, a character outside base32
		assertFalse(crypto.isSerialValid("ZTLA234567BCDEG" + good.charAt(15)));
		assertFalse(crypto.isSerialValid(serial("ZTLA234567BCDE")));
		assertFalse(crypto.isSerialValid(good.replace('2', '1')));
		assertFalse(crypto.isSerialValid(null));
		assertTrue(crypto.isSerialValid(LicenseCrypto.normalizeSerial(good.toLowerCase().substring(0, 8) + "-" + good.substring(8))));
	}

	@Test
	public void withoutHardwareKeyNothingVerifies() {
		String good = serial("ZTLA234567BCDEF");
		assertNull(crypto.getUniqueHardwareId());
		assertFalse(crypto.verify(good, "AAAA"));
		assertFalse(crypto.verify(good, "not base64!"));
		assertFalse(crypto.verify("ZTLA234567BCDEFA", "AAAA"));
	}
}
