/*
 * Runs a configured action for the logged-in user and sends the resulting object list as a
 * semicolon-delimited CSV attachment. initMe builds the CSV serializer from the context's export
 * date format and the action factory from /xml/config.xml on the classpath. process executes the
 * action, stores the download name in the thread-local and returns the CSV text. The overridden
 * sendSuccessfulResponse then reads that name on the same thread and writes the attachment.
 */
package com.norteto.plates.ztl;

import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.DateUtil;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.actions.ZTLAction;
import com.norteto.plates.ztl.actions.ZTLActionFactory;
import com.norteto.plates.ztl.commands.ZTLCommandException;
import com.norteto.plates.ztl.objects.CSVSerializer;
import com.norteto.plates.ztl.objects.ZTLObjectList;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class ExportServlet extends BaseServlet {

	public static final String CSV_DELIMITER = ";";

	private static final long serialVersionUID = 1L;
	private ZTLActionFactory actionFactory;
	// per request: the servlet instance is shared
	private final ThreadLocal<String> filename = new ThreadLocal<>();
	private CSVSerializer csvSerializer;
	private DateFormat exportDateFormat;


	public ExportServlet() {
		super("message.xsl");
	}

	@Override
	protected void initMe(ServletContext context) {
		exportDateFormat = (DateFormat) context.getAttribute("exportDateFormat");
		csvSerializer = new CSVSerializer(CSV_DELIMITER, exportDateFormat);
		final InputStream config = getClass().getResourceAsStream("/xml/config.xml");
		actionFactory = new ZTLActionFactory(config);
	}

	@Override
	protected String process(HttpServletRequest request) throws ZTLCommandException, PermissionDeniedException {
		final String actionName = ServletUtil.getParameter("action", request);
		final HttpSession session = request.getSession();
		final User user = (User) session.getAttribute("user");
		final ZTLAction action = actionFactory.getAction(actionName);
		final ZTLObjectList answer = action.execute(user, dbLayer, acl, request);

		// The name is set only after the action succeeded. getFileName accepts just three action
		// names, so an action the factory knows but this list lacks still ends as an error
		// response.
		filename.set(getFileName(actionName));
		return csvSerializer.csvExport(actionName, answer);
	}

	@Override
	protected void sendSuccessfulResponse(String ret, HttpServletResponse response) throws IOException {
		ServletUtil.writeAttachmentResponse(filename.get(), ret, response);
	}

	/**
	 * Example: "searcherExport" gives "transiti-", the current time formatted with
	 * exportDateFormat, then ".csv". "agentGetPermissions" gives "permessi.csv" with no timestamp.
	 */
	private String getFileName(String name) {
		final String ret;
		final String now = DateUtil.getFormattedString(new Date(), exportDateFormat);
		if ("agentGetPermissions".equals(name)) {
			ret = "permessi.csv";
		} else if ("reportGetActivities".equals(name)) {
			ret = "ZTLManager-" + now + ".csv";
		} else if ("searcherExport".equals(name)) {
			ret = "transiti-" + now + ".csv";
		} else {
			throw new RuntimeException("Azione non prevista: " + name + ".");
		}

		return ret;
	}

}
