package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.Veichle;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one row of the veichle table; build reads the columns by name.
 */
public class VeichleBuilder implements ResultSetBuilder<Veichle> {
    public static final VeichleBuilder INSTANCE = new VeichleBuilder();

    @Override
    public Veichle build(ResultSet rs) throws SQLException {
        String id = rs.getString("id");
        String description = rs.getString("description");
        return new Veichle(id, description);
    }

}
