/*
 * Runs SQL strings through connections taken from a DataSource, one connection per call except for
 * executeQuery, which uses the caller's. Every method rethrows a failure as a new SQLException
 * that keeps the SQLState and has the query appended to its message.
 */
package com.norteto.plates.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public abstract class DatabaseLayer {
	
	private DataSource datasource;
	
	public DatabaseLayer(DataSource datasource) {
		super();
		this.datasource = datasource;
	}

	/**
	 * Executes without reporting a count; the connection is closed in finally on both success and
	 * failure.
	 */
	public void executeCommand(String query) throws SQLException {
		Connection conn = null;
		try {
			conn = getConnection();
			conn.createStatement().executeUpdate(query);
		} catch(SQLException e) {
			throw new SQLException(e.getMessage() + " in \"" + query + "\"", e.getSQLState());
		} finally {
			if(conn != null) conn.close();
		}
	}

	/**
	 * Returns the first generated key as an int, or -1 when the driver returns no key row.
	 */
	public int executeInsert(String query) throws SQLException {
		Connection conn = null;
		int ret = -1;
		try {
			conn = getConnection();
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(query, Statement.RETURN_GENERATED_KEYS);
			ResultSet keys = stmt.getGeneratedKeys();
			if(keys.next()) {
				ret = keys.getInt(1);
			}
		} catch(SQLException e) {
			throw new SQLException(e.getMessage() + " in \"" + query + "\"", e.getSQLState());
		} finally {
			if(conn != null) conn.close();
		}
		return ret;
	}

	/**
	 * This function is different from the others version
	 * because you need to close the associated Statement
	 * and Connection manually. Use with caution.
	 */
	public ResultSet executeQuery(Connection conn, String query) throws SQLException {
		// The ResultSet stays readable only while conn is open, so the caller closes conn after
		// reading.
		try {
			return conn.createStatement().executeQuery(query);
		} catch(SQLException e) {
			throw new SQLException(e.getMessage() + " in \"" + query + "\"", e.getSQLState());
		}
	}

	/**
	 * Reads column 1 of the first row as a long. With no row it throws when throwException is set
	 * and otherwise returns -1, which cannot be told apart from a real value of -1.
	 */
	public long executeScalar(String query, boolean throwException) throws SQLException {
		Connection conn = null;
		long ret;
		try {
			conn = getConnection();
			ResultSet rs = conn.createStatement().executeQuery(query);
			if(rs.next()) {
				ret = rs.getLong(1);
			} else {
				if(throwException) {
					throw new SQLException("Impossibile restituire un valore scalare (" + query + ")");
				} else {
					ret = -1L;
				}
			}
		} catch(SQLException e) {
			throw new SQLException(e.getMessage() + " in \"" + query + "\"", e.getSQLState());
		} finally {
			if(conn != null) conn.close();
		}
		return ret;
	}
	
	public long executeScalar(String query) throws SQLException {
		return executeScalar(query, true);
	}

	public int executeUpdate(String query) throws SQLException {
		Connection conn = null;
		int ret = -1;
		try {
			conn = getConnection();
			ret = conn.createStatement().executeUpdate(query);
		} catch(SQLException e) {
			throw new SQLException(e.getMessage() + " in \"" + query + "\"", e.getSQLState());
		} finally {
			if(conn != null) conn.close();
		}
		return ret;
	}

	/**
	 * Protected so subclasses can supply connections another way; every method above gets its
	 * connection here.
	 */
	protected Connection getConnection() throws SQLException {
		return datasource.getConnection();
	}
}
