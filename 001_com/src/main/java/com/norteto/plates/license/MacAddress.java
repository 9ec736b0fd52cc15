/*
 * Picks a MAC address from the host's network interfaces and formats it as hex bytes joined by a
 * separator. getBytes sorts interfaces by name so the choice stays stable across runs, and takes
 * the first 6-byte universally administered unicast address. If none qualifies, it keeps the last
 * interface's address, or throws when that is null.
 */
package com.norteto.plates.license;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Mac address.
 */
public class MacAddress {

    private MacAddress() {
    }

    public static String getString(boolean uppercase, String separator) throws SocketException {
        final String format = uppercase ? "%02X" : "%02x";
        byte[] mac = getBytes();
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            // A negative byte prints as its low eight bits, so (byte) -1 gives "ff".
            sb.append(String.format(format, b));
            sb.append(separator);
        }
        // Drops the separator added after the last byte. Example: bytes 0x00 0x1A with ":" in
        // lowercase give "00:1a".
        sb.delete(sb.length() - separator.length(), sb.length());
        return sb.toString();
    }

    public static byte[] getBytes() throws SocketException {
        byte[] mac = null;
        List<NetworkInterface> list = Collections.list(NetworkInterface.getNetworkInterfaces());
        Collections.sort(list, new NetworkInterfaceComparator());
        for (NetworkInterface ni : list) {
            mac = ni.getHardwareAddress();
            if (isUniversalMac(mac)) {
                break;
            }
        }
        if (mac == null) {
            throw new SocketException("mac address not found");
        }
        return mac;
    }

    /**
     * Bit 0x01 of the first byte marks multicast and bit 0x02 marks locally administered; both
     * must be clear.
     */
    private static boolean isUniversalMac(byte[] mac) {
        //прочитаны ли данные,все ли байты,является ли MAC-адрес универсальным
        return mac != null && mac.length == 6 && (mac[0] & 0x03) == 0x00;
    }

    private static final class NetworkInterfaceComparator implements Comparator<NetworkInterface> {
        @Override 
        public int compare(NetworkInterface ni1, NetworkInterface ni2) {
            return ni1.getName().compareTo(ni2.getName());
        }
    }
}
