package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.ZTLCamera;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one row of the camera table; build reads the columns by name.
 */
public class ZTLCameraBuilder implements ResultSetBuilder<ZTLCamera> {
    public static final ZTLCameraBuilder INSTANCE = new ZTLCameraBuilder();

    @Override
    public ZTLCamera build(ResultSet rs) throws SQLException {
        byte number = rs.getByte("number");
        String code = rs.getString("code");
        String description = rs.getString("description");
        long lastGrab = rs.getLong("last_grab");
        String autoGrabFlag = rs.getString("auto_grab_flag");
        String typePos = rs.getString("type_pos");
        return new ZTLCamera(number, code, description, lastGrab, autoGrabFlag, typePos);
    }

}
