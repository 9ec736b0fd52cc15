/*
 * Loads the native JIxdedex4ND library when the class initializes and exposes its one native call
 * through a single shared instance.
 */
package ixdedex;

public class JIxdedex4ND {

	static {
		System.loadLibrary("JIxdedex4ND");
	}
	// Only One instance
	private JIxdedex4ND()
	{
		
	}
    private static class JIxdedex4NDHolder {
        /**
         * The JVM builds this on the first getInstance call, when it initializes the holder class.
         */
        private final static JIxdedex4ND INSTANCE = new JIxdedex4ND();
    }
    public static JIxdedex4ND getInstance() {
        return JIxdedex4NDHolder.INSTANCE;
    }	
	public native short Ixdedex(short command, short[] handle, int[] p1, int[] p2, short[] p3, 
			short[] p4, short[] p5, short[] p6, byte[] buffer); 

}
