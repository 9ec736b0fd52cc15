package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.ZTLLicense;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one row of the license table; build reads the columns by name.
 */
public class ZTLLicenseBuilder implements ResultSetBuilder<ZTLLicense> {
    public static final ZTLLicenseBuilder INSTANCE = new ZTLLicenseBuilder();

    @Override
    public ZTLLicense build(ResultSet rs) throws SQLException {
        long id = rs.getLong("id");
        String serial = rs.getString("serial");
        String signature = rs.getString("signature");
        return new ZTLLicense(id, serial, signature);
    }

}
