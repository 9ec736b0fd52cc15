/*
 * Template for the servlets that handle requests: init copies shared helpers from servlet context
 * attributes and then calls the initMe hook. Each GET or POST goes through processRequest, which
 * runs checkLogin, then the subclass's process, and writes the returned string with
 * sendSuccessfulResponse. An AuthenticationException is rendered with the login stylesheet, and
 * any other exception with the stylesheet passed to the constructor. Subclasses may override
 * checkLogin, initMe and sendSuccessfulResponse to change the login check, the setup or the
 * output.
 */
package com.norteto.plates.ztl;

import com.norteto.acl.Acl;
import com.norteto.acl.AuthenticationException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.licensefilter.LicenseManager;
import com.norteto.plates.ztl.objects.ZTLMessageError;
import com.norteto.plates.ztl.objects.ZTLObjectVisitor;
import com.norteto.plates.ztl.objects.ZTLUser;

import java.io.IOException;
import java.text.DateFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseServlet extends HttpServlet {
	private static final Log log = LogFactory.getLog(BaseServlet.class);
	protected static final String LOGIN_XSL = "index.xsl";
	/**
	 * Stylesheet for errors other than authentication failures, fixed per subclass through the
	 * constructor.
	 */
	private final String messageXSL;

	protected ZTLObjectVisitor serializer;
	protected ZTLPlatesDatabaseLayer dbLayer;
	protected Acl acl;
	protected DateFormat dateTimeStringFormat;
	protected LicenseManager licenseManager;

	public BaseServlet(String messageXSL) {
		this.messageXSL = messageXSL;
	}

	/**
	 * The attributes must already be in the context when the container calls init, because a
	 * missing one leaves its field null. initMe runs last, so overrides can already use these
	 * fields.
	 */
	public void init() throws ServletException {
		final ServletContext context = getServletContext();
		dateTimeStringFormat = (DateFormat) context.getAttribute("dateTimeStringFormat");
		serializer = (ZTLObjectVisitor) context.getAttribute("serializer");
		dbLayer = (ZTLPlatesDatabaseLayer) context.getAttribute("dbLayer");
		acl = (Acl) context.getAttribute("acl");
		licenseManager = (LicenseManager) context.getAttribute("license");
		initMe(context);
	}

	/**
	 * Only checks that the session holds a "user" attribute. getSession creates a session when
	 * none exists, so a first request fails here with a new empty session.
	 */
	protected void checkLogin(HttpServletRequest request) throws AuthenticationException {
		final HttpSession session = request.getSession();
		if (session.getAttribute("user") == null) {
			throw new AuthenticationException("Utente non autenticato.");
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * Hook for setup specific to a subclass; empty by default.
	 */
	protected void initMe(ServletContext context) {}

	protected abstract String process(HttpServletRequest request) throws Exception;

	/**
	 * Reads the attribute without a null check, so callers rely on checkLogin having passed.
	 */
	protected ZTLUser getUser(HttpServletRequest request) {
		final User user = (User)request.getSession().getAttribute("user");
		return new ZTLUser(user);
	}

	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.debug("----- Nuova richiesta -----");
		ZTLUser login = null;
		try {
			checkLogin(request);
			final String ret = process(request);
			sendSuccessfulResponse(ret, response);
		} catch (AuthenticationException e) {
			log.info(e);
			final String message = ServletUtil.escape(ServletUtil.chop(e.getMessage(), "."));
			sendErrorResponse(message, LOGIN_XSL, login, response);
		} catch (Exception e) {
			log.error(e, e);
			// A message-less exception is reported by its class name instead.
			final String message = e.getMessage() != null ? ServletUtil.escape(e.getMessage()) : e.getClass().getName();
			sendErrorResponse(message, messageXSL, login, response);
		}
	}

	protected void sendErrorResponse(String message, String xsl, ZTLUser user, HttpServletResponse response) throws IOException {
		final ZTLMessageError obj = new ZTLMessageError(message);
		// The visitor returns Object; the cast relies on the context's serializer producing
		// strings.
		final String objSerialized = (String)obj.accept(serializer);
		final String userSerialized = serializeUser(user);
		final String ret = ServletUtil.getResponseXML(xsl, objSerialized, userSerialized);
		ServletUtil.writeResponse("text/xml;charset=UTF-8", ret, response);
	}

	protected void sendSuccessfulResponse(String ret, HttpServletResponse response) throws IOException {
		ServletUtil.writeResponse("text/xml;charset=UTF-8", ret, response);
	}

	/**
	 * A null user gives null, which getResponseXML receives as the user part.
	 */
	protected String serializeUser(ZTLUser user) {
		final String ret;
		if (user != null) {
			ret = (String)user.accept(serializer);
		} else {
			ret = null;
		}
		return ret;
	}

}
