/*
 * Collects every remaining row into a HistoryEventList and hands each row to the given builder. An
 * empty result gives an empty list rather than null.
 */
package com.norteto.plates.ztl.database;

import com.norteto.plates.ztl.objects.HistoryEventList;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

public class HistoryEventListHandler implements ResultSetHandler<HistoryEventList> {

    private final HistoryEventBuilder builder;

    public HistoryEventListHandler(HistoryEventBuilder builder) {
        this.builder = builder;
    }
    
    
    @Override
    public HistoryEventList handle(ResultSet rs) throws SQLException {
        HistoryEventList ret = new HistoryEventList();
        while(rs.next()) {
            ret.add(builder.build(rs));
        }
        return ret;
    }
    
}
