/*
 * Issues fines for the events the database layer selects, filtered either by parameters
 * deserialized from the request or by timeIO alone. The events go, with the user's code and the
 * request timestamp, to a fine backend that writes under finePath. A static lock lets only one
 * fine run proceed at a time; a concurrent request gets a busy message instead of waiting. After
 * fining, each event of the wider include-don't-fine list is flagged as fined, and when
 * privacyFlag is set all authorized events are deleted with their objects. extractData builds the
 * updater and the backend, so it must run before doExecute.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.common.ZTLDbUpdater;
import com.norteto.plates.ztl.common.ZTLPermissionManager;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.fine.FineBackend;
import com.norteto.plates.ztl.fine.MaggioliFineBackend;
import com.norteto.plates.ztl.objects.HistoryEvent;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLMessage;
import com.norteto.plates.ztl.objects.ZTLMessageError;
import com.norteto.plates.ztl.objects.ZTLMessageInfo;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLObjectList;
import com.norteto.plates.ztl.objects.ZTLParameters;
import com.norteto.plates.ztl.objects.ZTLProperties;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;

public final class CommandFine extends ZTLCommand {
    /**
     * Static, so every instance shares it. tryLock returns at once instead of blocking.
     */
    private static final Lock fineLock = new ReentrantLock();

    private FineBackend fineAuthority;
    /**
     * Request timestamp in epoch milliseconds, used by the backend and to name the export file.
     */
    private Long tstamp;

    private ZTLDbUpdater dbUpdater;
    private String finePath;
    private DateFormat exportDateFormat;
    /**
     * Stays null when the request has no data parameter, which selects the unfiltered queries.
     */
    private ZTLParameters params;
    private long timeIO;
    private boolean privacyFlag;

    public CommandFine(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        ZTLObjectList ret = new ZTLObjectList();
        final ZTLMessage message;
        if(fineLock.tryLock()) {
            try {
                // Both lists are read before the backend runs, so the flagging loop below works on
                // the selection made at that moment.
                List<HistoryEvent> eventsDontFineIncluded =
                        params != null ? dbLayer.getEventsToFineIncludeDontFine(params, timeIO) :
                                dbLayer.getEventsToFineIncludeDontFine(timeIO);
                List<HistoryEvent> events =
                        params != null ? dbLayer.getEventsToFine(params, timeIO) :
                                dbLayer.getEventsToFine(timeIO);
                // With no events to fine nothing is written, not even for the include-don't-fine
                // list, and the reply carries only an error message.
                if (!events.isEmpty()) {
                    fineAuthority.fine(events, getUser().getCode(), tstamp);

                    final boolean dontFineFlag = true;
                    // Each event of the wider list is marked through updateFinedEvent with the
                    // flag true.
                    for (HistoryEvent evt : eventsDontFineIncluded) {
                        dbLayer.updateFinedEvent(evt.getId(), dontFineFlag);
                    }
                    // When privacyFlag is on, authorized events are removed only after the fines
                    // have been issued and flagged.
                    if (privacyFlag) {
                        deleteAuthorizedEvents();
                    }
                    ZTLProperties props = new ZTLProperties();
                    // The file name sent to the client comes from the same tstamp formatted with
                    // exportDateFormat, giving "concilia-" plus that text plus ".zip".
                    String dt = this.exportDateFormat.format(new Date(tstamp));
                    props.put("filename", "concilia-" + dt + ".zip");
                    ret.add(props);
                    int count = events.size();
                    // A count of 1 gets the singular sentence; a count of 3 gives "Sono state
                    // emesse 3 multe."
                    final String answer = count == 1 ? "E' stata emessa 1 multa." :
                            "Sono state emesse " + String.valueOf(count) + " multe.";
                    message = new ZTLMessageInfo(answer);
                } else {
                    message = new ZTLMessageError("Nessuna multa da emettere.");
                }
            } catch (SQLException e) {
                throw ZTLCommandException.wrap(e);
            } finally {
                // Unlock is only on the branch that took the lock, because a ReentrantLock throws
                // when released by a thread that does not hold it.
                fineLock.unlock();
            }
        } else {
            message = new ZTLMessageInfo("Il sistema è già impegnato in un'operazione di emissione multe: riprovare più tardi.");
        }
        // The message always comes last in the list, after the file-name properties when fines
        // were issued.
        ret.add(message);
        return ret;
    }

    @Override
    public void extractData(HttpServletRequest request) {
        // The XML is parsed into filter parameters only when a data parameter is present.
        if (request.getParameter("data") != null) {
            String data = ServletUtil.getParameter("data", request);
            Document doc = ServletUtil.parseXml(data);
            this.params =  ZTLDeserializer.deserializeZTLParameters(doc.getDocumentElement());
        }
        ServletContext context = request.getSession().getServletContext();
        ZTLProperties options = ((ZTLProperties) context.getAttribute("options"));
        exportDateFormat = copyDateFormat(request, "exportDateFormat");
        this.finePath = ((ZTLProperties) context.getAttribute("options")).get("finePath");
        // The folder is created if missing, parents included. A failure aborts extraction with an
        // unchecked exception.
        File folder = new File(this.finePath);
        if (!folder.exists()) {
            try {
                FileUtils.forceMkdir(folder);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        this.dbUpdater = new ZTLDbUpdater(dbLayer, new ZTLPermissionManager(dbLayer));
        this.fineAuthority = new MaggioliFineBackend(dbLayer, finePath, exportDateFormat);
        // A non-numeric tstamp parameter makes parseLong throw.
        this.tstamp = Long.parseLong(ServletUtil.getParameter("tstamp", request));
        // The option is in minutes; for example, 10 becomes 600000 ms.
        this.timeIO = Long.parseLong(options.get("timeIO")) * 60L * 1000L;
        this.privacyFlag = Boolean.parseBoolean(options.get("privacyFlag"));
    }

    @Override
    protected void logActivity() throws SQLException {
        String description = "Emesse multe";
        logActivity(description);
    }

    /**
     * Deletes each authorized event, together with its related objects, one at a time through the
     * updater.
     */
    private void deleteAuthorizedEvents() throws SQLException {
        List<HistoryEvent> events = dbLayer.getAuthorizedEvents();
        for (HistoryEvent evt : events) {
            dbUpdater.deleteEventWithObjects(evt);
        }
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("multe");
    }

}
