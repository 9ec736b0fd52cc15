/*
 * Supplies the hardware id as the lowercase, colon-separated MAC chosen by MacAddress, through one
 * shared instance.
 */
package com.norteto.plates.license;

import java.net.SocketException;

/**
 * Provider based on main interface MAC address.
 */
public class MacAddressUniqueIdProvider implements UniqueIdProvider {

    public static MacAddressUniqueIdProvider getInstance() {
        return MacProviderHolder.INSTANCE;
    }

    @Override 
    public String getUniqueHardwareId() throws SocketException {
        return MacAddress.getString(false, ":");
    }

    private MacAddressUniqueIdProvider() {
    }

    /**
     * The holder is initialized on the first getInstance call, and the JVM guarantees that
     * initialization runs once.
     */
    private static class MacProviderHolder {

        private static final MacAddressUniqueIdProvider INSTANCE = new MacAddressUniqueIdProvider();
    }
}
