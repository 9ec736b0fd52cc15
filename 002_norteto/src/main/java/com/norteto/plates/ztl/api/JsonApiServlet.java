/*
 * A GET-only JSON API front end: the path info is split on slashes, and the first segment picks a
 * handler from a fixed map. The remaining segments go to that handler along with the raw request
 * and response. Every handler shares one ObjectMapper, with the Java time module registered and
 * dates written as text rather than numeric timestamps. Empty or unknown paths give 404, and any
 * exception a handler throws is rethrown as ServletException.
 */
package com.norteto.plates.ztl.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.norteto.plates.ztl.database.Permissions;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonApiServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Empty segments are dropped, so "/categories/" and "//categories" both give ["categories"].
	 */
	private static final Splitter pathSplitter = Splitter.on('/').omitEmptyStrings();
	private final ObjectMapper om = new ObjectMapper()
		.registerModule(new JavaTimeModule())
		.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
	 
	/**
	 * Built once in init and never changed, so request threads can share it.
	 */
	private ImmutableMap<String, Handler> hGet;
	
	public void init() throws ServletException {
		final ServletContext context = getServletContext();
		// The "dbLayer" context attribute must be set before this servlet is initialized.
		final ZTLPlatesDatabaseLayer dbLayer =
			(ZTLPlatesDatabaseLayer) context.getAttribute("dbLayer");
		hGet = ImmutableMap.of(
			"authorized", new AuthChecker(om, new Permissions(dbLayer)),
			"categories", new CategoriesHandler(om, dbLayer)
		);
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		
		handle(hGet, req, resp);
	}
	
	private void handle(
		ImmutableMap<String, Handler> handlers,
		HttpServletRequest req, HttpServletResponse resp)
		throws ServletException {
		
		// getPathInfo is null when the request has no path beyond the servlet mapping; nullToEmpty
		// turns that into an empty list and so a 404.
		final ImmutableList<String> path = ImmutableList.copyOf(
			pathSplitter.split(Strings.nullToEmpty(req.getPathInfo())));
	
		if (path.isEmpty()) {
			resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} else {
			final Handler handler = handlers.get(path.get(0));
			if (handler == null) {
				resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			} else {
				try {
					// For example, "/authorized/AB123" selects the "authorized" handler and passes
					// it ["AB123"].
					handler.apply(path.subList(1, path.size()), req, resp);
				} catch (Exception ex) {
					throw new ServletException(ex);
				}
			}
		}
	}
	
	/**
	 * A handler gets the path segments after its routing key and writes its own status and body.
	 */
	public static interface Handler {
		public void apply(ImmutableList<String> path, HttpServletRequest req, HttpServletResponse resp)
			throws Exception;
	}
}
