/*
 * Access category carrying default validity dates, with gate and rule lists attached after
 * construction through the setters. matches succeeds only when some gate matches the machine and
 * camera and some rule matches the timestamp. Both lists must be set before matching, otherwise an
 * IllegalStateException is thrown; an empty list never matches.
 */
package com.norteto.plates.ztl.objects;

/**
 * Categoria di accesso, associata ad orari e varchi di validità.
 */
public class Category implements ZTLObject {
  /**
   * Name of a category created on the fly for temporary permissions; CSVSerializer leaves
   * permissions of this category out of the permission export.
   */
  public static final String TEMP = "TEMP";
  
  private final int id;
  private final String name;
  private final long defaultDateFrom;
  private final long defaultDateTo;
  private final String flagCount;
  /**
   * Null until set, so hasGates and hasRules tell an unset list apart from an empty one.
   */
  private CategoryGateList gates;
  private CategoryRuleList rules;
  private final int onlyGroup;
  
  public Category(int id, String name, long defaultDateFrom, long defaultDateTo, String flagCount, int onlyGroup) {
    this.id = id;
    this.name = name;
    this.defaultDateFrom = defaultDateFrom;
    this.defaultDateTo = defaultDateTo;
    this.flagCount = flagCount;
    this.onlyGroup = onlyGroup;
  }

  @Override
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }

  public long getDefaultDateFrom() {
    return defaultDateFrom;
  }

  public long getDefaultDateTo() {
    return defaultDateTo;
  }

  public CategoryGateList getGates() {
    return gates;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }
  
  public int getOnlyGroup() {
    return onlyGroup;
  }
  
  public String getFlagCount() {
    return flagCount;
  }

  public CategoryRuleList getRules() {
    return rules;
  }
  
  public boolean hasGates() {
    return gates != null;
  }
  
  public boolean hasRules() {
    return rules != null;
  }

  public void setGates(CategoryGateList gates) {
    this.gates = gates;
  }

  public void setRules(CategoryRuleList rules) {
    this.rules = rules;
  }
  
  boolean matches(long tstamp, long machineId, byte cameraNumber) {
    // Because && short-circuits, the rules, and the check that they exist, are only reached when
    // some gate has matched.
    return gatesMatches(machineId, cameraNumber) && ruleMatches(tstamp);
  }

  private boolean gatesMatches(long machineId, byte cameraNumber) throws IllegalStateException {
    if (!hasGates()) {
      throw new IllegalStateException("La categoria non dispone di informazioni riguardanti i varchi.");
    }
    boolean ret = false;
    for (CategoryGate gate : gates) {
      if (gate.matches(machineId, cameraNumber)) {
        ret = true;
        break;
      }
    }
    return ret;
  }
  
  private boolean ruleMatches(long tstamp) {
    if (!hasRules()) {
      throw new IllegalStateException("La categoria non dispone di informazioni riguardanti le regole.");
    }
    boolean ret = false;
    for (CategoryRule rule : rules) {
      if (rule.matches(tstamp)) {
        ret = true;
        break;
      }
    }
    return ret;
  }
}
