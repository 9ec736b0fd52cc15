/*
 * STAND-IN for the vendor's Java binding to the USB hardware key (a device that can't be had
 * here). It is not the vendor's code: it answers every call as the binding does when no key is
 * plugged in (ERR_NO_IXDEDEX, lp1[0] = 0), so it never reports a key or a hardware id and the
 * licence check stays closed.
 */
package FTsafe;

public class Ixdedex4nd {

	private static final short ERR_NO_IXDEDEX = 3;

	private static final Ixdedex4nd INSTANCE = new Ixdedex4nd();

	public static Ixdedex4nd getInstance() {
		return INSTANCE;
	}

	public short Ixdedex4nd(short func, short[] handle, int[] lp1, int[] lp2, short[] p1, short[] p2, short[] p3,
			short[] p4, byte[] buffer) {
		lp1[0] = 0;
		return ERR_NO_IXDEDEX;
	}

	private Ixdedex4nd() {
	}
}
