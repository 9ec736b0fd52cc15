/*
 * A dialog the controller shows, marks busy, reports failures to and disposes.
 */
package com.norteto.plates.ztl.tray.conf.gui;

public interface View {

	void showView(ViewListener listener);

	void setBusy(boolean isBusy);

	void onFail(String messageKey);

	void disposeView();

	public interface ViewListener {

		void okPressed(String mysqlPort, String httpPort);

		void cancPressed();

	}
	
}
