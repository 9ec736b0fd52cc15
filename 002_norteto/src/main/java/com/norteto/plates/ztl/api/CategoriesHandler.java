/*
 * Returns category names as a JSON array for a GET on the bare "categories" path. Users with the
 * "full-view" privilege see every category; others see only categories whose only-group equals
 * their own group id. Any further path segment gives 404.
 */
package com.norteto.plates.ztl.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.norteto.acl.User;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.Category;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class CategoriesHandler implements JsonApiServlet.Handler {
	private final ObjectMapper om;
	private final ZTLPlatesDatabaseLayer dbLayer;
	
	CategoriesHandler(ObjectMapper om, ZTLPlatesDatabaseLayer dbLayer) {
		this.om = Objects.requireNonNull(om);
		this.dbLayer = Objects.requireNonNull(dbLayer);
	}
	
	@Override
	public void apply(ImmutableList<String> path, HttpServletRequest req, HttpServletResponse resp)
		throws SQLException, IOException {
		
		if (path.isEmpty()) {
			// Relies on BasicAuthFilter having stored the User in the session before this handler
			// runs.
			final User user = (User) req.getSession().getAttribute("user");
			final Predicate<Category> filter = user.hasPrivilege("full-view") ?
				Predicates.alwaysTrue() : 
				category -> category.getOnlyGroup() == user.getGroup().getId();
			// Names are listed in the order getCategories returns them, after filtering.
			final List<String> categories = dbLayer.getCategories().stream()
				.filter(filter).map(Category::getName)
				.collect(Collectors.toList());
			om.writeValue(resp.getOutputStream(), categories);
		} else {
			resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
}
