/*
 * Maps history rows into HistoryEvent objects, reading every column by name. SELECT_QUERY reads
 * history alone. SELECT_JOIN_QUERY selects the same twelve columns with the h. prefix from history
 * joined to plate_detail, machine and camera, so callers can filter on joined columns while build
 * still finds the labels it expects. The package-private FROM clause lets other queries reuse the
 * same joins.
 */
package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.HistoryEvent;

import java.sql.ResultSet;
import java.sql.SQLException;

public class HistoryEventBuilder implements ResultSetBuilder<HistoryEvent> {
    public static final String SELECT_QUERY =
            "SELECT id, tstamp, number, plate_id, plate_number, machine_id, camera_number, "
            + "authorization_flag, validation_tstamp, confidence_flag, fined_flag, do_fine "
            + "FROM history ";
    static final String SELECT_JOIN_QUERY_FROM =
            "FROM history h "
            + "LEFT OUTER JOIN plate_detail d ON (h.plate_id = d.plate_id) "
            + "LEFT OUTER JOIN machine m ON (h.machine_id = m.id) "
            + "LEFT OUTER JOIN camera c ON (h.camera_number = c.number) AND (h.machine_id = c.machine_id) ";
    public static final String SELECT_JOIN_QUERY =
            "SELECT h.id, h.tstamp, h.number, h.plate_id, h.plate_number, h.machine_id, h.camera_number, "
            + "h.authorization_flag, h.validation_tstamp, h.confidence_flag, h.fined_flag, h.do_fine "
            + SELECT_JOIN_QUERY_FROM;
    public static final HistoryEventBuilder INSTANCE = new HistoryEventBuilder();
    
    private HistoryEventBuilder() {
    }
    

    @Override
    public HistoryEvent build(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        long tstamp = rs.getLong("tstamp");
        String number = rs.getString("number");
        int plateId = rs.getInt("plate_id");
        String plateNumber = rs.getString("plate_number");
        long machineId = rs.getLong("machine_id");
        byte cameraNumber = rs.getByte("camera_number");
        String authorizationFlag = rs.getString("authorization_flag");
        // A NULL validation_tstamp is read as 0 and a NULL do_fine as false.
        long validationTstamp = rs.getLong("validation_tstamp");
        String confidenceFlag = rs.getString("confidence_flag");
        String finedFlag = rs.getString("fined_flag");
        Boolean doFineFlag = rs.getBoolean("do_fine");

        HistoryEvent evt = new HistoryEvent(id, tstamp, number, plateId, plateNumber,
                machineId, cameraNumber, authorizationFlag, validationTstamp, confidenceFlag,
                finedFlag, doFineFlag);

        return evt;
    }

}
