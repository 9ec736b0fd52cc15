/*
 * Drains a result set into an immutable Guava list of Permission, one element per row, using the
 * shared PermissionBuilder. An empty result gives an empty list, and callers must copy the list
 * before changing it.
 */
package com.norteto.plates.ztl.database;

import com.google.common.collect.ImmutableList;
import com.norteto.plates.ztl.objects.Permission;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

/**
 * Costruisce liste immutabili di Permission da resultset
 */
public class PermissionListHandler implements ResultSetHandler<ImmutableList<Permission>> {

    public static final PermissionListHandler INSTANCE = new PermissionListHandler();

    @Override
    public ImmutableList<Permission> handle(ResultSet rs) throws SQLException {
        ImmutableList.Builder<Permission> ret = new ImmutableList.Builder<>();
        while(rs.next()) {
            ret.add(PermissionBuilder.INSTANCE.build(rs));
        }
        return ret.build();
    }

}
