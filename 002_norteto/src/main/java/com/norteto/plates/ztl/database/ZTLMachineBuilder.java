package com.norteto.plates.ztl.database;

import com.norteto.dbutils.ResultSetBuilder;
import com.norteto.plates.ztl.objects.ZTLMachine;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one row of the machine table; build reads the columns by name.
 */
public class ZTLMachineBuilder implements ResultSetBuilder<ZTLMachine> {
    public static final ZTLMachineBuilder INSTANCE = new ZTLMachineBuilder();

    @Override
    public ZTLMachine build(ResultSet rs) throws SQLException {
        long id = rs.getLong("id");
        String description = rs.getString("description");
        String hostname = rs.getString("hostname");
        int port = rs.getInt("port");
        String username = rs.getString("username");
        String password = rs.getString("password");
        return new ZTLMachine(id, description, hostname, port, username, password);
    }

}
