/*
 * Turns a ZTLObjectList answer into CSV text, choosing one of three layouts by action name: plate
 * permissions, user activities or history events. csvExport dispatches to a builder; each builder
 * finds the typed list it needs inside the possibly nested answer through getInstanceFromList,
 * writes a header (except for activities) and appends one row per element through append. Every
 * row ends with CRLF, and every token, including the last one, is followed by the delimiter. The
 * history export also resolves vehicles by id through the id2veichle cache, which is instance
 * state and is emptied at the start of every history export.
 */
package com.norteto.plates.ztl.objects;

import com.norteto.plates.DateUtil;
import com.norteto.plates.ServletUtil;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

public class CSVSerializer {
  private static final long serialVersionUID = 1L;
  
  /**
   * Used in place of a missing plate detail, so rows for plates without detail keep the same
   * number of columns as the others.
   */
  private static final ZTLPlateDetail EMPTY_DETAIL = new ZTLPlateDetail(-1);
  
  private final String delimiter;
  private final DateFormat exportDateFormat;
  /**
   * Maps vehicle id to Veichle for the current history export; filled by getVeichleById and
   * cleared by getHistoryCSV.
   */
  private final Map<String, Veichle> id2veichle = new HashMap<>();
  
  public CSVSerializer(String delimiter, DateFormat dateFormat) {
    this.delimiter = delimiter;
    this.exportDateFormat = dateFormat;
  }
  
  /**
   * Esporta dati in formato CSV a partire da un oggetto bene formattato.
   * <p>
   * Il formato del dato dipende dal parametro actionName indicante 
   * il tipo di azione che si desidera svolgere
   * 
   * @param actionName tipo di azione da svolgere 
   * @param list dati da esportare
   * @return una stringa contenente i dati da esportare in formato CSV
   */
  public String csvExport(String actionName, ZTLObjectList list) {
    final String ret;
    // The literal comes first, so a null actionName does not throw here: it fails all three checks
    // and reaches the RuntimeException.
    if ("agentGetPermissions".equals(actionName)) {
      ret = getPermissionsCSV(list);
    } 
    else {
      if ("reportGetActivities".equals(actionName)) {
        ret = getActivitiesCSV(list);
      } 
      else {
        if ("searcherExport".equals(actionName)) {
          ret = getHistoryCSV(list);
        } 
        else {
          throw new RuntimeException("Azione non prevista: " + actionName + ".");
        }
      }
    }
    return ret;
  }
  
  /**
   * The activity export has no header row; if the answer holds no ZTLUserActivityList, the result
   * is an empty string.
   */
  private String getActivitiesCSV(ZTLObjectList answer) {
    StringBuilder sb = new StringBuilder("");
    ZTLUserActivityList activities = getZTLUserActivityList(answer);
    if (activities != null) {
      for (ZTLUserActivity activity : activities) {
        activityCsvRow(activity, sb);
      }
    }
    return sb.toString();
  }
  
  /**
   * The header is written even when no ZTLPlateList is found, so the smallest result is a single
   * header line.
   */
  private String getPermissionsCSV(ZTLObjectList answer) {
    StringBuilder sb = new StringBuilder("");
    permissionCsvHeader(sb);
    ZTLPlateList plates = getZTLPlateList(answer);
    if (plates != null) {
      for (ZTLPlate plate : plates) {
        permissionCsvRow(plate, sb);
      }
    }
    return sb.toString();
  }
  
  /**
   * Requires the answer to contain a HistoryEventList, every event to have a plate, and a
   * VeichleList whenever some event's plate has detail.
   */
  String getHistoryCSV(ZTLObjectList answer) {
    StringBuilder sb = new StringBuilder();
    HistoryEventList history = getHistoryEventList(answer);
    VeichleList veichles = getVeichleList(answer);
    historyCsvHeader(sb);
    // Emptied so that ids resolve against this answer's vehicle list and not against vehicles
    // cached by an earlier export.
    id2veichle.clear();
    for (HistoryEvent event : history) {
      ZTLPlate plate = event.getPlate();
      // Without plate detail there is no vehicle id, so the vehicle column is written as an empty
      // string.
      Veichle veichle = plate.hasDetail()
        ? getVeichleById(event.getPlate().getDetail().getVeichleId(), veichles)
        : null;
      historyCsvRow(event, veichle, sb);
    }
    return sb.toString();
  }
  
  StringBuilder permissionCsvHeader(StringBuilder sb) {
    return append(
      sb, 
      "targa",
      "categoria",
      "referente",
      "rilasciato da",
      "da",
      "a",
      "tipo",
      "modello",
      "colore");
  }
  
  StringBuilder historyCsvHeader(StringBuilder sb) {
    return append(
      sb, 
      "data", 
      "varco", 
      "accesso", 
      "targa", 
      "tipo", 
      "modello", 
      "colore", 
      "multa", 
      "validazione");
  }
  
  /**
   * Writes one row per permission and skips those whose category is named Category.TEMP, so a
   * plate with no permissions, or only TEMP ones, adds no rows. The "tipo" column is filled with
   * the detail's vehicle id.
   */
  StringBuilder permissionCsvRow(ZTLPlate plate, StringBuilder sb) {
    for (Permission permission : plate.getPermissions()) {
      String categoryName = permission.getCategory().getName();
      if (!Category.TEMP.equals(categoryName)) {
        ZTLPlateDetail pd = plate.hasDetail() ? plate.getDetail() : EMPTY_DETAIL;
        String dateStringFrom = DateUtil.getFormattedString(permission.getDateFrom(), exportDateFormat);
        String dateStringTo = DateUtil.getFormattedString(permission.getDateTo(), exportDateFormat);
        append(
          sb,
          plate.getNumber(),
          categoryName,
          pd.getRef(),
          permission.getGrantedBy(),
          dateStringFrom,
          dateStringTo,
          pd.getVeichleId(),
          pd.getModel(),
          pd.getColor());
      }
    }
    return sb;
  }
  
  StringBuilder activityCsvRow(ZTLUserActivity activity, StringBuilder sb) {
    String dateString = DateUtil.getFormattedString(activity.getTstamp(), exportDateFormat);
    return append(
      sb, 
      dateString, 
      activity.getUsername(), 
      activity.getActivity());
  }
  
  StringBuilder historyCsvRow(HistoryEvent event, Veichle veichle, StringBuilder sb) {
    String dateString = DateUtil.getFormattedString(event.getTstamp(), exportDateFormat);
    // A validation timestamp of -1 counts as not validated; 0 or any positive value counts as
    // validated.
    String validation = ServletUtil.boolean2String(event.getValidationTstamp() > -1);
    ZTLPlateDetail detail = event.getPlate().hasDetail() ? event.getPlate().getDetail() : EMPTY_DETAIL;
    return append(
      sb, 
      dateString, 
      event.getCamera().getDescription(), 
      event.getAuthorizationFlag(), 
      event.getPlate().getNumber(), 
      veichle != null ? veichle.getDescription() : "", 
      detail.getModel(), 
      detail.getColor(),
      event.getFinedFlag(),
      validation);
  }
  
  /**
   * For tokens "a", "b", "c" and delimiter ";", this appends "a;b;c;\r\n". StringBuilder writes a
   * null token as "null".
   */
  private StringBuilder append(StringBuilder sb, String... tokens) {
    for (String headerTkn : tokens) {
      sb.append(headerTkn).append(delimiter);
    }
    return sb.append("\r\n");
  }
  
  private ZTLPlateList getZTLPlateList(ZTLObjectList list) {
    return getInstanceFromList(list, ZTLPlateList.class);
  }
  
  private ZTLUserActivityList getZTLUserActivityList(ZTLObjectList list) {
    return getInstanceFromList(list, ZTLUserActivityList.class);
  }
  
  private HistoryEventList getHistoryEventList(ZTLObjectList list) {
    return getInstanceFromList(list, HistoryEventList.class);
  }
  
  private VeichleList getVeichleList(ZTLObjectList list) {
    return getInstanceFromList(list, VeichleList.class);
  }
  
  /**
   * Depth-first search that returns the first element whose class is exactly clazz; subclasses do
   * not match. It descends into nested ZTLObjectList elements, moves past a nested list that
   * yields nothing and returns null if nothing matches.
   */
  static <T> T getInstanceFromList(ZTLObjectList list, Class<T> clazz) {
    T ret = null;
    for (ZTLObject obj : list) {
      if (obj instanceof ZTLObjectList) {
        ret = getInstanceFromList((ZTLObjectList) obj, clazz);
        if (ret == null) {
          continue;
        }
      } 
      else {
        if (obj.getClass().equals(clazz)) {
          ret = clazz.cast(obj);
        } 
        else {
          continue;
        }
      }
      break;
    }
    return ret;
  }
  
  /**
   * The first lookup of an id scans the list and caches the hit; later lookups of the same id use
   * the cache. An id that is not in the list throws a RuntimeException, and each Veichle in the
   * list must have a non-null id.
   */
  Veichle getVeichleById(String id, VeichleList list) {
    if (!id2veichle.containsKey(id)) {
      Veichle ret = null;
      for (Veichle veichle : list) {
        if (veichle.getId().equals(id)) {
          ret = veichle;
          break;
        }
      }
      if (ret == null) {
        throw new RuntimeException("Id di veicolo non trovato: " + id + ".");
      }
      id2veichle.put(id, ret);
    }
    return id2veichle.get(id);
  }
}
