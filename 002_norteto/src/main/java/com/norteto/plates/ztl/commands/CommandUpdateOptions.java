/*
 * Replaces the application options: the new set is deserialized from the request, written as
 * options.xml under the web application's /xml/ directory, and stored as the "options"
 * servlet-context attribute that other commands read. Before anything is written, the options
 * still in the context are compared with the new ones, and if the privacy flag goes from off to
 * on, the authorization of the events returned by the database layer is recomputed. extractData
 * must run first, since it captures the servlet context and the new options that doExecute uses.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.common.ZTLDbUpdater;
import com.norteto.plates.ztl.common.ZTLPermissionManager;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.HistoryEvent;
import com.norteto.plates.ztl.objects.HistoryEventList;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLMessage;
import com.norteto.plates.ztl.objects.ZTLMessageInfo;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLProperties;
import com.norteto.plates.ztl.objects.ZTLSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

public class CommandUpdateOptions extends ZTLCommand {

    /**
     * Captured in extractData; it holds the options currently in effect and resolves the real path
     * of the output directory.
     */
    private ServletContext context;
    private ZTLProperties newOptions;
    private final ZTLPermissionManager pm;
    private final ZTLDbUpdater dbUpdater;
        
    public CommandUpdateOptions(final User user, 
            final ZTLPlatesDatabaseLayer dbLayer, final Acl acl) 
            throws ZTLCommandException {
        super(user, dbLayer, acl);
        this.pm = new ZTLPermissionManager(dbLayer);
        this.dbUpdater = new ZTLDbUpdater(dbLayer, pm);
    }
    
    @Override
    protected ZTLObject doExecute() throws ZTLCommandException { 
        OutputStream fileout = null;
        final ZTLMessage ret;
        try {
            // Must run before setAttribute below, because it compares the new options with the
            // ones still stored in the context.
            ensurePrivacy();
            final File optionsDir = new File(context.getRealPath("/xml/"));
            // forceMkdir creates any missing parent directories and does nothing when the
            // directory already exists.
            FileUtils.forceMkdir(optionsDir);
            final ZTLSerializer serializer = new ZTLSerializer(null, null);
            final String xml = (String) serializer.visit(newOptions);
            // Any previous options.xml is overwritten.
            fileout = new FileOutputStream(new File(optionsDir, "options.xml"));
            ServletUtil.writeXml(fileout, xml);
            // Publishing the options in the context makes them visible to later requests without
            // rereading the file.
            context.setAttribute("options", newOptions);
            ret = new ZTLMessageInfo("Opzioni correttamente aggiornate."); 
        } catch (final IOException e) {
            throw ZTLCommandException.wrap(e);
        } catch (SQLException e) {
            throw ZTLCommandException.wrap(e);
        } finally {
            // Runs on every path and does nothing when the stream was never opened.
            IOUtils.closeQuietly(fileout);
        }
        return ret;
    }

    @Override
    public void extractData(final HttpServletRequest request) throws ZTLCommandException {
        this.context = request.getSession().getServletContext();
        final String data = ServletUtil.getParameter("data", request);
        final Document doc = ServletUtil.parseXml(data);
        this.newOptions = ZTLDeserializer.deserializeZTLProperties(doc.getDocumentElement()); 
    }

    @Override
    protected void logActivity() throws SQLException {
        logActivity("Aggiornate opzioni");
    }
    
    // quando la privacy viene attivata, ricalcola l'autorizzazione degli eventi interessati
    private void ensurePrivacy() throws SQLException {
        final ZTLProperties options = (ZTLProperties) context.getAttribute("options");
        // Boolean.valueOf gives false for null or any text other than "true" ignoring case, so a
        // missing flag counts as off; only old false with new true triggers the recomputation, not
        // true to true. The "options" attribute must already be in the context.
        if ( Boolean.valueOf(newOptions.get("privacyFlag")) && 
           !Boolean.valueOf(options.get("privacyFlag")) ) {
            final HistoryEventList listEvent = dbLayer.getEventsToEnsurePrivacy();
            for (final HistoryEvent event: listEvent) {
                // Each event's authorization is computed with isAuthorizedIgnoreOhs from its
                // validated number, timestamp, machine and camera, then stored with the privacy
                // argument set to true.
                final boolean flag = pm.isAuthorizedIgnoreOhs(event.getNumberValidated(), event.getTstamp(), 
                                                       event.getMachineId(), event.getCameraNumber());
                dbUpdater.updateEventAuthorization(event.getId(), flag, true);
            }
        }
    }
    
    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica dispositivi");
    }
}
