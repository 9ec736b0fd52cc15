/*
 * Contract for sending history events, with an agent code and a timestamp, to a fine exporter.
 */
package com.norteto.plates.ztl.fine;

import com.norteto.plates.ztl.objects.HistoryEvent;

import java.util.List;

public interface FineBackend {
    public void fine(List<HistoryEvent> events, String agentCode, long tstamp);
}
