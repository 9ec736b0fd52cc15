/*
 * Final message that passes "info" as the first ZTLMessage constructor argument; accept resolves
 * to visit(ZTLMessage), as no narrower overload exists.
 */
package com.norteto.plates.ztl.objects;

public final class ZTLMessageInfo extends ZTLMessage {
    public ZTLMessageInfo(String description) {
        super("info", description);
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

}
