package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.ZTLPlate;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one row of the plate table; build reads the columns by name.
 */
public class ZTLPlateBuilder implements ResultSetBuilder<ZTLPlate> {
    public static final ZTLPlateBuilder INSTANCE = new ZTLPlateBuilder();

    @Override
    public ZTLPlate build(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        String number = rs.getString("number");
        return new ZTLPlate(id, number);
    }

}
