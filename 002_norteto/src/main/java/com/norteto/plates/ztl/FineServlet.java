/*
 * Serves a file from the configured fine folder as a zip attachment to a logged-in user, then
 * deletes it. It does not extend BaseServlet but repeats its setup and error handling. init reads
 * the serializer, database layer and ACL from the context. processRequest checks the session user,
 * resolves the requested name against the "finePath" option and streams the file. Failures are
 * rendered as XML through sendErrorResponse.
 */
package com.norteto.plates.ztl;

import com.norteto.acl.Acl;
import com.norteto.acl.AuthenticationException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.objects.ZTLMessageError;
import com.norteto.plates.ztl.objects.ZTLObjectVisitor;
import com.norteto.plates.ztl.objects.ZTLProperties;
import com.norteto.plates.ztl.objects.ZTLUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FineServlet extends HttpServlet {

	protected static final String LOGIN_XSL = "index.xsl";
	protected static final String MESSAGE_XSL = "message.xsl";
	protected static final String FINE_XSL = "fineauthority.xsl";
	private static final Log log = LogFactory.getLog(FineServlet.class);

	protected ZTLPlatesDatabaseLayer dbLayer;
	protected ZTLObjectVisitor serializer;
	protected Acl acl;

	@Override
	public void init() throws ServletException {
		final ServletContext context = getServletContext();
		serializer = (ZTLObjectVisitor) context.getAttribute("serializer");
		dbLayer = (ZTLPlatesDatabaseLayer) context.getAttribute("dbLayer");
		acl = (Acl) context.getAttribute("acl");
	}

	/**
	 * Returns the wrapped user so that processRequest can pass it to the error page when a later
	 * step fails. A null user raises AuthenticationException instead.
	 */
	protected ZTLUser checkLogin(User user) throws AuthenticationException {
		if (user == null) {
			throw new AuthenticationException("Utente non autenticato.");
		}
		return new ZTLUser(user);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		log.debug("----- Nuova richiesta -----");
		ZTLUser login = null;
		try {
			final HttpSession session = request.getSession();
			final User user = (User)session.getAttribute("user");
			login = checkLogin(user);
			final String filename = ServletUtil.getParameter("filename", request);
			// the current options: the fine folder may have changed since the start
			final String finePath = ((ZTLProperties) getServletContext().getAttribute("options")).get("finePath");

			// The name is resolved relative to finePath. A null finePath makes File treat the name
			// as a plain relative path.
			final File tmpFile = new File(finePath, filename);
			// only files inside the fine directory may be served
			final File baseDir = new File(finePath == null ? "" : finePath).getCanonicalFile();
			// Both paths are canonical, so ".." segments and symbolic links are resolved before
			// the comparison. Path.startsWith compares whole name elements, so base "fine" does
			// not match a sibling "fine2". Example: base /data/fine with filename "../x.zip"
			// resolves to /data/x.zip, which is refused.
			if (!tmpFile.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
				throw new FileNotFoundException("File non trovato (" + filename + ").");
			}
			if (!tmpFile.exists()) {
				throw new FileNotFoundException("File non trovato (" + filename + ").");
			}

			response.setContentType("application/zip");
			response.setContentLength((int) tmpFile.length());
			// Only the last name element of the resolved file is sent as the download name.
			response.setHeader("Content-disposition", "attachment; filename=" + tmpFile.getName());

			final ServletOutputStream out = response.getOutputStream();

			try (InputStream in = new FileInputStream(tmpFile)) {
				IOUtils.copy(in, out);
			}
			out.flush();
			// Reached only after the copy and the flush succeeded; an exception earlier leaves the
			// file in place.
			tmpFile.delete();

		} catch (AuthenticationException e) {
			// Here login is still null, because checkLogin failed, so the login page gets no user.
			log.info(e);
			final String message = ServletUtil.escape(ServletUtil.chop(e.getMessage(), "."));
			sendErrorResponse(message, LOGIN_XSL, login, response);
		} catch (Exception e) {
			log.error(e, e);
			// For other failures login already holds the user when the check passed, so the
			// message page can show them. A message-less exception is reported by its class name.
			final String message = e.getMessage() != null ? ServletUtil.escape(e.getMessage()) : e.getClass().getName();
			sendErrorResponse(message, MESSAGE_XSL, login, response);
		}

	}

	protected void sendErrorResponse(String message, String xsl, ZTLUser user, HttpServletResponse response) throws IOException {
		final ZTLMessageError obj = new ZTLMessageError(message);
		final String objSerialized = (String)obj.accept(serializer);
		final String userSerialized = serializeUser(user);
		final String ret = ServletUtil.getResponseXML(xsl, objSerialized, userSerialized);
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
