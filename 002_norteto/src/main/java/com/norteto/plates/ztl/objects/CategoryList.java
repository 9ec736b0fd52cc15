/*
 * List of categories that is also a ZTLObject. The private constructor leaves wrap as the only way
 * to build one; it copies the given elements, so later changes to the source list are not seen.
 */
package com.norteto.plates.ztl.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Elenco di categorie.
 */
public final class CategoryList extends ArrayList<Category> implements ZTLObject  {
  private static final long serialVersionUID = 1L;

  public static CategoryList wrap(List<Category> cats) {
    return new CategoryList(cats);
  }
  
  private CategoryList(List<Category> cats) {
    super(cats);
  }

  @Override
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }
}
