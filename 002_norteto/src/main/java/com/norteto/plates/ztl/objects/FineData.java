package com.norteto.plates.ztl.objects;

/**
 * Informazioni per l'erogazione di una multa a partire da un evento di accesso
 * di un veicolo non autorizzato.
 */
public class FineData implements ZTLObject {
  /**
   * Plain immutable pair of counts; their meaning is set by whoever builds it.
   */
  private final long validated;
  private final long toFine;
  
  public FineData(long validated, long toFine) {
    this.validated = validated;
    this.toFine = toFine;
  }
  
  @Override
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }

  public long getToFine() {
    return toFine;
  }

  public long getValidated() {
    return validated;
  }
}
