/*
 * Holds the state shared between loading and port changing: the paths of four configuration files,
 * the two current ports, whether each port may be edited, and two service names. Ports start at
 * the defaults (3306 for mysql, 8080 for HTTP) and the editable flags start false until
 * ConfigLoader fills them from the files. Only the HTTP port setter notifies the registered
 * PropertyChangeListeners.
 */
package com.norteto.plates.ztl.tray.conf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class MonitorConfig {

    private static final int WINSTONE_DEFAULT_PORT = 8080;
    private static final int MYSQL_DEFAULT_PORT = 3306;

    /**
     * A plain list, so a listener added twice is called twice and remove drops only one
     * occurrence.
     */
    private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
    private String mysql = null;
    private String ztlmanager = null;
    private String winstone = null;
    private String index = null;
    private Integer mysqlPort = null;
    private Integer winstonePort = null;
    private Boolean mysqlPortEditable = Boolean.FALSE;
    private Boolean winstonePortEditable = Boolean.FALSE;
    private String serviceToStart;
    private String serviceToStop;

    /**
     * The defaults keep both ports non-null even when the configuration files are never read.
     */
    public MonitorConfig() {
        mysqlPort = MYSQL_DEFAULT_PORT;
        winstonePort = WINSTONE_DEFAULT_PORT;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getMysql() {
        return mysql;
    }

    public void setMysql(String mysql) {
        this.mysql = mysql;
    }

    public Integer getMysqlPort() {
        return mysqlPort;
    }

    public void setMysqlPort(Integer mysqlPort) {
        this.mysqlPort = mysqlPort;
    }

    public Boolean isMysqlPortEditable() {
        return mysqlPortEditable;
    }

    public void setMysqlPortEditable(Boolean mysqlPortEditable) {
        this.mysqlPortEditable = mysqlPortEditable;
    }

    public String getServiceToStart() {
        return serviceToStart;
    }

    public void setServiceToStart(String service) {
        this.serviceToStart = service;
    }

    public String getServiceToStop() {
        return serviceToStop;
    }

    public void setServiceToStop(String service) {
        this.serviceToStop = service;
    }

    public String getWinstone() {
        return winstone;
    }

    public void setWinstone(String winstone) {
        this.winstone = winstone;
    }

    public Integer getWinstonePort() {
        return winstonePort;
    }

    public static final String PROP_SERVER_PORT = "SERVER_PORT";

    /**
     * Fires PROP_SERVER_PORT on every call, even when the value is unchanged, since no equality
     * check is made. ConfigLoader's read of the winstone file therefore notifies listeners once
     * per matching line.
     */
    public void setWinstonePort(Integer winstonePort) {
        final Integer old = this.winstonePort;
        this.winstonePort = winstonePort;
        firePropertyChange(PROP_SERVER_PORT, old, this.winstonePort);
    }

    public Boolean isWinstonePortEditable() {
        return winstonePortEditable;
    }

    public void setWinstonePortEditable(Boolean winstonePortEditable) {
        this.winstonePortEditable = winstonePortEditable;
    }

    public String getZtlmanager() {
        return ztlmanager;
    }

    public void setZtlmanager(String ztlmanager) {
        this.ztlmanager = ztlmanager;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listeners.add(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Builds a new event for each listener and calls the listeners in registration order on the
     * calling thread. An exception from a listener stops the ones after it.
     */
    public void firePropertyChange(String name, Object old, Object newValue) {
        for (PropertyChangeListener pcl : listeners) {
            pcl.propertyChange(new PropertyChangeEvent(this, name, old, newValue));
        }
    }
}
