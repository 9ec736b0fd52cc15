/*
 * Maps a permission row into a Permission by column position. The select list must therefore keep
 * the order id, plate_id, category_id, date_from, date_to, granted_by; inserting a column ahead of
 * them would shift every value. The private constructor leaves INSTANCE as the only builder.
 */
package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.Permission;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Costruisce oggetti Permission dai ResultSet
 */
public final class PermissionBuilder implements ResultSetBuilder<Permission> {

    public static final String SELECT_QUERY =
        "SELECT pe.id, pe.plate_id, pe.category_id, pe.date_from, pe.date_to, pe.granted_by "
        + "FROM permission pe ";
    public static final PermissionBuilder INSTANCE = new PermissionBuilder();

    @Override
    public Permission build(ResultSet rs) throws SQLException {
        int id = rs.getInt(1);
        int plateId = rs.getInt(2);
        int categoryId = rs.getInt(3);
        long dateFrom = rs.getLong(4);
        long dateTo = rs.getLong(5);
        String grantedBy = rs.getString(6);
        return new Permission(id, plateId, categoryId, dateFrom, dateTo, grantedBy);
    }

    private PermissionBuilder() {}
}
