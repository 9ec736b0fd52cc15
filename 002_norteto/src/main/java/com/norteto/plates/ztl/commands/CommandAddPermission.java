/*
 * Grants a plate permission from an XML "data" parameter. extractData normalizes the plate number,
 * resolves the category name to an id, deserializes the permission and checks its dates. It also
 * reads optional plate-detail and gates elements. doExecute passes all of this to PermissionDao
 * along with the acting username. Users in the "albergatori" group face extra limits: no
 * open-ended permit, and no start earlier than two hours before now. Supplying gates marks the
 * permission as temporary, which affects only the logged category name.
 */
package com.norteto.plates.ztl.commands;

import com.norteto.acl.Acl;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.CategoryGateList;
import com.norteto.plates.ztl.objects.Permission;
import com.norteto.plates.ztl.objects.PermissionDao;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLPlateDetail;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class CommandAddPermission extends ZTLCommand {
	private Permission permission;
	private ZTLPlateDetail detail;
	private CategoryGateList gates;
	private String plateNumber;

	public CommandAddPermission(User user, ZTLPlatesDatabaseLayer dbLayer, Acl acl)
			throws ZTLCommandException {
		super(user, dbLayer, acl);
	}

	@Override
	protected Permission doExecute() throws ZTLCommandException {
		try {
			return PermissionDao.insertPermission(
					dbLayer, getUser().getUsername(), permission, plateNumber, detail, gates);
		} catch (SQLException e) {
			throw ZTLCommandException.wrap(e);
		}
	}

	@Override
	public void extractData(HttpServletRequest request) throws ZTLCommandException {
		String data = ServletUtil.getParameter("data", request);
		Document doc = ServletUtil.parseXml(data);
		Element root = doc.getDocumentElement();

		Element pn = getChildElement(root, "plateNumber");
		plateNumber = ZTLDeserializer.getNodeValue(pn);
		// Example: " ab 12 cd " becomes "AB12CD", so the same plate typed with different spacing
		// or case maps to one number.
		plateNumber = StringUtils.deleteWhitespace(plateNumber).toUpperCase();

		Element perm = getChildElement(root, "permission");
		String categoryName = perm.getAttribute("categoryName");

		try {
			// DOM returns "" for an absent attribute, so a missing categoryName yields id -1
			// without a database lookup.
			int categoryId = !categoryName.isEmpty() ? dbLayer.getCategoryId(categoryName) : -1;
			// The plate id is -1 because the plate row is resolved later, from plateNumber.
			permission = ZTLDeserializer.deserializePermission(
				getChildElement(root, "permission"), -1, categoryId);

			//Check date constraints
			long dateTo = permission.getDateTo();
			// dateTo 0 means no end; otherwise the start must be strictly earlier, so equal start
			// and end is rejected.
			if (dateTo != 0 && permission.getDateFrom() >= dateTo) {
				throw new IllegalArgumentException("La fine del permesso deve essere successiva al suo inizio.");
			}

			//Albergatori cannot issue unlimited permits
			if ("albergatori".equals(getUser().getGroupName())) {
				if (dateTo == 0) {
					throw new IllegalArgumentException("A questa categoria di utentu non è consentito accordare permessi illimitati");
				}

				//Albergatori cannot issue permits starting earlier than two hours ago
				final long twoHoursAgo = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
				if (permission.getDateFrom() < twoHoursAgo) {
					// An earlier start is raised to exactly two hours ago rather than rejected,
					// keeping plate, category, end and grantor. For example, a start five hours
					// ago becomes now minus 7,200,000 ms.
					permission = new Permission(
							permission.getPlateId(), permission.getCategoryId(),
							twoHoursAgo, dateTo, permission.getGrantedBy());
				}
			}
		} catch (SQLException ex) {
			throw ZTLCommandException.wrap(ex);
		}

		Element dt = getChildElement(root, "plateDetail");
		// Without a plateDetail element, a detail with id -1 is passed on instead.
		detail = dt != null ? ZTLDeserializer.deserializeDetail(dt) : new ZTLPlateDetail(-1);

		Element gts = getChildElement(root, "gates");
		// gates stays null when the element is absent, and isTemp reads that null as a
		// non-temporary permission.
		gates = gts != null ? ZTLDeserializer.deserializeGates(gts.getChildNodes()) : null;
	}

	@Override
	protected void logActivity() throws SQLException {
		final String categoryName;
		if (isTemp()) {
			categoryName = "TEMP";
		} else {
			// Non-temporary permissions log the category name, looked up by the id resolved in
			// extractData.
			categoryName = dbLayer.getCategory(permission.getCategoryId()).getName();
		}

		String description = "Accordato permesso " + plateNumber + " " + categoryName;
		logActivity(description);
	}

	private boolean isTemp() {
		return gates != null;
	}

	@Override
	public void checkPermission() throws PermissionDeniedException {
		checkPrivilege("modifica autorizzazioni");
	}
}
