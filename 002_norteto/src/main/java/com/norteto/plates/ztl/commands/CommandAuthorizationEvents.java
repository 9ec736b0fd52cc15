/*
 * Re-evaluates the authorization flag of plate events: either the events still awaiting
 * validation, or the validated but not yet authorized ones when the request sets validated.
 * extractData reads that switch from the request and reads timeIO and privacyFlag from the servlet
 * context options, so it must run before doExecute. doExecute first rechecks permission for each
 * event to validate, then, if exit cameras exist, passes the chosen event list to a pairing pass
 * that matches each "I" event with the following "U" event of the same plate. Every flag change
 * goes through the shared ZTLDbUpdater together with privacyFlag.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.common.ZTLDbUpdater;
import com.norteto.plates.ztl.common.ZTLPermissionManager;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEvent;
import com.norteto.plates.ztl.objects.HistoryEventList;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLProperties;

import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class CommandAuthorizationEvents extends ZTLCommand {
    private final ZTLPermissionManager pm;
    /**
     * Built on the same permission manager the command uses for its own checks, so both work on
     * the same dbLayer.
     */
    private final ZTLDbUpdater dbUpdater;

    /**
     * Largest gap allowed between a paired "I" and "U" event, in milliseconds. It is compared
     * directly with differences of event timestamps, so both must use the same unit.
     */
    private long timeIO;

    /**
     * Chooses which events are processed: true means validated but unauthorized events, false
     * means events still to validate.
     */
    private boolean validated;
    private boolean privacyFlag;

    public CommandAuthorizationEvents(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
        this.pm = new ZTLPermissionManager(dbLayer);
        this.dbUpdater = new ZTLDbUpdater(dbLayer, pm);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            // When the chosen set is empty nothing is done, and the exit-camera pass is skipped as
            // well.
            long count = validated ? dbLayer.validatedNotAuthorizatedCountEvents() : dbLayer.validationCountEvents();
            if (count > 0) {
                // controllo sui permessi (ignorando OHS) solo per gli eventi da validare
                if (!validated) {
                    HistoryEventList listEvent = dbLayer.getEventsToValidate();
                    for (HistoryEvent event : listEvent) {
                        boolean flag = pm.isAuthorizedIgnoreOhs(event.getNumberValidated(), event.getTstamp(), event.getMachineId(), event.getCameraNumber());
                        dbUpdater.updateEventAuthorization(event.getId(), flag, privacyFlag);
                    }
                }
                //SE PRESENTI TELECAMERE "USCITA"
                if (dbLayer.cameraOutExists()) {
                    // This list is read after the per-event writes above, so the pairing pass
                    // starts from the data as stored at that point.
                    HistoryEventList listEventIN = validated ? dbLayer.validatedGetEvents() : dbLayer.validationGetEvents();
                    algoAuthorizationEvent(listEventIN);
                }
            }
            // No result object is returned; the command's only effect is its database updates.
            return null;
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) throws ZTLCommandException {
        ServletContext context = request.getSession().getServletContext();
        ZTLProperties options = ((ZTLProperties) context.getAttribute("options"));
        // The option is given in minutes: a value of 15 becomes 15 * 60 * 1000 = 900000 ms. A
        // non-numeric option makes parseLong throw.
        timeIO = Long.parseLong(options.get("timeIO")) * 60L * 1000L;

        // If the parameter is absent, or holds any value other than "true" (case ignored), the
        // result is false.
        this.validated = Boolean.parseBoolean(request.getParameter("validated"));
        this.privacyFlag = Boolean.parseBoolean(options.get("privacyFlag"));
    }

    @Override
    protected void logActivity() throws SQLException {
        String description = "Autorizza targhe";
        logActivity(description);
    }

    /**
     * Walks the list once. For each "I" event still flagged N it scans only the contiguous run of
     * events with the same plate number that follows it, so a plate's events must be adjacent in
     * the list to be paired. Example with timeIO 900000: an "I" at 0 and a "U" at 600000 differ by
     * 600000, so both become Y. If the "U" is at 1200000, neither changes.
     */
    private void algoAuthorizationEvent(HistoryEventList listEvent) throws SQLException {
        for (int i = 0; i < listEvent.size(); i++) {
            HistoryEvent eventFirst = listEvent.get(i);
            if (eventFirst.getCamera().getTypePos().equals("I") && eventFirst.getAuthorizationFlag().equals("N")) {
                for (int j = i + 1; j < listEvent.size(); j++) {
                    HistoryEvent eventSecond = listEvent.get(j);
                    if (!eventFirst.getPlate().getNumber().equals(eventSecond.getPlate().getNumber())) {
                        break; // break the j loop
                    }
                    if (eventSecond.getCamera().getTypePos().equals("U")) {
                        long timeDiff = eventSecond.getTstamp() - eventFirst.getTstamp();
                        if (timeDiff <= timeIO) {
                            authorizationEvent(eventFirst, true);
                            authorizationEvent(eventSecond, true);
                        }
                        // The scan stops at the first "U" of the plate, whether or not that "U"
                        // fell within timeIO.
                        break; // break the j loop
                    }
                    // Reached for each same-plate event that is not a "U". The "I" event is marked
                    // Y and the scan goes on, so a later "U" is still checked and may also be
                    // marked.
                    authorizationEvent(eventFirst, true);

                }
            } else if (eventFirst.getCamera().getTypePos().equals("U") && eventFirst.getAuthorizationFlag().equals("N")) {
                // uscita con flag a N: autorizzata solo sugli eventi gia' validati
                if (validated) {
                    authorizationEvent(eventFirst, true);
                }
            }
        }
    }

    private void authorizationEvent(HistoryEvent event, boolean authorization) throws SQLException {
        String autho = authorization ? "Y" : "N";
        // The in-memory flag matters: when the outer loop later reaches a "U" that was already
        // paired, its flag is Y, so it is not processed a second time.
        event.setAuthorizationFlag(autho);

        dbUpdater.updateEventAuthorization(event.getId(), authorization, privacyFlag);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica eventi");
    }

}
