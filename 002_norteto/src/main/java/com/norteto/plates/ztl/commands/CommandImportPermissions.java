/*
 * Imports permissions from an uploaded semicolon-separated file and replaces every non-temporary
 * permission. extractData does the work: it requires a multipart POST, and for the "fld_fileUp"
 * part it deletes the existing non-temporary permissions, caches the known vehicle ids and parses
 * each line into a plate, a permission and a plate detail stored through PermissionDao. A failing
 * line is recorded with its row number and does not stop the import. doExecute only reports the
 * result: "ok" when no file part was read, otherwise the collected messages, an empty list if
 * every line succeeded. Callers need "modifica autorizzazioni".
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.common.ZTLDbUpdater;
import com.norteto.plates.ztl.common.ZTLPermissionManager;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.Permission;
import com.norteto.plates.ztl.objects.PermissionDao;
import com.norteto.plates.ztl.objects.Veichle;
import com.norteto.plates.ztl.objects.ZTLMessage;
import com.norteto.plates.ztl.objects.ZTLMessageInfo;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLObjectList;
import com.norteto.plates.ztl.objects.ZTLPlateDetail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.StringUtils;

public final class CommandImportPermissions extends ZTLCommand {

    /**
     * Fields are split on ';'. The indexes below set the column order: plate, category, reference,
     * valid-from, valid-to, vehicle id, model, colour.
     */
    private static final Pattern splitter = Pattern.compile(";");
    private static final int POS_PLATE_NUMBER = 0;
    private static final int POS_CATEGORY = 1;
    private static final int POS_REF = 2;
    private static final int POS_DATE_FROM = 3;
    private static final int POS_DATE_TO = 4;
    private static final int POS_VEHICLE_ID = 5;
    private static final int POS_MODEL = 6;
    private static final int POS_COLOR = 7;

    private final ZTLDbUpdater dbUpdater;
    /**
     * Stays null until a file part is read, so doExecute can tell an upload with no file part from
     * an import whose error list is empty.
     */
    private List<ZTLMessage> errors = null;
    /**
     * Ids of the known vehicle types, filled by loadVeichleIds before lines are parsed and used to
     * reject unknown ids.
     */
    private final List<String> veichleIds = new ArrayList<>();
    
    public CommandImportPermissions(User user,
                                    ZTLPlatesDatabaseLayer dbLayer,
                                    Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
        
        ZTLPermissionManager permMgr = new ZTLPermissionManager(this.dbLayer);
        this.dbUpdater = new ZTLDbUpdater(dbLayer, permMgr);
    }
    
    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        ZTLObject ret;
        if (this.errors == null) 
        {
            ret = new ZTLMessageInfo("ok");
        }
        else 
        {
            ZTLObjectList errors = new ZTLObjectList();
            errors.addAll(this.errors);
            ret = errors;
        }
        return ret;
    }

    @Override
    public void extractData(HttpServletRequest request) throws ZTLCommandException
    {
        // Reset so that doExecute reflects only this request's upload.
        this.errors = null;
        
        // A non-POST request imports nothing and leaves errors null, so doExecute answers "ok".
        if ("POST".equals(request.getMethod())) 
        {
            if(!ServletFileUpload.isMultipartContent(request)) {
                throw new RuntimeException("La richiesta ricevuta non e' di tipo 'file upload'.");
            }
            
            String username = this.getUser().getUsername();
            // The date format for the from and to columns is obtained under the "exportDateFormat"
            // key.
            DateFormat df = copyDateFormat(request, "exportDateFormat");
            
            FileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            try 
            {
                List<FileItem> items = upload.parseRequest(request);
                for(FileItem fi : items) 
                {
                    String fieldName = fi.getFieldName();
                    if("fld_fileUp".equals(fieldName)) 
                    {
                        try (InputStream is = fi.getInputStream()) 
                        {
                            // Existing non-temporary permissions are deleted before any line is
                            // read, so the file replaces them, and a line that fails to parse is
                            // simply missing afterwards.
                            this.dbLayer.deleteAllNonTemporaryPermissions();
                            this.loadVeichleIds();
                            this.errors = this.readPermissions(username,
                                                               is,
                                                               df);
                        }
                    }
                }
            } 
            catch (IOException | SQLException | FileUploadException | RuntimeException ex) 
            {
                // Upload, I/O and database failures, including the non-multipart RuntimeException
                // thrown above, all reach the caller as a ZTLCommandException.
                throw ZTLCommandException.wrap(ex);
            }
        }
    }

    @Override
    protected void logActivity() throws SQLException {
    }
    
    void loadVeichleIds() throws SQLException {
        for(Veichle v : this.dbLayer.getVeichles()) {
            this.veichleIds.add(v.getId());
        }
    }
    
    private long parseDate(String date, DateFormat df) throws ParseException {
        // An empty field gives 0 and any other value gives epoch milliseconds; a date the format
        // cannot parse throws ParseException.
        return date.isEmpty() ? 0 : df.parse(date).getTime();
    }

    private List<ZTLMessage> readPermissions(String grantedBy,
                                             InputStream is,
                                             DateFormat df) throws IOException {
        this.errors = new ArrayList<>();
        
        // Each line is handled on its own: an exception is stored as "Errore in riga N" with its
        // message, and the loop goes on.
        LineIterator iterator = IOUtils.lineIterator(new InputStreamReader(is));
        int row = 0;
        while(iterator.hasNext()) 
        {
            try 
            {
                // The counter rises before the line is read, so rows are numbered from 1, with the
                // header row counted.
                ++row;
                String line = iterator.next();
                this.parseLine(line, df, grantedBy);
            } 
            catch(SQLException | ParseException | RuntimeException ex) {
                this.errors.add(new ZTLMessageInfo("Errore in riga " + row + ": " + ex.getMessage()));
            }
        }
        
        return this.errors;
    }
    
    void parseLine(String line,
                   DateFormat df,
                   String grantedBy) throws SQLException, ParseException {
        // Limit -1 keeps trailing empty fields, so "AB123CD;;" yields three entries instead of
        // one.
        String[] entries = splitter.split(line, -1);
        
        // Whitespace is removed and letters are upper-cased, so " ab 123cd" becomes "AB123CD". A
        // value of "TARGA" marks the header row, which is skipped.
        String plateNumber = StringUtils.deleteWhitespace(get(entries, POS_PLATE_NUMBER).toUpperCase());
        if("TARGA".equals(plateNumber))
        {
            return;
        }
        
        String category = get(entries, POS_CATEGORY);
        // Rows in the TEMP category are skipped, and the earlier deletion does not touch temporary
        // permissions either.
        if("TEMP".equals(category))
        {
            return;
        }


        // The plate is looked up or created before the vehicle check, so a line rejected for its
        // vehicle id may already have created its plate.
        int plateId = this.dbUpdater.getOrCreatePlate(plateNumber).getId();
        // An empty category is stored as -1 and needs no lookup.
        int categoryId = category.isEmpty() ? -1 : this.dbLayer.getCategoryId(category);
        
        long dateFrom = this.parseDate(get(entries, POS_DATE_FROM), df);
        long dateTo = this.parseDate(get(entries, POS_DATE_TO), df);
        Permission permission = new Permission(plateId,
                                               categoryId,
                                               dateFrom,
                                               dateTo,
                                               grantedBy);
        //veichle id must exists in the db
        String veichleIdRead = get(entries, POS_VEHICLE_ID);
        if(!veichleIdRead.isEmpty() && !this.veichleIds.contains(veichleIdRead)) {
            throw new IllegalArgumentException("il tipo di veicolo non è corretto");
        }
       

        // A blank vehicle id is stored as "X".
        String veichleId = veichleIdRead.isEmpty() ? "X" : veichleIdRead;

        String model = get(entries, POS_MODEL);
        String color = get(entries, POS_COLOR);


        ZTLPlateDetail detail = new ZTLPlateDetail(plateId,
                                                   veichleId,
                                                   model,
                                                   color,
                                                   get(entries, POS_REF));     
        
        PermissionDao.insertPermission(this.dbLayer,
                                       grantedBy,
                                       permission,
                                       plateNumber,
                                       detail,
                                       null);
    }
    
    /**
     * Columns missing from a short line read as empty strings instead of throwing.
     */
    private String get(String[] entries, int pos) {
        return pos < entries.length ? entries[pos] : "";
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        this.checkPrivilege("modifica autorizzazioni");
    }
    
}
