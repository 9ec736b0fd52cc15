/*
 * List of gates that is itself a ZTLObject, so a visitor can visit the whole list.
 */
package com.norteto.plates.ztl.objects;

import java.util.ArrayList;

public class CategoryGateList extends ArrayList<CategoryGate> implements ZTLObject {
  private static final long serialVersionUID = 1L;
  
  @Override
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }
}
