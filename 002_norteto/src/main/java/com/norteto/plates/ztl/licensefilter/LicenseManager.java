/*
 * Holds the current license serial and signature, checks them through LicenseCrypto, and derives
 * limits from the serial. The second-to-last character of the serial sets both the maximum camera
 * count and whether the hotels capability is granted.
 */
package com.norteto.plates.ztl.licensefilter;

import com.google.common.collect.ImmutableMap;
import com.norteto.plates.license.LicenseCrypto;
import com.norteto.plates.license.Ixdedex4ndUniqueIdProvider;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class LicenseManager {

    private static final int IXDEDEX_PASSWORD1 = 0x610;

    private static final int IXDEDEX_PASSWORD2 = 0xF6FA;

    /**
     * Maps that serial character to a camera limit. For example, a serial ending in H7 allows 20
     * cameras and, through setLicense, also adds hotels.
     */
    private static final ImmutableMap<Character, Integer> licTypes;
    static {
        ImmutableMap.Builder<Character, Integer> tmp = ImmutableMap.builder();
        tmp.put('Z', 5);
        tmp.put('X', 20);
        tmp.put('A', 5);
        tmp.put('H', 20);
        licTypes = tmp.build();
    }

    private final LicenseCrypto license;

    private final Set<String> capabilities;

    private String serial;

    private String signature;

    public LicenseManager() {
        capabilities = new HashSet<String>();
        license = new LicenseCrypto("ztlmanager", new Ixdedex4ndUniqueIdProvider(IXDEDEX_PASSWORD1, IXDEDEX_PASSWORD2));
    }

    public boolean isValidLicense() {
        return license.verify(serial, signature);
    }

    public boolean isSerialValid(String serial) {
        return license.isSerialValid(serial);
    }

    /**
     * A non-null serial needs at least two characters, or charAt throws. A null serial clears the
     * serial but keeps the previous signature and capabilities. Capabilities are only ever added,
     * never removed.
     */
    public void setLicense(String serial, String signature) {
        this.serial = serial;
        if (serial != null) {
            char c = serial.charAt(serial.length() - 2);
            if (c == 'A' || c == 'H') {
                capabilities.add("hotels");
            }
            this.signature = signature;
        }
    }

    public String getSerial() {
        return serial;
    }

    public String getUniqueHardwareId() {
        return license.getUniqueHardwareId();
    }

    public String getMachineId(String serial) throws IOException {
        return license.getMachineId(serial);
    }

    /**
     * No serial gives a limit of zero. A serial whose type letter is not in the map throws instead
     * of falling back to a default.
     */
    public int getMaxCamNumber() {
        if (serial == null) {
            return 0;
        }
        if (serial.length() < 2) {
            throw new IllegalStateException("Serial too short");
        }
        char c = serial.charAt(serial.length() - 2);
        Integer maxGates = licTypes.get(c);
        if (maxGates == null) {
            throw new IllegalStateException("Serial format unexpected");
        }
        return maxGates;
    }

    public static String normalizeSerial(String serial) {
        return LicenseCrypto.normalizeSerial(serial);
    }

    public boolean hasCapability(String cap) {
        return capabilities.contains(cap);
    }

}
