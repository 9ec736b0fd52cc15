package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.ZTLPlateDetail;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one row of the plate_detail table; build reads the columns by name.
 */
public class ZTLPlateDetailBuilder implements ResultSetBuilder<ZTLPlateDetail> {
    public static final ZTLPlateDetailBuilder INSTANCE = new ZTLPlateDetailBuilder();

    @Override
    public ZTLPlateDetail build(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        int plateId = rs.getInt("plate_id");
        String veichleId = rs.getString("veichle_id");
        String model = rs.getString("model");
        String color = rs.getString("color");
        String ref = rs.getString("ref");
        return new ZTLPlateDetail(id, plateId, veichleId, model, color, ref);
    }

}
