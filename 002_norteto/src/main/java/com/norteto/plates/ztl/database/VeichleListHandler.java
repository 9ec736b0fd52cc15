package com.norteto.plates.ztl.database;

import com.norteto.plates.ztl.objects.VeichleList;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

/**
 * Reads every remaining row into a new list; an empty result gives an empty list.
 */
public class VeichleListHandler implements ResultSetHandler<VeichleList> {

    private final VeichleBuilder builder;

    public VeichleListHandler(VeichleBuilder builder) {
        this.builder = builder;
    }

    @Override
    public VeichleList handle(ResultSet rs) throws SQLException {
        VeichleList ret = new VeichleList();
        while (rs.next()) {
            ret.add(builder.build(rs));
        }
        return ret;
    }

}
