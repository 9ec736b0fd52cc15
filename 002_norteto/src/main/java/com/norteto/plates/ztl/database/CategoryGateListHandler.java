/*
 * Collects every remaining row of a result set into a CategoryGateList and hands each row to the
 * given builder. An empty result gives an empty list rather than null.
 */
package com.norteto.plates.ztl.database;

import com.norteto.plates.ztl.objects.CategoryGateList;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

public class CategoryGateListHandler implements ResultSetHandler<CategoryGateList> {

    private final CategoryGateBuilder builder;

    public CategoryGateListHandler(CategoryGateBuilder builder) {
        this.builder = builder;
    }

    @Override
    public CategoryGateList handle(ResultSet rs) throws SQLException {
        CategoryGateList ret = new CategoryGateList();
        while (rs.next()) {
            ret.add(builder.build(rs));
        }
        return ret;
    }
    
}
