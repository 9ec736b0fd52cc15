/*
 * Checked exception that carries any command failure, with a factory that avoids wrapping one of
 * its own kind.
 */
package com.norteto.plates.ztl.commands;

public class ZTLCommandException extends Exception {
    
    private ZTLCommandException (final Throwable cause) {
        // The cause's message is reused so callers see the original text; a null cause gives a
        // null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }
    
    public static ZTLCommandException wrap(final Exception e) {
        final ZTLCommandException ret;
        if ( e instanceof ZTLCommandException) {
            ret = (ZTLCommandException) e;
        }
        else {
            ret = new ZTLCommandException(e);
        }
        return ret; 
    }
}
