/*
 * Reads a hardware id by sending RY_FIND with two 16-bit passwords and formats the id returned in
 * lp1 as lowercase hex. The passwords are range-checked once in the constructor, and each call
 * allocates fresh one-element arrays.
 */
package com.norteto.plates.license;

import java.io.IOException;

public class Ixdedex4ndUniqueIdProvider implements UniqueIdProvider {

    private final int password1;

    private final int password2;

    public Ixdedex4ndUniqueIdProvider(int password1, int password2) {
        // Both passwords must lie in 0..65535 so the later casts to short keep all 16 bits; for
        // example, 65535 is passed as short -1.
        if (password1 < 0 || password2 < 0 || password1 > 65535 || password2 > 65535) {
            throw new IllegalArgumentException("invalid password");
        }
        this.password1 = password1;
        this.password2 = password2;
    }

    @Override
    public String getUniqueHardwareId() throws IOException {
        short retval;
        short[] handle = new short[1];
        int[] lp1 = new int[1];
        int[] lp2 = new int[1];
        short[] p1 = new short[1];
        short[] p2 = new short[1];
        short[] p3 = new short[1];
        short[] p4 = new short[1];
        byte[] Buffer = new byte[1];
        int hardwareID;

        p1[0] = (short) password1;
        p2[0] = (short) password2;

        retval = Ixdedex4nd.ixdedex(Ixdedex4nd.RY_FIND, handle, lp1, lp2, p1, p2, p3, p4, Buffer);

        hardwareID = lp1[0];

        // A zero id is rejected even when the call reports success. Example: lp1 of 305419896 is
        // formatted as "12345678".
        if (retval != Ixdedex4nd.ERR_SUCCESS || hardwareID == 0) {
            throw new IOException(String.format("Error finding Ixdedex (return code: %d)", retval));
        }

        return String.format("%x", hardwareID);
    }
}
