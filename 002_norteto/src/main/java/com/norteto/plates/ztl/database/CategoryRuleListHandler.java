/*
 * Collects every remaining row into a CategoryRuleList and hands each row to the given builder. An
 * empty result gives an empty list rather than null.
 */
package com.norteto.plates.ztl.database;

import com.norteto.plates.ztl.objects.CategoryRuleList;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

public class CategoryRuleListHandler implements ResultSetHandler<CategoryRuleList> {

    private final CategoryRuleBuilder builder;

    public CategoryRuleListHandler(CategoryRuleBuilder builder) {
        this.builder = builder;
    }

    @Override
    public CategoryRuleList handle(ResultSet rs) throws SQLException {
        CategoryRuleList ret = new CategoryRuleList();
        while (rs.next()) {
            ret.add(builder.build(rs));
        }
        return ret;
    }
    
}
