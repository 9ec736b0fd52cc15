/*
 * Reduces a history row, joined with plate_detail, to a StatEvent holding the timestamp, the
 * vehicle id and three booleans. The authorization and fined columns count as true only when they
 * equal exactly "Y", so null or any other value gives false. Validation comes from the timestamp:
 * 0 or 1500 counts as validated, and -1 does not.
 */
package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.StatEvent;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StatEventBuilder implements ResultSetBuilder<StatEvent> {
    public static final String SELECT_QUERY =
            "SELECT h.tstamp, h.authorization_flag, h.validation_tstamp, h.fined_flag, d.veichle_id"
            + " FROM history h "
            + "LEFT OUTER JOIN plate_detail d ON (h.plate_id = d.plate_id) "
            + "LEFT OUTER JOIN machine m ON (h.machine_id = m.id) "
            + "LEFT OUTER JOIN camera c ON (h.camera_number = c.number) AND (h.machine_id = c.machine_id) ";
    public static final StatEventBuilder INSTANCE = new StatEventBuilder();
    
    private StatEventBuilder() {
    }
    

    @Override
    public StatEvent build(ResultSet rs) throws SQLException {
        long tstamp = rs.getLong("tstamp");
        String authorizationFlag = rs.getString("authorization_flag");
        long validationTstamp = rs.getLong("validation_tstamp");
        String finedFlag = rs.getString("fined_flag");
        String veichleId = rs.getString("veichle_id");

        StatEvent evt = new StatEvent(tstamp, "Y".equals(authorizationFlag), validationTstamp >= 0,
                "Y".equals(finedFlag), veichleId);

        return evt;
    }

}
