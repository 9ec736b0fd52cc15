package com.norteto.plates.ztl.tray;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the tray icon's popup menu where the popup trigger (the right click) happens.
 */
public class PopupListener extends MouseAdapter {

    private final JPopupMenu popup;

    public PopupListener(JPopupMenu popup) {
        this.popup = popup;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        showIfTrigger(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showIfTrigger(e);
    }

    private void showIfTrigger(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popup.setLocation(e.getX(), e.getY());
            popup.setInvoker(popup);
            popup.setVisible(true);
        }
    }
}
