/*
 * Creates a category from an XML document in the "data" request parameter. Each of its rules and
 * gates is then inserted under the new category id, and the category is returned as read back from
 * the database. extractData must run before doExecute and logActivity, since both read the parsed
 * category. The "modifica autorizzazioni" privilege is required.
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

public class CommandAddCategory extends ZTLCommand {
	private Category category;

	public CommandAddCategory(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl) throws ZTLCommandException {
		super(user, dbLayer, acl);
	}

	@Override
	protected ZTLObject doExecute() throws ZTLCommandException {
		try {
			String categoryName = category.getName();
			String flagCount = category.getFlagCount();
			int onlyGroup = category.getOnlyGroup();
			// The id returned here keys every rule and gate inserted below.
			int categoryId = dbLayer.insertCategory(categoryName, flagCount, onlyGroup);

			// Rules and gates are optional; the has-checks let a category without them be stored
			// alone.
			if (category.hasRules()) {
				for (CategoryRule rule : category.getRules()) {
					dbLayer.insertCategoryRule(categoryId, rule.getDays(), rule.getHourFrom(), rule.getHourTo(),
							rule.getExactDate());
				}
			}
			if (category.hasGates()) {
				for (CategoryGate gate : category.getGates()) {
					long machineId = gate.getMachineId();
					int cameraNumber = gate.getCameraNumber();
					dbLayer.insertGate(categoryId, machineId, cameraNumber);
				}
			}

			// Reads the category back by id rather than returning the parsed object, so the result
			// reflects what the database holds.
			return dbLayer.getFilledCategory(categoryId);
			
		} catch (SQLException ex) {
			// Any SQL failure is reported as ZTLCommandException, including one after the category
			// row was already inserted.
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
		String description = "Aggiunta categoria " + category.getName();
		logActivity(description);
	}

	@Override
	public void checkPermission() throws PermissionDeniedException {
		checkPrivilege("modifica autorizzazioni");
	}
}
