package com.norteto.plates.ztl.database;

import com.norteto.plates.ztl.objects.ZTLMachineList;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

/**
 * Reads every remaining row into a new list; an empty result gives an empty list.
 */
public class ZTLMachineListHandler implements ResultSetHandler<ZTLMachineList> {

    private final ZTLMachineBuilder builder;

    public ZTLMachineListHandler(ZTLMachineBuilder builder) {
        this.builder = builder;
    }

    @Override
    public ZTLMachineList handle(ResultSet rs) throws SQLException {
        ZTLMachineList ret = new ZTLMachineList();
        while (rs.next()) {
            ret.add(builder.build(rs));
        }
        return ret;
    }

}
