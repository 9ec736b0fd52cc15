/*
 * One gate, identified by a machine id plus a camera number, with descriptions for display.
 * Matching compares only the pair and ignores both descriptions.
 */
package com.norteto.plates.ztl.objects;

/**
 * {@link Category} è associata a zero o più varchi ({@link CategoryGate}).
 */
public final class CategoryGate implements ZTLObject {
  private long machineId;
  private byte cameraNumber;
  private String cameraDescription;
  private String machineDescription;  
  
  public CategoryGate(long machineId, String machineDescription, byte cameraNumber, String cameraDescription) {
    this.machineId = machineId;
    this.machineDescription = machineDescription;
    this.cameraNumber = cameraNumber;
    this.cameraDescription = cameraDescription;
  }

  @Override
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }
  
  public String getCameraDescription() {
    return cameraDescription;
  }

  public byte getCameraNumber() {
    return cameraNumber;
  }

  public String getMachineDescription() {
    return machineDescription;
  }

  public long getMachineId() {
    return machineId;
  }
  
  boolean matches(long machineId, byte cameraNumber) {
    // A gate with machine 42 and camera 1 matches (42, 1) but not (42, 2).
    return this.machineId == machineId && this.cameraNumber == cameraNumber;
  }
}
