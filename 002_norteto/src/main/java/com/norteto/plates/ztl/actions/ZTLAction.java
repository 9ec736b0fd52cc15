/*
 * Represents a configured action: a name, an XSL name and an ordered list of command class names.
 * execute works in three passes over the same command list. It first instantiates every command
 * and lets it read the request, then checks every command's permission, then runs the commands in
 * order and collects their non-null results. Because all checks finish before any command runs, a
 * denial on the last command also prevents the first from executing.
 */
package com.norteto.plates.ztl.actions;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.commands.ZTLCommand;
import com.norteto.plates.ztl.commands.ZTLCommandException;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLObjectList;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ZTLAction {
    private static final Log log = LogFactory.getLog(ZTLAction.class);
    private final String name;
    private final String xsl;
    /**
     * Fully qualified class names, loaded by Class.forName in this order.
     */
    private final List<String> cmdNames;

    public ZTLAction(String name, String xsl, List<String> commands) {
        this.name = name;
        this.xsl = xsl;
        this.cmdNames = commands;
    }

    public ZTLObjectList execute(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl, HttpServletRequest request)
            throws ZTLCommandException, PermissionDeniedException {
        log.debug("Esecuzione action '" + name + "' ...");
        List<ZTLCommand> commands = createCommands(user, dbLayer, acl, request);
        checkPermissions(commands);
        return executeCommands(commands);
    }

    public String getName() {
        return name;
    }

    public String getXsl() {
        return xsl;
    }

    private void checkPermissions(List<ZTLCommand> commands) throws PermissionDeniedException {
        for (ZTLCommand cmd : commands) {
            // The first PermissionDeniedException ends the loop and propagates.
            cmd.checkPermission();
        }
    }

    // Instantiates each configured command class by reflection and lets it read its request data
    private List<ZTLCommand> createCommands(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl, HttpServletRequest request) throws ZTLCommandException {
        List<ZTLCommand> ret = new ArrayList<>();
        try {
            for (String cmdName : cmdNames) {
                Class<?> cmdClass = Class.forName(cmdName);
                // getConstructor finds only a public constructor taking (User,
                // ZTLPlatesDatabaseLayer, Acl). Any reflective failure, or an exception from
                // extractData, is wrapped by ZTLCommandException.wrap, and no commands are
                // returned.
                Constructor<ZTLCommand> maker = (Constructor<ZTLCommand>)
                        cmdClass.getConstructor(User.class, ZTLPlatesDatabaseLayer.class, Acl.class);
                ZTLCommand cmd = maker.newInstance(user, dbLayer, acl);
                cmd.extractData(request);
                ret.add(cmd);
            }
            return ret;
        } catch (Exception ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    private ZTLObjectList executeCommands(List<ZTLCommand> commands) throws ZTLCommandException {
        ZTLObjectList ret = new ZTLObjectList();
        for (ZTLCommand cmd : commands) {
            log.debug("Esecuzione command '" + cmd.getClass().getName() + "'.");
            ZTLObject obj = cmd.execute();
            // Null results are skipped, so the list can be shorter than the command count. An
            // exception from one command stops the rest, and the collected results are not
            // returned.
            if (obj != null) {
                ret.add(obj);
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "Action " + getName();
    }
}
