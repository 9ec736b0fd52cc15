/*
 * Log reading of a plate: the number read, camera number, confidence flag and authorization, with
 * the fields fixed at construction. The two image URLs start as null and are attached later
 * through setters. getImageId combines a date folder, formatted by ImageLocator's shared format,
 * with a "tstamp-number" prefix; toString gives the camera number and plate number separated by a
 * space.
 */
package com.norteto.plates.ztl.objects;

import com.norteto.plates.ztl.common.ImageLocator;

import java.net.URL;
import java.util.Date;

/**
 * Informazioni relative ad un evento di log.
 */
public class LogEvent implements ZTLObject {
  private final String confidenceFlag;
  private final String number;
  private final byte cameraNumber;
  private final boolean authorized;
  private final int id;
  private final long tstamp;
  
  private URL imageUrl;
  private URL environmentImageUrl;
  
  public LogEvent(int id, long tstamp, String number, byte cameraNumber, String confidenceFlag, boolean authorized) {
    this.id = id;
    this.tstamp = tstamp;
    this.number = number;
    this.cameraNumber = cameraNumber;
    this.confidenceFlag = confidenceFlag;
    this.authorized = authorized;
  }
  
  @Override
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }
  
  public byte getCameraNumber() {
  	return this.cameraNumber;
  }
  
  public String getConfidenceFlag() {
  	return this.confidenceFlag;
  }
  
  public boolean isAuthorized() {
    return authorized;
  }
  
  public URL getEnvironmentImageUrl() {
    return environmentImageUrl;
  }

  public int getId() {
    return id;
  }
  
  public String getImageId() {
    // For tstamp 1000 and number "AB123CD" the prefix is "1000-AB123CD", and the result is the
    // formatted date, a slash, then that prefix.
    final String linkPrefix = this.getTstamp() + "-" + this.getNumber();
    final String datePart = ImageLocator.getInstance().getImgFormat().format(new Date(this.getTstamp()));
    return datePart + "/" + linkPrefix;
  }
  
  public URL getImageUrl() {
    return imageUrl;
  }

  public String getNumber() {
  	return this.number;
  }
  
  public long getTstamp() {
  	return this.tstamp;
  }

  public void setEnvironmentImageUrl(URL envUrl) {
    this.environmentImageUrl = envUrl;
  }
  
  public void setImageUrl(URL imageUrl) {
    this.imageUrl = imageUrl;
  }
  
  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // For camera 2 and number "AB123CD" the result is "2 AB123CD".
    buf.append(this.getCameraNumber()).append(" ");
    buf.append(this.getNumber());
    return buf.toString();
  }
}
