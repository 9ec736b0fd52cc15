/*
 * Opens access to the database server. create loads the JDBC driver, then blocks until a plain
 * connection succeeds, resetting the account password whenever access is denied, and only then
 * returns the engine. After that, callers get a fresh pooled data source per schema and run SQL
 * scripts through an executor bound to the server with no schema selected. They can also ask
 * information_schema whether schemas or tables exist and which engine a table uses.
 */
package com.norteto.plates.ztl.database;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.TimeoutException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DatabaseEngine {

    private final static Log log = LogFactory.getLog(DatabaseEngine.class);
    /**
     * Twenty seconds, in milliseconds, that create allows for the first successful connection.
     */
    private final static long DATABASE_TIMEOUT = 20000l;

    public static DatabaseEngine create(String jdbcDriverName, String dbBaseUrl, String username, String password) throws ClassNotFoundException, InterruptedException, TimeoutException {
        Class.forName(jdbcDriverName); // Exit point when driver is not present
        DatabaseEngine ret = new DatabaseEngine(jdbcDriverName, dbBaseUrl, username, password);
        ret.waitForDatabase(DATABASE_TIMEOUT);
        return ret;
    }
    
    private final String jdbcDriverName;
    private final String dbBaseUrl;
    private final ScriptExecutor scriptExecutor;
    private final String username;
    private final String password;

    private DatabaseEngine(String jdbcDriverName, String dbBaseUrl, String username, String password) {
        this.jdbcDriverName = jdbcDriverName;
        this.dbBaseUrl = dbBaseUrl;
        this.username = username;
        this.password = password;
        // An empty name gives the URL base + "/?user=...", so scripts run with no default schema
        // selected.
        DataSource ds = createDataSource("");
        scriptExecutor = new ScriptExecutor(ds);
    }

    private boolean readBoolean(String query, Object[] params) throws SQLException {
        Object res = readObject(query, params);
        // The cast requires the driver to return COUNT(*) as a Long. Any count above zero means
        // true.
        long count = (Long) res;
        return count > 0l;
    }

    private Object readObject(String query, Object[] params) throws SQLException {
        // Metadata queries go to information_schema, which is why the SCHEMATA and TABLES queries
        // are unqualified. The pool is closed in finally, so no connection outlives the call.
        BasicDataSource ds = (BasicDataSource) createDataSource("information_schema");
        try {
            QueryRunner qr = new QueryRunner(ds);
            return qr.query(query, new ScalarHandler(), params);
        } finally {
            ds.close();
        }
    }

    private void waitForDatabase(long timeout) throws InterruptedException, TimeoutException {
        Connection c = null;
        // The deadline is absolute. With timeout 20000 and a start time t, attempts continue until
        // t+20000 ms.
        long exitTime = System.currentTimeMillis() + timeout;
        while (c == null && System.currentTimeMillis() < exitTime) {
            try {
                c = DriverManager.getConnection(dbBaseUrl, username, password);
            } catch (SQLException e) {
                // Access denied: try to reset the password and retry at once
                if (e.getErrorCode() == 1045) {
                    try {
                        updatePassword();
                    } catch (SQLException ex) {
                        log.error(ex.getMessage(), ex);
                    }
                } else {
                    log.debug("Waiting for database - " + e);
                    // Failures other than access denied wait half a second before the next
                    // attempt. The password-reset path retries without sleeping.
                    Thread.sleep(500l);
                }
            }
        }
        if (c == null) {
            throw new TimeoutException("Couldn't connect to database.");
        } else {
            // This connection only proves the server is reachable, so it is closed at once.
            DbUtils.closeQuietly(c);
            log.info("Database available.");
        }
    }
    
    private void updatePassword() throws SQLException {
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName(jdbcDriverName);
        // Connects with the user name only and no password. After mysql.user is updated, flush
        // privileges makes the server reload its grant tables, so the next getConnection sees the
        // new password.
        ds.setUrl(dbBaseUrl + "/?user=" + username + "&autoReconnect=true");
        try {
            QueryRunner qr = new QueryRunner(ds);
            qr.update("update mysql.user set password=PASSWORD(?) where user=?", password, username);
            qr.update("flush privileges");
        } finally {
            ds.close();
        }
    }

    public DataSource createDataSource(String dbName) {
        BasicDataSource ret = new BasicDataSource();
        ret.setDriverClassName(jdbcDriverName);
        // Each call builds a new pool that is not shared; the caller owns it and must close it, as
        // readObject does.
        ret.setUrl(dbBaseUrl + "/" + dbName + "?user=" + username + "&password=" + password + "&autoReconnect=true");
        return ret;
    }

    public boolean dbExists(String name) throws SQLException {
        return readBoolean("SELECT COUNT(*) FROM SCHEMATA WHERE SCHEMA_NAME=?", new Object[]{name});
    }

    void execute(InputStream script) throws SQLException {
        scriptExecutor.execute(script);
    }

    boolean tableExists(String schema, String table) throws SQLException {
        return readBoolean("SELECT COUNT(*) FROM TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?",
                new Object[]{schema, table});

    }

    String getTableEngine(String schema, String table) throws SQLException {
        // Returns null when no such table exists, because ScalarHandler yields null on an empty
        // result.
        return (String) readObject("SELECT ENGINE from TABLES where TABLE_SCHEMA=? and TABLE_NAME=?", new Object[]{schema, table});
    }

}
