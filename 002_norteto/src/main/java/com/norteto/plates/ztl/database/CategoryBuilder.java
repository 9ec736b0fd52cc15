/*
 * Maps one category row, read by column name, into a Category. SELECT_QUERY lists exactly the
 * columns that build reads and ends in a space, so callers can append a WHERE clause. The builder
 * keeps no state, so the single shared INSTANCE is used everywhere.
 */
package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.Category;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CategoryBuilder implements ResultSetBuilder<Category> {
    public static final String SELECT_QUERY =
            "SELECT id, name, default_date_from, default_date_to, flag_count, only_group "
            + "FROM category ";
    public static final CategoryBuilder INSTANCE = new CategoryBuilder();

    @Override
    public Category build(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        String name = rs.getString("name");
        long defaultDateFrom = rs.getLong("default_date_from");
        long defaultDateTo = rs.getLong("default_date_to");
        String flagCount = rs.getString("flag_count");
        int onlyGroup = rs.getInt("only_group");
        return new Category(id, name, defaultDateFrom, defaultDateTo, flagCount, onlyGroup);
    }

}
