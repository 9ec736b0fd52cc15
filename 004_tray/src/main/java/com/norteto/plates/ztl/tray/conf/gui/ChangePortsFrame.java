/*
 * A Swing dialog that implements View by showing the current MySQL and HTTP ports in two text
 * fields and passing the user's input to a ViewListener. OK sends both field texts to the
 * listener, while Cancel, Escape and closing the window all go through the Cancel button to the
 * listener's cancel handler. The controller then drives the dialog back through setBusy, onFail
 * and disposeView. Showing and disposing the window are queued on the event dispatch thread.
 */
package com.norteto.plates.ztl.tray.conf.gui;

import com.norteto.plates.ztl.tray.conf.MonitorConfig;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class ChangePortsFrame extends JFrame implements View {

	/**
	 * Holds the localized strings used by onFail for error text and titles.
	 */
	private static final ResourceBundle resources = ResourceBundle.getBundle("Bundle");

	/**
	 * Stays null until showView is called, and both button handlers do nothing while it is null.
	 */
	private ViewListener listener;

    public ChangePortsFrame(MonitorConfig config) {
        initComponents();
		txtMysql.setText(Integer.toString(config.getMysqlPort()));
		// A field marked non-editable still shows its current port and sends that value back on
		// OK.
		txtMysql.setEditable(config.isMysqlPortEditable());
		txtHttp.setText(Integer.toString(config.getWinstonePort()));
		txtHttp.setEditable(config.isWinstonePortEditable());
	}

	private void initComponents() {//GEN-BEGIN:initComponents

		lblMysql = new javax.swing.JLabel();
		txtMysql = new javax.swing.JTextField();
		lblHttp = new javax.swing.JLabel();
		txtHttp = new javax.swing.JTextField();
		btnCancel = new javax.swing.JButton();
		btnOK = new javax.swing.JButton();
		lblNotice1 = new javax.swing.JLabel();
		lblNotice2 = new javax.swing.JLabel();

		// The window does not close itself, so the window listener below can turn a close into a
		// Cancel click and the listener gets to roll back.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("Bundle"); // NOI18N
		setTitle(bundle.getString("ChagePortsFrame.title")); // NOI18N
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		lblMysql.setText(bundle.getString("ChagePortsFrame.mysql.lbl")); // NOI18N

		// Six columns sizes each port field for short numeric input; longer text is still
		// accepted.
		txtMysql.setColumns(6);

		lblHttp.setText(bundle.getString("ChagePortsFrame.winstone.lbl")); // NOI18N

		txtHttp.setColumns(6);

		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});

		btnOK.setText("OK");
		btnOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnOKActionPerformed(evt);
			}
		});

		lblNotice1.setText(bundle.getString("ChangePortFrame.notice1")); // NOI18N

		lblNotice2.setText(bundle.getString("ChangePortFrame.notice2")); // NOI18N

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
		    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addGroup(layout.createSequentialGroup()
		        .addContainerGap()
		        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
		                .addGap(0, 0, Short.MAX_VALUE)
		                .addComponent(btnOK, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE)
		                .addGap(18, 18, 18)
		                .addComponent(btnCancel))
		            .addComponent(lblNotice1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		            .addGroup(layout.createSequentialGroup()
		                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
		                    .addComponent(lblMysql, javax.swing.GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
		                    .addComponent(lblHttp, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		                .addGap(18, 18, 18)
		                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
		                    .addComponent(txtMysql)
		                    .addComponent(txtHttp, javax.swing.GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE))
		                .addGap(0, 0, Short.MAX_VALUE))
		            .addComponent(lblNotice2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		        .addContainerGap())
		);

		// Gives OK and Cancel the same width.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {btnCancel, btnOK});

		layout.setVerticalGroup(
		    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addGroup(layout.createSequentialGroup()
		        .addContainerGap()
		        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		            .addComponent(lblMysql)
		            .addComponent(txtMysql, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		        .addGap(18, 18, 18)
		        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		            .addComponent(lblHttp)
		            .addComponent(txtHttp, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		        .addGap(18, 18, 18)
		        .addComponent(lblNotice1)
		        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		        .addComponent(lblNotice2)
		        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 50, Short.MAX_VALUE)
		        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		            .addComponent(btnCancel)
		            .addComponent(btnOK))
		        .addContainerGap())
		);

		pack();
	}//GEN-END:initComponents

	private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOKActionPerformed
		if (this.listener != null) {
			// Passes the raw field text without checking it; validation is left to the listener.
			this.listener.okPressed(this.txtMysql.getText(), this.txtHttp.getText());
		}
	}//GEN-LAST:event_btnOKActionPerformed

	private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
		if (this.listener != null) {
			this.listener.cancPressed();
		}
	}//GEN-LAST:event_btnCancelActionPerformed

	private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		// Clicking the Cancel button runs the same path as a real click, including the
		// null-listener check.
		this.btnCancel.doClick();
	}//GEN-LAST:event_formWindowClosing

    /**
     * The listener is stored at once, but the window setup and display are queued on the event
     * dispatch thread.
     */
    public void showView(final ViewListener listener) {
		this.listener = listener;
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				// A null argument centers the window on the screen.
				setLocationRelativeTo(null);
				// Makes Enter anywhere in the window trigger OK.
				getRootPane().setDefaultButton(btnOK);
				// Binds Escape to the "Cancel" action for the whole window, and the action below
				// clicks the Cancel button.
				getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
				getRootPane().getActionMap().put("Cancel", new AbstractAction() {

					public void actionPerformed(ActionEvent e) {
						btnCancel.doClick();
					}
				});
				ChangePortsFrame.this.setVisible(true);
			}
		});
    }

	/**
	 * Only OK is disabled while busy, so Cancel stays usable during an operation.
	 */
	public void setBusy(boolean isBusy) {
		this.setCursor(isBusy ? java.awt.Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
		this.btnOK.setEnabled(!isBusy);
	}

	/**
	 * Both the message key and the title key must exist in the bundle, or ResourceBundle.getString
	 * throws MissingResourceException.
	 */
	public void onFail(String messageKey) {
		// The error dialog is modal, so the calling thread blocks until the user dismisses it.
		JOptionPane.showMessageDialog(this,
				resources.getString(messageKey),
				resources.getString("ChagePortsFrame.error.title"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Hiding and disposing are queued on the event dispatch thread, so the window may still be
	 * visible briefly after this returns.
	 */
	public void disposeView() {
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				ChangePortsFrame.this.setVisible(false);
				ChangePortsFrame.this.dispose();
			}

		});
	}

	/**
	 * The Swing components created in initComponents, which the constructor and the handlers read
	 * from.
	 */
	private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOK;
    private javax.swing.JLabel lblHttp;
    private javax.swing.JLabel lblMysql;
    private javax.swing.JLabel lblNotice1;
    private javax.swing.JLabel lblNotice2;
    private javax.swing.JTextField txtHttp;
    private javax.swing.JTextField txtMysql;
    // End of variables declaration//GEN-END:variables

}
