package com.norteto.plates.ztl.database;

import com.norteto.plates.ztl.objects.ZTLUserActivityList;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

/**
 * Reads every remaining row into a new list; an empty result gives an empty list.
 */
public class ZTLUserActivityListHandler implements ResultSetHandler<ZTLUserActivityList> {

    private final ZTLUserActivityBuilder builder;

    public ZTLUserActivityListHandler(ZTLUserActivityBuilder builder) {
        this.builder = builder;
    }

    @Override
    public ZTLUserActivityList handle(ResultSet rs) throws SQLException {
        ZTLUserActivityList ret = new ZTLUserActivityList();
        while (rs.next()) {
            ret.add(builder.build(rs));
        }
        return ret;
    }

}
