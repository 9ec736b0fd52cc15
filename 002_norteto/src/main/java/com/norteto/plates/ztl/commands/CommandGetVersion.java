/*
 * Reports device properties read from two fixed files under /usr/local/etc: the TIPOTARGHE setting
 * from hardware.conf and the version from the first line of the versione file. When hardware.conf
 * is missing it returns an empty ZTLProperties. IOExceptions become ZTLCommandException, and
 * callers need the "lettura dispositivi" privilege.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public final class CommandGetVersion extends ZTLCommand {
    
    private static final File HARDWARE_CONF = new File("/usr/local/etc/hardware.conf");
    private static final File FILE_VERSIONE = new File("/usr/local/etc/versione");
    
    public CommandGetVersion(User user,
                             ZTLPlatesDatabaseLayer dbLayer,
                             Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }
    
    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        ZTLProperties props = new ZTLProperties();
        // The version file is read only when hardware.conf exists, so otherwise neither property
        // is set.
        if (HARDWARE_CONF.exists())
        {
            try 
            {
                String tipotarghe = ServletUtil.getConfProperty("TIPOTARGHE", HARDWARE_CONF);
                props.put("tipotarghe", tipotarghe);
                
                // The try-with-resources closes the reader even when the read fails.
                try (BufferedReader reader = new BufferedReader(new FileReader(FILE_VERSIONE))) {
                    String versione = reader.readLine();
                    // Removes the "versione_aggiornata=" key so only the value after it is
                    // returned.
                    versione = versione.replaceAll("versione_aggiornata=", "");
                    props.put("versione", versione);
                }
            }
            catch (IOException ex) {
                throw ZTLCommandException.wrap(ex);
            }
        }
        
        return props;
    }

    @Override
    public void extractData(HttpServletRequest request) throws ZTLCommandException {
    }

    @Override
    protected void logActivity() throws SQLException {
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        this.checkPrivilege("lettura dispositivi");
    }
    
}
