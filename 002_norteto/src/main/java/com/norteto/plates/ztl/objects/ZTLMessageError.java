/*
 * Message that passes "error" as the first ZTLMessage constructor argument; accept still reaches
 * visit(ZTLMessage), the closest overload.
 */
package com.norteto.plates.ztl.objects;

public class ZTLMessageError extends ZTLMessage {
    public ZTLMessageError(String description) {
        super("error", description);
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

}
