/*
 * Admits a request only when its session already holds a "user" attribute, or when it carries HTTP
 * Basic credentials the Acl accepts. Admitted requests continue down the chain wrapped in
 * ZtlServletRequestWrapper, so identity and role calls answer from that User. A successful login
 * stores the User in the session, and later requests in that session skip the credential check.
 * Rejected requests get 401, and SQL errors from the Acl surface as ServletException.
 */
package com.norteto.plates.ztl.api;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.norteto.acl.Acl;
import com.norteto.acl.AuthenticationException;
import com.norteto.acl.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class BasicAuthFilter implements Filter {
	private static final Pattern BASIC_AUTH_REGEX = Pattern.compile("Basic (.+)");
	/**
	 * Read from the "acl" servlet context attribute in init, so that attribute must be set before
	 * the filter starts.
	 */
	private Acl acl;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		final ServletContext context = filterConfig.getServletContext();
		acl = (Acl) context.getAttribute("acl");
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
		throws IOException, ServletException {
		
		final HttpServletRequest req = (HttpServletRequest) request;
		final HttpServletResponse resp = (HttpServletResponse) response;

		// Passing false avoids creating a session merely to look for a stored user.
		final HttpSession session = req.getSession(false);
		try {
			final Optional<User> user = session == null || session.getAttribute("user") == null ?
				authenticated(req, resp) : Optional.of((User) session.getAttribute("user"));
			if (user.isPresent()) {
				chain.doFilter(new ZtlServletRequestWrapper(req, user.get()), response);
			} else {
				// Reached both when the Authorization header is missing and when login fails; in
				// the first case authenticated() has already set the WWW-Authenticate challenge.
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}
		} catch (SQLException ex) {
			throw new ServletException(ex);
		}
	}

	@Override
	public void destroy() {}
	
	private Optional<User> authenticated(final HttpServletRequest req, HttpServletResponse resp)
		throws SQLException {
			
		final String auth = req.getHeader("Authorization");
		User user = null;
		if (auth == null) {
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			resp.setHeader("WWW-Authenticate", "Basic realm=\"omc\"");
		} else {
			final Matcher m = BASIC_AUTH_REGEX.matcher(auth);		
			if (m.find()) {
				// The base64 part decodes to "name:password", and the limit of 2 keeps later
				// colons in the password, e.g. "ann:a:b" gives ["ann", "a:b"]. A decoded value
				// with no colon leaves one element, and basic[1] then throws
				// ArrayIndexOutOfBoundsException.
				final String[] basic = 
					new String(BaseEncoding.base64().decode(m.group(1))).split(":", 2);
				final HashFunction md5 = Hashing.md5();
				// The password is MD5-hashed to hex, then that hex plus the same salt constant
				// later passed to login is hashed again; the Acl receives the second digest.
				final String hashed = md5.hashString(basic[1], StandardCharsets.UTF_8).toString();
				final String salted =
					md5.hashString(hashed + "90r5", StandardCharsets.UTF_8).toString();
				
				try {
					user = acl.login(basic[0], salted, "90r5");
					// getSession() with no argument creates a session when none exists, so the
					// user is remembered for later requests.
					req.getSession().setAttribute("user", user);
				} catch (AuthenticationException ex) { 
					// A rejected login becomes an empty Optional, which doFilter turns into 401.
					user = null; 
				}
			} 
		}
			
		return Optional.ofNullable(user);
	}
}
