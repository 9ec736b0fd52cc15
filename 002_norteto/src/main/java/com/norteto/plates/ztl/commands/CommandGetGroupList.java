/*
 * Lists access-control groups, hiding the "albergatori" group unless the license grants the
 * "hotels" capability. extractData picks the filter using the LicenseManager stored under
 * "license" in the servlet context. doExecute applies that filter to the groups the Acl returns,
 * and it needs the "lettura utenti" privilege.
 */
package com.norteto.plates.ztl.commands;

import com.google.common.base.Predicates;
import com.norteto.acl.Acl;
import com.norteto.acl.Group;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.licensefilter.LicenseManager;
import com.norteto.plates.ztl.objects.ZTLGroupList;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public final class CommandGetGroupList extends ZTLCommand {

    /**
     * Chosen per request in extractData. doExecute hands it straight to Stream.filter, so it must
     * be set before execution.
     */
    private Predicate<Group> groupFilter;

    public CommandGetGroupList(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            List<Group> groups = acl.getGroups().stream()
                    .filter(groupFilter)
                    .collect(Collectors.toList());
            return new ZTLGroupList(groups);
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void extractData(HttpServletRequest request) {
        LicenseManager licenseManager = (LicenseManager)
                request.getSession().getServletContext().getAttribute("license");

        // Guava's alwaysTrue predicate also serves as a java.util.function.Predicate and keeps
        // every group. Otherwise only a group whose name equals "albergatori" is dropped. A group
        // with a null name is kept, because the comparison is called on the literal.
        groupFilter = licenseManager.hasCapability("hotels") ?
                Predicates.alwaysTrue() :
                t -> !"albergatori".equals(t.getName());
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura utenti");
    }

}
