/*
 * Replaces a category's stored definition with one the client sends as XML. extractData parses the
 * "data" parameter into a Category through ZTLDeserializer. doExecute updates the category's own
 * fields, then deletes and re-inserts its time rules and its gates. It returns the category read
 * back with getFilledCategory. logActivity names the category.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.Category;
import com.norteto.plates.ztl.objects.CategoryGate;
import com.norteto.plates.ztl.objects.CategoryRule;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLObject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class CommandUpdateCategory extends ZTLCommand {
    private Category category;

    public CommandUpdateCategory(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
        super(user, dbLayer, acl);
    }

    @Override
    protected ZTLObject doExecute() throws ZTLCommandException {
        try {
            int categoryId = category.getId();
            String categoryName = category.getName();
            String flagCount = category.getFlagCount();
            int onlyGroup = category.getOnlyGroup();
            // The id taken from the XML selects the row to update. The name, flag count and
            // onlyGroup are overwritten with the values that were sent.
            dbLayer.updateCategory(categoryId, categoryName, flagCount, onlyGroup);

            // aggiornamento regole
            dbLayer.deleteCategoryRules(categoryId);
            // The rules were all deleted just above and are re-inserted only from the sent
            // category. A category sent without rules is therefore left with none.
            if (category.hasRules()) {
                for (CategoryRule rule : category.getRules()) {
                    dbLayer.insertCategoryRule(categoryId, rule.getDays(), rule.getHourFrom(), rule.getHourTo(), rule.getExactDate());
                }
            }

            // aggiornamento gate
            dbLayer.deleteCategoryGates(categoryId);
            // Gates follow the same delete-then-insert pattern. Each gate links one machine id and
            // camera number pair to the category.
            if (category.hasGates()) {
                for (CategoryGate gate : category.getGates()) {
                    long machineId = gate.getMachineId();
                    int cameraNumber = gate.getCameraNumber();
                    dbLayer.insertGate(categoryId, machineId, cameraNumber);
                }
            }

            // Reloads the category instead of returning the deserialized one, so the reply shows
            // what the database now holds.
            return dbLayer.getFilledCategory(categoryId);
        } catch (SQLException ex) {
            throw ZTLCommandException.wrap(ex);
        }
    }

    @Override
    public void extractData(HttpServletRequest request) {
        String data = ServletUtil.getParameter("data", request);
        Document doc = ServletUtil.parseXml(data);
        category = ZTLDeserializer.deserializeCategory(doc.getDocumentElement());
    }

    @Override
    protected void logActivity() throws SQLException {
        String description = "Aggiornata categoria " + category.getName();
        logActivity(description);
    }

    @Override
    public void checkPermission() throws PermissionDeniedException {
        checkPrivilege("modifica autorizzazioni");
    }
}
