/*
 * Turns the current row into a CategoryGate from machine and camera columns read by name. No query
 * lives here, so any SQL that feeds it must label its columns machine_id, machine_description,
 * camera_number and camera_description.
 */
package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.CategoryGate;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CategoryGateBuilder implements ResultSetBuilder<CategoryGate> {

    public static final CategoryGateBuilder INSTANCE = new CategoryGateBuilder();

    @Override
    public CategoryGate build(ResultSet rs) throws SQLException {

        long machineId = rs.getLong("machine_id");
        String machineDescription = rs.getString("machine_description");
        byte cameraNumber = rs.getByte("camera_number");
        String cameraDescription = rs.getString("camera_description");

        return new CategoryGate(machineId, machineDescription, cameraNumber, cameraDescription);
    }
    
}
