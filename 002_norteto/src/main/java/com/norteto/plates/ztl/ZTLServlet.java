/*
 * Runs a named action from config.xml and turns its result into response XML. initMe builds the
 * action factory from that classpath resource. process picks the action named by the "action"
 * request parameter and executes it with the session user and the inherited database layer and
 * ACL. The serialized result, the action's stylesheet name and the serialized login user are then
 * combined into the response.
 */
package com.norteto.plates.ztl;

import com.norteto.acl.PermissionDeniedException;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.actions.ZTLAction;
import com.norteto.plates.ztl.actions.ZTLActionFactory;
import com.norteto.plates.ztl.commands.ZTLCommandException;
import com.norteto.plates.ztl.objects.ZTLObjectList;
import com.norteto.plates.ztl.objects.ZTLUser;

import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class ZTLServlet extends BaseServlet {

    private static final long serialVersionUID = 1L;
    private ZTLActionFactory actionFactory;

    public ZTLServlet() {
        // "message.xsl" is handed to BaseServlet.
        super("message.xsl");
    }

    @Override
    protected void initMe(ServletContext context) {
        InputStream config = this.getClass().getResourceAsStream("/xml/config.xml");
        actionFactory = new ZTLActionFactory(config);
    }

    @Override
    protected String process(HttpServletRequest request) throws ZTLCommandException, PermissionDeniedException {
        String actionName = ServletUtil.getParameter("action", request);

        HttpSession session = request.getSession();
        User user = (User) session.getAttribute("user");

        // An action name missing from the configuration makes getAction throw
        // IllegalArgumentException.
        ZTLAction action = actionFactory.getAction(actionName);
        // Permissions are checked inside execute for all commands before any command runs.
        ZTLObjectList answer = action.execute(user, dbLayer, acl, request);
        return processAnswer(answer, action, getUser(request));
    }

    private String processAnswer(ZTLObjectList answer, ZTLAction action, ZTLUser login) {
        String userXml = serializeUser(login);
        // The answer list is serialized through the inherited serializer visitor, whose result is
        // cast to String.
        return ServletUtil.getResponseXML(action.getXsl(), (String) answer.accept(serializer), userXml);
    }
}
