/*
 * Fine backend that accepts the events and does nothing with them, so no export happens.
 */
package com.norteto.plates.ztl.fine;

import com.norteto.plates.ztl.objects.HistoryEvent;

import java.util.List;

public class FakeFineBackend implements FineBackend {

    @Override
    public void fine(List<HistoryEvent> events, String agentCode, long tstamp) {
    }

}
