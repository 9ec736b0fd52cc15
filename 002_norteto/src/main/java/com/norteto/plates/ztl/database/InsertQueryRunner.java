/*
 * Adds insert methods to the dbutils QueryRunner. Each runs one INSERT and returns the first
 * generated key as a long, or -1 when no key comes back. The public overloads take a connection
 * from the DataSource and close it in finally. The private one prepares the statement with
 * RETURN_GENERATED_KEYS and passes any SQLException to rethrow, which adds the SQL and parameters
 * to the message.
 */
package com.norteto.plates.ztl.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.lang.ArrayUtils;

public class InsertQueryRunner extends QueryRunner {
    
    public InsertQueryRunner(DataSource ds) {
        super(ds);
    }

    @SuppressWarnings("unchecked")
    public long insert(String sql) throws SQLException {
        return insert(sql, ArrayUtils.EMPTY_OBJECT_ARRAY);
    }

    public long insert(String sql, Object p) throws SQLException {
        return insert(sql, new Object[]{p});
    }
    
    public long insert(String sql, Object... params) throws SQLException {
        Connection conn = prepareConnection();
        try {
            return insert(conn, sql, params);
        } finally {
            close(conn);
        }
    }

    private long insert(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement stmt = null;
        long ret = -1;
        try {
            stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            fillStatement(stmt, params);
            stmt.executeUpdate();
            ResultSet keys = stmt.getGeneratedKeys();
            // Only the first column of the first key row is read, so an insert of several rows
            // still returns one id.
            if (keys.next()) {
                ret = keys.getLong(1);
            }
        } catch (SQLException e) {
            rethrow(e, sql, params);
        } finally {
            close(stmt);
        }
        return ret;
    }

}
