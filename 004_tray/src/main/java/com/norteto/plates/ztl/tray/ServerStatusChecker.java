/*
 * Polls a local TCP port from a single scheduler thread and publishes whether a connection
 * succeeded as a boolean PROP_SERVER_REACHABLE property change. start() schedules the inner
 * Contacter, whose run() calls updateServerStatus, and that fires to the listeners added with
 * addPropertyChangeListener. The class also listens to configuration changes, so a new port from a
 * PROP_SERVER_PORT event is used from the next check on. The port sits in an AtomicInteger because
 * the config listener's thread writes it and the scheduler thread reads it.
 */
package com.norteto.plates.ztl.tray;

import com.norteto.plates.ztl.tray.conf.MonitorConfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Winstone server status checker. Run an async task at each
 * seconds that check if Winstone on server is alive, trying
 * to connect to his port. */
public final class ServerStatusChecker implements PropertyChangeListener {

    private static final Log log = LogFactory.getLog(ServerStatusChecker.class);

    private final Contacter contacter;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    
    private final AtomicInteger port;

    /**
     * Check task */
    private transient ScheduledFuture<?> task = null;

    /**
     * Last published reachability. It starts false, so nothing is fired while the server stays
     * down, and the first event comes with the first successful connect.
     */
    private transient boolean serverUp = false;

    public static final String PROP_SERVER_REACHABLE = "PROP_SERVER_REACHABLE";

    // Constructor

    /**
     *
     * @param port Winstone server port */
    public ServerStatusChecker(final int port) {
        this.port = new AtomicInteger(port);
        contacter = new Contacter();
    }

    // Health checker

    /**
     * Start Winstone server health checking */
    public synchronized void start() {
        // The first check runs one second after start, then one second after each previous check
        // ends, so a slow connect delays the next check instead of overlapping it.
        task = scheduler.scheduleWithFixedDelay(
                contacter, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Stop Winstone server health checking */
    public synchronized void stop() {
        if (task != null) {
            task.cancel(true);
        }
    }

    // Event

    public void addPropertyChangeListener(final PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removeChangeListener(final PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    private synchronized void updateServerStatus(final boolean status) {
        // PropertyChangeSupport fires only when the old and new values differ, so listeners see
        // transitions, not one event per poll.
        pcs.firePropertyChange(
                PROP_SERVER_REACHABLE, serverUp, status);
        serverUp = status;
    }

    // Listen for config changes

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (MonitorConfig.PROP_SERVER_PORT.equals(evt.getPropertyName())) {
            // The cast expects an Integer in the event. Contacter picks up the new port on its
            // next run.
            port.set((Integer)evt.getNewValue());
        }
    }

    // ---------------- Private classes -------------------

    // Runnable task for checking if server is up or down

    private final class Contacter implements Runnable {

        @Override
        public void run() {
            // A fresh socket for every check, closed in the finally block whether or not the
            // connect worked.
            final Socket socket = new Socket();
            try {
                final String host = "localhost";
                SocketAddress address =
                        new InetSocketAddress(
                            host, port.get());
                // Waits at most 100 ms. A refused or timed-out connect throws IOException and is
                // published as down.
                socket.connect(address, 100);
                updateServerStatus(true);
            } catch (IOException ex) {
                updateServerStatus(false);
            } finally {
                try {
                    socket.close();
                } catch (IOException ex) {
                    log.warn(ex.getMessage(), ex);
                }
            }
        }
    }
}
