/*
 * Immutable visitable license record of an id, serial and signature, each set once in the
 * constructor; getters expose the serial and signature.
 */
package com.norteto.plates.ztl.objects;

public class ZTLLicense implements ZTLObject {
    private final long id;
    private final String serial;
    private final String signature;

    public ZTLLicense(long id, String serial, String signature) {
        this.id = id;
        this.serial = serial;
        this.signature = signature;
    }

    public String getSerial() {
        return serial;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

}
