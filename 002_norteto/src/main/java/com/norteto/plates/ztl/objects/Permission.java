package com.norteto.plates.ztl.objects;

import java.util.Objects;

/**
 * Permesso valido di accesso, associato ad una categoria di permessi
 * di validazione, un utente ed un range temporale di validità.
 */
public final class Permission implements ZTLObject {
  private int id;
  private int plateId;
  private final long dateFrom;
  private final long dateTo;
  private int categoryId;
  private Category category;
  private final String grantedBy;
  
  public Permission(int plateId, int categoryId, long dateFrom, long dateTo, String grantedBy) {
  	// -1 marks a permission that has not been stored yet.
  	this(-1, plateId, categoryId, dateFrom, dateTo, grantedBy);
  }
  
  public Permission(int id, int plateId, int categoryId, long dateFrom, long dateTo, String grantedBy) {
    this.id = id;
    this.plateId = plateId;
    this.categoryId = categoryId;
    this.dateFrom = dateFrom;
    this.dateTo = dateTo;
    this.category = null;
    // grantedBy is mandatory; null throws NullPointerException at construction time.
    this.grantedBy = Objects.requireNonNull(grantedBy);
  }
  
  @Override
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }
  
  /**
   * Verifica che questo permesso relativo ad un evento di accesso con tempo t
   * sia valido per il periodo di validità (dateFrom, dateTo) e se la categoria 
   * di questo permesso soddisfa il vincolo di validità temporale e quello di 
   * varco di accesso per un accesso (varco, tempo).
   */
  public boolean check(long tstamp, long machineId, byte cameraNumber) {
    // The category has to be attached with setCategory before check; setting only categoryId is
    // not enough.
    if (!hasCategory()) {
      throw new IllegalStateException("Al permesso deve essere associata una categoria.");
    }
    return matches(tstamp) && category.matches(tstamp, machineId, cameraNumber);
  }
  
  public int getId() {
    return id;
  }
  
  public Category getCategory() {
    return category;
  }
  
  public int getCategoryId() {
    return categoryId;
  }
  
  public long getDateFrom() {
    return dateFrom;
  }
  
  public long getDateTo() {
    return dateTo;
  }
  
  public String getGrantedBy() {
    return grantedBy;
  }
  
  public int getPlateId() {
    return plateId;
  }
  
  public boolean hasCategory() {
    return category != null;
  }
  
  /**
   * Determina se il tstamp {@code tstamp} è compreso nel range di validità
   * del permesso. Questo significa che {@code tstamp} deve risultare maggiore di dateFrom
   * e minore di dateTo. Fa eccezione il check per il range, che è valido indefinitamente se
   * dateTo assume valore 0.
   */
  public boolean matches(long tstamp) {
    // Both bounds are exclusive, so tstamp equal to dateFrom does not match. dateTo of 0 means no
    // end, e.g. from 100 with to 0 matches 101 and every later time.
    return this.dateFrom < tstamp && (this.dateTo == 0 || tstamp < this.dateTo);
  }
  
  public void setCategory(Category category) {
    this.category = category;
  }
  
  public void setCategoryId(int categoryId) {
    this.categoryId = categoryId;
  }
  
  public void setPlateId(int plateId) {
    this.plateId = plateId;
  }
}
