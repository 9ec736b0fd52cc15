/*
 * Lists the categories that match an optional name, then narrows them by the user's rights. A user
 * with full-view sees every category; any other user sees only the categories bound to their own
 * group. The filter is chosen in extractData, which must run before doExecute.
 */
package com.norteto.plates.ztl.commands;

import com.google.common.base.Predicates;
import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.Category;
import com.norteto.plates.ztl.objects.CategoryList;

import java.sql.SQLException;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public final class CommandGetCategoryList extends ZTLCommand {
    private String name;
    private Predicate<Category> categoryFilter;

    public CommandGetCategoryList(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected CategoryList doExecute() throws ZTLCommandException {
        try {
            // The filtering happens in memory after the database query, so the query itself
            // returns every matching category.
            List<Category> cats = dbLayer.getFilledCategoryList(name).stream()
            .filter(categoryFilter)
            .collect(Collectors.toList());
            return CategoryList.wrap(cats);
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    /**
     * The group id is read once here and captured by the lambda. For a user in group 3, a category
     * with onlyGroup 3 is kept and any other value is dropped.
     */
    private Predicate<Category> restricted() {
        int group = getUser().getGroup().getId();
        return t -> t.getOnlyGroup() == group;
    }

    @Override
    public void extractData(HttpServletRequest request) {
        // May be null when the parameter is absent; it is passed unchanged to
        // getFilledCategoryList.
        this.name = request.getParameter("categoryName");
        this.categoryFilter = getUser().hasPrivilege("full-view") ? Predicates.alwaysTrue() : restricted();
    }

    @Override
    protected void logActivity() {
        //DOES NOTHING
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("lettura autorizzazioni");
    }
}
