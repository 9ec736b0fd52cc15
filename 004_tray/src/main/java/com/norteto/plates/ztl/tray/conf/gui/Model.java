/*
 * Port validation, a two-phase port change with commit or rollback, and a result callback.
 */
package com.norteto.plates.ztl.tray.conf.gui;

public interface Model {

	boolean validatePort(String port);

	void changePorts(int mysqlPort, int httpPort, Callback callback);

	boolean commit();

	void rollback();

	public interface Callback {

		void changeSuccess();

		void changeFailure();

	}

}
