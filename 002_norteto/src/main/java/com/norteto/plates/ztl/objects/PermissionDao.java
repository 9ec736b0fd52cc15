package com.norteto.plates.ztl.objects;

import com.norteto.plates.ztl.common.TimeRange;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;

import java.sql.SQLException;

public class PermissionDao {
  
  /**
   * Inserisce un nuovo permesso relativo alla targa {@code plateNumber} con 
   * {@link Permission} {@code permission}. Vengono inoltre inserite all'occorrenza  
   * le informazioni di dettaglio e all'occorrenza vengono create le relative 
   * categorie con associati i relativi varchi di passaggio.
   */
  public static Permission insertPermission(
    ZTLPlatesDatabaseLayer dbLayer,
    String grantedBy, 
    Permission permission, 
    String plateNumber,
    ZTLPlateDetail detail, 
    CategoryGateList gates) throws SQLException {
    // Reuses an existing plate or creates one, so the permission always points at a valid plateId.
    int plateId = dbLayer.plateExists(plateNumber)
      ? dbLayer.getPlateId(plateNumber) 
      : dbLayer.insertPlate(plateNumber).getId();
    permission.setPlateId(plateId);
    if (detail != null) {
      // plateId has to be set on the detail before insert or update so it is tied to this plate.
      detail.setPlateId(plateId);
      if (dbLayer.hasDetail(plateId)) {
        dbLayer.updatePlateDetail(detail);
      } 
      else {
        dbLayer.insertPlateDetail(detail);
      }
    } 
    else {
      if (!dbLayer.hasDetail(plateId)) {
        // Makes sure every plate has a detail row even when none is given.
        dbLayer.insertPlateDetail(plateId);
      }
    }
    if (gates != null) {
      // Gates create a new TEMP category for this permission that is valid on all days and at all
      // hours; it overrides the permission's categoryId.
      int categoryId = dbLayer.insertCategory(Category.TEMP);
      // 127: tutti i giorni della settimana
      dbLayer.insertCategoryRule(categoryId, 127, TimeRange.H0, TimeRange.H24, null);
      for (CategoryGate gate : gates) {
        long machineId = gate.getMachineId();
        int cameraNumber = gate.getCameraNumber();
        dbLayer.insertGate(categoryId, machineId, cameraNumber);
      }
      permission.setCategoryId(categoryId);
    }
    // Runs last, after plateId and categoryId are set on the permission.
    return dbLayer.insertPermission(permission, grantedBy);
  }
  
  private PermissionDao() {
    // nop
  }
}
