package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.ZTLUserActivity;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one row of the activity_log table; build reads the columns by name.
 */
public class ZTLUserActivityBuilder implements ResultSetBuilder<ZTLUserActivity> {
    public static final ZTLUserActivityBuilder INSTANCE = new ZTLUserActivityBuilder();

    @Override
    public ZTLUserActivity build(ResultSet rs) throws SQLException {
        long id = rs.getLong("id");
        long tstamp = rs.getLong("tstamp");
        String username = rs.getString("user_name");
        String activity = rs.getString("activity");
        return new ZTLUserActivity(id, tstamp, username, activity);
    }

}
