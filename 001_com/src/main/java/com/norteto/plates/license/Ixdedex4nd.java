/*
 * Holds the command codes passed as func and the return codes a call gives back, and routes every
 * call to a native binding. ixdedex forwards all nine arguments unchanged to the first binding. It
 * uses the JIxdedex4ND binding only when linking the first one fails with UnsatisfiedLinkError.
 * Results come back both as the returned short and in element 0 of the one-element arrays. The
 * class holds no state and has no public constructor.
 */
package com.norteto.plates.license;

import ixdedex.JIxdedex4ND;

public class Ixdedex4nd {

    /**
     * Command codes for the func argument; Ixdedex4ndUniqueIdProvider uses RY_FIND.
     */
    public static final short RY_FIND = 1;
    public static final short RY_FIND_NEXT = 2;
    public static final short RY_OPEN = 3;
    public static final short RY_CLOSE = 4;
    public static final short RY_READ = 5;
    public static final short RY_WRITE = 6;
    public static final short RY_RANDOM = 7;
    public static final short RY_SEED = 8;
    public static final short RY_WRITE_USERID = 9;
    public static final short RY_READ_USERID = 10;
    public static final short RY_SET_MODULE = 11;
    public static final short RY_CHECK_MODULE = 12;
    public static final short RY_WRITE_ARITHMETIC = 13;
    public static final short RY_CALCULATE1 = 14;
    public static final short RY_CALCULATE2 = 15;
    public static final short RY_CALCULATE3 = 16;
    public static final short RY_DECREASE = 17;

    /**
     * Return codes; callers here treat only ERR_SUCCESS (0) as success, and ERR_UNKNOWN is the
     * only negative code.
     */
    public static final short ERR_SUCCESS = 0;
    public static final short ERR_NO_PARALLEL_PORT = 1;
    public static final short ERR_NO_DRIVER = 2;
    public static final short ERR_NO_IXDEDEX = 3;
    public static final short ERR_INVALID_PASSWORD = 4;
    public static final short ERR_INVALID_PASSWORD_OR_ID = 5;
    public static final short ERR_SETID = 6;
    public static final short ERR_INVALID_ADDR_OR_SIZE = 7;
    public static final short ERR_UNKNOWN_COMMAND = 8;
    public static final short ERR_NOTBELEVEL3 = 9;
    public static final short ERR_READ = 10;
    public static final short ERR_WRITE = 11;
    public static final short ERR_RANDOM = 12;
    public static final short ERR_SEED = 13;
    public static final short ERR_CALCULATE = 14;
    public static final short ERR_NO_OPEN = 15;
    public static final short ERR_OPEN_OVERFLOW = 16;
    public static final short ERR_NOMORE = 17;
    public static final short ERR_NEED_FIND = 18;
    public static final short ERR_DECREASE = 19;
    public static final short ERR_AR_BADCOMMAND = 20;
    public static final short ERR_AR_UNKNOWN_OPCODE = 21;
    public static final short ERR_AR_WRONGBEGIN = 22;
    public static final short ERR_AR_WRONG_END = 23;
    public static final short ERR_AR_VALUEOVERFLOW = 24;
    public static final short ERR_UNKNOWN = -1;

    /**
     * These two codes start at 256, apart from the 0..24 run above.
     */
    public static final short ERR_RECEIVE_NULL = 256;
    public static final short ERR_PRNPORT_BUSY = 257;

    /** Tries the FTsafe binding first, falls back to JIxdedex4ND if its native library is missing. */
    public static short ixdedex(short func, short[] handle, int[] lp1, int[] lp2,
            short[] p1, short[] p2, short[] p3, short[] p4, byte[] buffer) {
        try {
            // The arrays are passed by reference, so outputs are read from element 0 of handle,
            // lp1, lp2 or p1..p4 after the call.
            return FTsafe.Ixdedex4nd.getInstance().Ixdedex4nd(func, handle, lp1, lp2, p1, p2, p3, p4, buffer);
        } catch (UnsatisfiedLinkError e) {
            // Only UnsatisfiedLinkError triggers the fallback; any other error propagates. The
            // same arrays are passed, so callers read outputs from the same places whichever
            // binding ran.
            return JIxdedex4ND.getInstance().Ixdedex(func, handle, lp1, lp2, p1, p2, p3, p4, buffer);
        }
    }

    private Ixdedex4nd() {
    }
}
