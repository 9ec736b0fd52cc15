/*
 * Holds one passage detected by the system: reading time, plate number as read and as validated,
 * the originating machine and camera numbers, authorization, confidence and fine flags, and a
 * validation timestamp. It is built from raw ids. The plate, machine and camera objects start as
 * null and the position as empty; they are attached later through setters, and hasPlate,
 * hasMachine and hasCamera report whether that has happened. CSVSerializer reads getPlate and
 * getCamera without checking them, so both must be attached before a history export. Apart from
 * validationTstamp, every field can be changed after construction.
 */
package com.norteto.plates.ztl.objects;

/**
 * Descrizione di un evento generato dal sistema Ztl.
 * <p>
 * L'evento contiene un riferimento alla macchina e al varco che ne hanno 
 * generato l'informazione.
 */
public class HistoryEvent implements ZTLObject {
  private String authorizationFlag;
  private String confidenceFlag;
  private String numberRead;
  private String numberValidated;
  /**
   * CSVSerializer treats any value above -1 as validated, so -1 marks an event that is not
   * validated.
   */
  private final long validationTstamp;
  /**
   * The text flag is what the history export writes in its "multa" column; doFineFlag is a
   * separate boolean.
   */
  private String finedFlag;
  private boolean doFineFlag;
  private byte cameraNumber;
  private int id;
  private int plateId;
  private long machineId;
  private long tstamp;
  /**
   * Null until setPlate is called; plateId holds the raw id in the meantime.
   */
  private ZTLPlate plate;
  private ZTLMachine machine;
  private ZTLCamera camera;
  private String position;
  
  /**
   * The parameter order differs from the field order: numberValidated comes after plateId, and
   * machineId follows it.
   */
  public HistoryEvent(
  	int id, 
  	long tstamp, 
  	String numberRead, 
  	int plateId,
  	String numberValidated, 
  	long machineId, 
  	byte cameraNumber, 
  	String authorizationFlag,
  	long validationTstamp,
  	String confidenceFlag,
  	String finedFlag,
  	boolean doFineFlag) {
  	this.id = id;
  	this.tstamp = tstamp;
  	this.numberRead = numberRead;
  	this.plateId = plateId;
  	this.machineId = machineId;
  	this.numberValidated = numberValidated;
  	this.cameraNumber = cameraNumber;
  	this.authorizationFlag = authorizationFlag;
  	this.validationTstamp = validationTstamp;
  	this.confidenceFlag = confidenceFlag;
  	this.finedFlag = finedFlag;
  	this.doFineFlag = doFineFlag;
  	// The related objects are not loaded here; callers resolve them from the raw ids and attach
  	// them with the setters.
  	plate = null;
  	machine = null;
  	camera = null;
  	position = "";
  }
  
  @Override
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }

  public String getAuthorizationFlag() {
    return authorizationFlag;
  }

  public ZTLCamera getCamera() {
    return this.camera;
  }
  
  public byte getCameraNumber() {
  	return this.cameraNumber;
  }
  
  public String getConfidenceFlag() {
    return confidenceFlag;
  }
  
  public String getFinedFlag() {
  	return finedFlag;
  }
  
  public boolean getDoFineFlag() {
  	return doFineFlag;
  }

  public int getId() {
    return id;
  }

  /**
   * For tstamp 1000 and number read "AB123CD" this gives "1000-AB123CD", the same prefix that
   * LogEvent.getImageId builds.
   */
  public String getLinkPrefix() {
    return String.valueOf(this.getTstamp()) + "-" + this.getNumberRead();
  }

  public ZTLMachine getMachine() {
    return machine;
  }

  public long getMachineId() {
    return machineId;
  }
  
  public String getNumberRead() {
    return numberRead;
  }
  
  public String getNumberValidated() {
    return numberValidated;
  }

  public ZTLPlate getPlate() {
    return plate;
  }

  public int getPlateId() {
    return plateId;
  }

  public String getPosition() {
    return position;
  }

  public long getTstamp() {
    return tstamp;
  }
  
  public long getValidationTstamp() {
    return validationTstamp;
  }
  
  public boolean hasCamera() {
    return camera != null;
  }
  
  public boolean hasMachine() {
    return machine != null;
  }

  public boolean hasPlate() {
    return plate != null;
  }

  public void setAuthorizationFlag(String authorizationFlag) {
    this.authorizationFlag = authorizationFlag;
  }

  public void setCamera(ZTLCamera camera) {
    this.camera = camera;
  }
  
  public void setCameraNumber(byte cameraNumber) {
		this.cameraNumber = cameraNumber;
	}

  public void setConfidenceFlag(String confidenceFlag) {
    this.confidenceFlag = confidenceFlag;
  }
  
  public void setId(int id) {
    this.id = id;
  }

  public void setMachine(ZTLMachine machine) {
    this.machine = machine;
  }
  
  public void setMachineId(long machineId) {
		this.machineId = machineId;
	}

  public void setNumberRead(String numberRead) {
    this.numberRead = numberRead;
  }

  public void setNumberValidated(String numberValidated) {
    this.numberValidated = numberValidated;
  }

  public void setPlate(ZTLPlate plate) {
    this.plate = plate;
  }  
  
  public void setPlateId(int plateId) {
    this.plateId = plateId;
  }
  
  public void setPosition(String position) {
    this.position = position;
  }
  
  public void setTstamp(long tstamp) {
    this.tstamp = tstamp;
  }
  
  @Override
  public String toString() {
    return "evt #" + this.id;
  }
}
