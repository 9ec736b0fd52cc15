/*
 * Maps a category_rule row into a CategoryRule, reading the hour bounds as SQL Time and the
 * optional day as SQL Date. SELECT_QUERY ends in a space so that filters can be appended.
 */
package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.CategoryRule;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;

public class CategoryRuleBuilder implements ResultSetBuilder<CategoryRule> {
    public static final String SELECT_QUERY =
            "SELECT id, category_id, days, hour_from, hour_to, exact_date "
            + "FROM category_rule ";
    public static final CategoryRuleBuilder INSTANCE = new CategoryRuleBuilder();
    
    @Override
    public CategoryRule build(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        int days = rs.getInt("days");
        Time hourFrom = rs.getTime("hour_from");
        Time hourTo = rs.getTime("hour_to");
        // A NULL exact_date comes back as null, while a NULL days is read by getInt as 0.
        Date exactDate = rs.getDate("exact_date");
        
        return new CategoryRule(id, days, hourFrom, hourTo, exactDate);
    }

}
