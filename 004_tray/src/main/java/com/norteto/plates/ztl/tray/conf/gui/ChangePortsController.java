/*
 * Runs the port-change dialog: button presses from the view are handled on the executor, the ports
 * are checked and applied through the model, and the config is updated only after a successful
 * commit. A one-count latch lets another thread block in waitChange until the dialog ends, whether
 * by success, by cancel or because the ports were left unchanged.
 */
package com.norteto.plates.ztl.tray.conf.gui;

import com.norteto.plates.ztl.tray.conf.MonitorConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.LogFactory;

public class ChangePortsController {

	private final Model model;

	private final View view;

	private final ExecutorService exec;

	/**
	 * Counted down once, by endTask only, which releases any thread waiting in waitChange.
	 */
	private final CountDownLatch latch;

	private final MonitorConfig config;

	public ChangePortsController(MonitorConfig config, Model model, View view, ExecutorService exec) {
		this.config = config;
		this.model = model;
		this.view = view;
		this.exec = exec;
		this.latch = new CountDownLatch(1);
	}

	public void start() {
		view.showView(new ChangePortsListener());
	}

	public void waitChange() {
		try {
			// Blocks until endTask runs; an interrupt is only logged, so the caller can return
			// while the dialog is still open.
			this.latch.await();
		} catch (InterruptedException ex) {
			LogFactory.getLog(getClass()).debug(ex.getMessage());
		}
	}

	private class ChangePortsListener implements View.ViewListener {

		public void okPressed(final String mysqlPort, final String httpPort) {
			exec.execute(new Runnable() {

				public void run() {
					view.setBusy(true);
					if (model.validatePort(mysqlPort) && model.validatePort(httpPort)) {
						int mysql = Integer.parseInt(mysqlPort);
						int http = Integer.parseInt(httpPort);
						// If both ports equal the current config (for example 3306 and 8080 left
						// as they are), the dialog closes without calling the model.
						if (mysql == config.getMysqlPort().intValue() && http == config.getWinstonePort().intValue()) {
							endTask();
						} else {
							// ChangePortsModel calls this callback on the same executor thread
							// before changePorts returns.
							model.changePorts(mysql, http, new ChangePortCallback(mysql, http));
						}
					} else {
						view.setBusy(false);
						view.onFail("ChagePortsFrame.error.invalidPorts");
					}
				}

			});
		}

		public void cancPressed() {
			exec.execute(new Runnable() {

				public void run() {
					model.rollback();
					endTask();
				}
			});
		}

	}

	private class ChangePortCallback implements Model.Callback {

		private final int mysqlPort;

		private final int httpPort;

		public ChangePortCallback(int mysqlPort, int httpPort) {
			this.mysqlPort = mysqlPort;
			this.httpPort = httpPort;
		}

		public void changeSuccess() {
			// The config is written only when the model confirms that this commit moved it out of
			// the pending state.
			if (model.commit()) {
				config.setMysqlPort(mysqlPort);
				config.setWinstonePort(httpPort);
				endTask();
			}
		}

		public void changeFailure() {
			model.rollback();
			view.setBusy(false);
			view.onFail("ChagePortsFrame.error.errorChanging");
		}


	}

	/**
	 * The count check under synchronization means only the first caller disposes the view and
	 * releases the latch; later calls do nothing.
	 */
	private synchronized void endTask() {
		if (latch.getCount() > 0) {
			view.setBusy(false);
			view.disposeView();
			latch.countDown();
		}
	}

}
