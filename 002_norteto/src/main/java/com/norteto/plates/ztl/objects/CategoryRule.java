package com.norteto.plates.ztl.objects;

import com.norteto.plates.WeekDays;
import com.norteto.plates.ztl.common.TimeRange;

import java.sql.Date;
import java.sql.Time;
import java.text.SimpleDateFormat;

/**
 * Regola di validazione di una categoria di accesso.
 * <p>
 * Definisce l'ora iniziale e l'ora finale del range orario nel quale un permesso è 
 * valido e, per quanto riguarda i giorni della settimana, ammette i valori dei 
 * rispettivi flag (Lunedi, Martedi, Mercoledi, Giovedi, Venerdi, Sabato, Domenica).
 */
public final class CategoryRule implements ZTLObject {
  /**
   * SimpleDateFormat is not thread-safe and this instance is shared by all rules, so it is used
   * only while holding its lock. The pattern uses the default time zone, while the weekday check
   * uses UTC.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
  
  private final int id;
  private final int days;
  private final Time hourFrom;
  private final Time hourTo;
  private final Date exactDate;
  
  public CategoryRule(int id, int days, Time hourFrom, Time hourTo, Date exactDate) {
    this.id = id;
    this.days = days;
    this.hourFrom = hourFrom;
    this.hourTo = hourTo;
    this.exactDate = exactDate;
  }

  @Override 
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }
  
  public int getDays() {
    return days;
  }
  
  public Date getExactDate() {
    return exactDate;
  }
  
  public Time getHourFrom() {
    return hourFrom;
  }
  
  public Time getHourTo() {
    return hourTo;
  }
  
  public int getId() {
    return id;
  }

  /**
   * Indica se questa regola di validazione della categoria a cui appartiene è 
   * verificata secondo quanto definito.
   */
  public boolean matches(long tstamp) {
    // A rule needs either weekday flags or an exact date. When days is positive, exactDate is
    // ignored.
    if (days == 0 && exactDate == null) {
      throw new IllegalStateException("La regola deve contenere un elenco di giorni o una data precisa.");
    }
    final boolean matchHour = new TimeRange(hourFrom, hourTo).matches(tstamp);
    final boolean ret;
    if (days > 0) {
      ret = matchHour && new WeekDays(days).matches(tstamp, "UTC");
    }
    else {
      ret = matchHour && dateMatches(exactDate, tstamp);
    }
    return ret;
  }
  
  /**
   * Compares calendar days by formatting the timestamp as yyyy-MM-dd and parsing it back, so d1
   * must carry no time-of-day part.
   */
  static boolean dateMatches(Date d1, long tstamp) {
    java.util.Date dt = new java.util.Date(tstamp);
    final Date d2;
    synchronized (DATE_FORMAT) {
      d2 = Date.valueOf(DATE_FORMAT.format(dt));
    }
    return d1.equals(d2);
  }
}
