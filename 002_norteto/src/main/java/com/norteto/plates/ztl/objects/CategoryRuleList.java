package com.norteto.plates.ztl.objects;

import java.util.ArrayList;

/**
 * Elenco di regole di una categoria.
 */
public class CategoryRuleList extends ArrayList<CategoryRule> implements ZTLObject {

  @Override
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }

}
