/*
 * Answers whether a plate number was authorized at a given instant. The number is the first path
 * segment after the routing key, and the instant comes from the "timestamp" query parameter. The
 * boolean from Permissions is written back as JSON true or false. A missing parameter gives 400
 * with an empty body; an unparseable one gives 400 with a message echoing the input.
 */
package com.norteto.plates.ztl.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.norteto.plates.ztl.database.Permissions;

import java.io.IOException;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class AuthChecker implements JsonApiServlet.Handler {
	private final ObjectMapper om;
	private final Permissions perms;
	
	public AuthChecker(ObjectMapper om, Permissions perms) {
		this.om = Objects.requireNonNull(om);
		this.perms = Objects.requireNonNull(perms);
	}
	
	@Override
	public void apply(ImmutableList<String> path, HttpServletRequest req, HttpServletResponse resp)
		throws IOException, SQLException {

		// With no segment after "authorized", get(0) throws IndexOutOfBoundsException, which
		// JsonApiServlet rethrows as ServletException.
		final String number = path.get(0);
		final String dateParam = req.getParameter("timestamp");
		if (dateParam == null) {
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		} else {
			try {
				final ZonedDateTime time =
					om.readValue("\"" + dateParam + "\"", ZonedDateTime.class);
				// Reducing to epoch milliseconds drops the zone, so two texts naming the same
				// instant in different offsets give the same tstamp.
				final long tstamp = time.toInstant().toEpochMilli();
				final boolean ok = perms.isAuthorized(number, tstamp);
				om.writeValue(resp.getOutputStream(), ok);
			} catch (JsonProcessingException ex) {
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				resp.getOutputStream().println(String.format("Bad date format: '%s'", dateParam));
			}
		}
	}
}
