/*
 * Two-phase port change: prepare the change, then commit or discard it.
 */
package com.norteto.plates.ztl.tray.conf;

import java.io.IOException;

public interface PortChangerInterface {

    void changePorts(int mysqlPort, int httpPort) throws IOException ;

    void rollback();

    void commit();
}
