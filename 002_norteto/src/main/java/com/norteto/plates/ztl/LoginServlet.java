/*
 * Handles login and logout on top of BaseServlet, with the login check switched off and errors
 * rendered with the login stylesheet. Login hashes the password if the client has not,
 * authenticates through the ACL, records a "Login" activity and stores the user in a new session.
 * It answers with the password page when the password has expired, otherwise with the welcome page
 * listing the hardware id and the serial. Logout runs CommandLogout when the session holds a user
 * and always returns the login page.
 */
package com.norteto.plates.ztl;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.norteto.acl.AuthenticationException;
import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.commands.CommandLogout;
import com.norteto.plates.ztl.commands.ZTLCommand;
import com.norteto.plates.ztl.commands.ZTLCommandException;
import com.norteto.plates.ztl.objects.ZTLMessageError;
import com.norteto.plates.ztl.objects.ZTLMessageInfo;
import com.norteto.plates.ztl.objects.ZTLObject;
import com.norteto.plates.ztl.objects.ZTLObjectList;
import com.norteto.plates.ztl.objects.ZTLUser;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LoginServlet extends BaseServlet {

	private static final HashFunction MD5 = Hashing.md5();
	private static final String PASSWORD_XSL = "user-info.xsl";

	public LoginServlet() {
		super(LOGIN_XSL);
	}

	/**
	 * Overridden so that users without a session can reach process at all.
	 */
	@Override
	protected void checkLogin(HttpServletRequest request) {
		// non deve fare nulla
	}

	@Override
	protected String process(HttpServletRequest request) throws AuthenticationException, ServletException, SQLException, PermissionDeniedException, ZTLCommandException {
		final String ret;
		final String action = ServletUtil.getParameter(".action", request);
		if ("login".equals(action)) {
			ret = login(request);
		} else if ("logout".equals(action)) {
			ret = logout(request);
		} else {
			throw new ServletException("Azione non prevista: " + action + ".");
		}
		return ret;

	}

	/**
	 * Permission is checked before execution; a null result gives an empty list.
	 */
	private ZTLObjectList executeCommand(ZTLCommand cmd) throws ZTLCommandException, PermissionDeniedException {
		cmd.checkPermission();
		final ZTLObject obj = cmd.execute();
		final ZTLObjectList ret = new ZTLObjectList();
		if (obj != null) {
			ret.add(obj);
		}
		return ret;
	}

	private String login(HttpServletRequest request) throws AuthenticationException, SQLException {
		// Invalidating first drops any earlier session, even when authentication then fails, so
		// the session fetched after a successful login is new.
		request.getSession().invalidate();
		final String username = request.getParameter("user");
		String password = request.getParameter("passwd");
		final String challenge = request.getParameter(".challenge");
		// When ".hashed" is not "1", the password is hashed here as md5hex(md5hex(password) +
		// challenge), each step as a lowercase hex string of the UTF-8 text.
		final boolean hashed = "1".equals(request.getParameter(".hashed"));
		if (!hashed) {
			final String key = MD5.hashString(password, StandardCharsets.UTF_8).toString();
			password = MD5.hashString(key + challenge, StandardCharsets.UTF_8).toString();
		}

		final ZTLUser user = new ZTLUser(acl.login(username, password, challenge));
		dbLayer.insertActivity(System.currentTimeMillis(), user.getUsername(), "Login");
		final HttpSession session = request.getSession();
		session.setAttribute("user", user);

		// The user is serialized separately as the user part, besides being the first element of
		// answer.
		final String userXml = (String)user.accept(serializer);
		final ZTLObjectList answer = new ZTLObjectList();
		answer.add(user);

		final String ret;
		if (user.isPasswordExpired()) {
			answer.add(new ZTLMessageError("Password scaduta"));
			ret = ServletUtil.getResponseXML(PASSWORD_XSL, (String)answer.accept(serializer), userXml);
		} else { // all is fine
			answer.add(new ZTLMessageInfo("ID CHIAVE HARDWARE:"));
			answer.add(new ZTLMessageInfo(licenseManager.getUniqueHardwareId()));
			// The empty info message separates the hardware id lines from the serial lines.
			answer.add(new ZTLMessageInfo(""));
			answer.add(new ZTLMessageInfo("NUMERO DI SERIE:"));
			answer.add(new ZTLMessageInfo(licenseManager.getSerial()));

			ret = ServletUtil.getResponseXML("welcome.xsl", (String)answer.accept(serializer), userXml);
		}
		return ret;
	}

	private String logout(HttpServletRequest request) throws SQLException, PermissionDeniedException, ZTLCommandException {
		final HttpSession session = request.getSession();
		final User user = (User)session.getAttribute("user");
		final ZTLObjectList answer;
		if (user != null) {
			// Data is extracted from the request before executeCommand checks permission and runs
			// the command.
			final ZTLCommand cmd =  new CommandLogout(user, dbLayer, acl, request);
			cmd.extractData(request);
			answer = executeCommand(cmd);
		} else {
			answer = new ZTLObjectList();
		}

		// Without a user in the session the answer is an empty list; in both cases the login page
		// gets no user part.
		return ServletUtil.getResponseXML(LOGIN_XSL, (String)answer.accept(serializer), null);
	}

}
