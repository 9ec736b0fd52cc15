/*
 * Root of the visitable model: accept hands the object to a ZTLObjectVisitor and returns its
 * result.
 */
package com.norteto.plates.ztl.objects;

public interface ZTLObject {
    Object accept(ZTLObjectVisitor visitor);

}
