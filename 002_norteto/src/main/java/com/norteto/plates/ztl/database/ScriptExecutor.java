/*
 * Runs an SQL script from a stream as a series of statements on one connection. Lines are joined
 * with a trailing space until a line ends in a semicolon; that text is then executed and the
 * buffer starts over. For example, "CREATE TABLE t (" followed by "id INT);" runs as one
 * statement.
 */
package com.norteto.plates.ztl.database;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility per l'esecuzione di script SQL
 */
public final class ScriptExecutor {

    private final static Log log = LogFactory.getLog(ScriptExecutor.class);
    private final DataSource ds;

    public ScriptExecutor(DataSource ds) {
        this.ds = ds;
    }

    public void execute(InputStream is) throws SQLException {
        Scanner scanner = new Scanner(is);
        Connection connection = null;
        Statement stmt = null;
        try {
            connection = ds.getConnection();
            stmt = connection.createStatement();

            StringBuilder sb = new StringBuilder();

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // A line counts as a comment only if -- is its very first character. Text with no
                // closing semicolon at the end of input is not executed.
                if (line.startsWith("--") || "".equals(line.trim())) {
                    continue; // Commento o riga vuota
                }
                sb.append(line).append(" ");
                if (line.endsWith(";")) { // fine query
                    log.debug(line);
                    stmt.execute(sb.toString());
                    sb = new StringBuilder();
                }
            }
        } finally {
            // Neither the Scanner nor the stream is closed here, so the caller keeps ownership of
            // the stream.
            DbUtils.closeQuietly(connection, stmt, null);
        }
    }
}
