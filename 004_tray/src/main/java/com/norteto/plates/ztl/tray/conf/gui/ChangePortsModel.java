/*
 * Carries out a port change in two phases: changePorts applies the new ports through the changer,
 * then commit or rollback finishes the change. An atomic flag allows only one pending change at a
 * time, and commit stops a service, commits and starts a service.
 */
package com.norteto.plates.ztl.tray.conf.gui;

import com.norteto.plates.ztl.tray.actions.TrayActions;
import com.norteto.plates.ztl.tray.conf.MonitorConfig;
import com.norteto.plates.ztl.tray.conf.PortChangerInterface;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChangePortsModel implements Model {

	private static final Log log = LogFactory.getLog(ChangePortsModel.class);

	private final PortChangerInterface changer;

	private final MonitorConfig config;

	/**
	 * True means no change is pending; changePorts sets it to false, and commit or rollback sets
	 * it back.
	 */
	private AtomicBoolean completed = new AtomicBoolean(true);

	public ChangePortsModel(PortChangerInterface changer, MonitorConfig config) {
		if (changer == null || config == null) throw new NullPointerException();
		this.changer = changer;
		this.config = config;
	}

	public boolean validatePort(String port) {
		try {
			// This only checks that the text parses as an int, so "80" and "-1" pass while "abc"
			// and null fail.
			Integer.parseInt(port);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	public void changePorts(int mysqlPort, int httpPort, Callback callback) {
		// If a change is already pending, the call is ignored and the callback is not invoked.
		if (completed.compareAndSet(true, false)) {
			try {
				changer.changePorts(mysqlPort, httpPort);
				callback.changeSuccess();
			} catch (IOException ex) {
				log.info("Can't change ports: " + ex.getMessage());
				callback.changeFailure();
			}
		}
	}

	public boolean commit() {
		if (completed.compareAndSet(false, true)) {
			// Stop, commit, then start, so the commit happens while the stopped service is down.
			TrayActions.actionStop(config.getServiceToStop()).actionPerformed(null);
			changer.commit();
			TrayActions.actionStart(config.getServiceToStart()).actionPerformed(null);
			return true;
		}
		return false;
	}

	public void rollback() {
		// Does nothing when no change is pending, so repeated cancels are harmless.
		if (completed.compareAndSet(false, true)) {
			changer.rollback();
		}
	}

}
