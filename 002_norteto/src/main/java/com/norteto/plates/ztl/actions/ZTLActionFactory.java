/*
 * Parses the action configuration XML once, at construction, into a map from action name to
 * ZTLAction. getAction then serves lookups from that map. Each action element supplies a name, an
 * xsl attribute and an ordered list of command class names.
 */
package com.norteto.plates.ztl.actions;

import com.norteto.plates.ServletUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ZTLActionFactory {

    private final Map<String, ZTLAction> actions;

    public ZTLActionFactory(InputStream config) {
        this.actions = parseConfig(config);
    }

    /**
     * Unknown names throw IllegalArgumentException instead of returning null.
     */
    public ZTLAction getAction(String actionName) {
        if (!actions.containsKey(actionName)) {
            throw new IllegalArgumentException("Azione sconosciuta: " + actionName + ".");
        }
        return actions.get(actionName);
    }

    static Map<String, ZTLAction> parseConfig(InputStream config) {
        Map<String, ZTLAction> ret = new HashMap<>();
        Document doc = ServletUtil.parseXml(config);
        NodeList actionElements = getActionElements(doc);
        for (int i = 0; i < actionElements.getLength(); i++) {
            Element actionElement = (Element) actionElements.item(i);
            ZTLAction action = parseAction(actionElement);
            // If two actions share a name, the later one replaces the earlier one in the HashMap.
            ret.put(action.getName(), action);
        }
        return ret;
    }

    private static ZTLAction parseAction(Element element) {
        String name = element.getAttribute("name");
        String xsl = element.getAttribute("xsl");
        // Only the first commands element is read. An action with no commands element makes
        // item(0) null, and the call on it throws NullPointerException.
        NodeList commandElements = ((Element) element.getElementsByTagName("commands").item(0)).getElementsByTagName("command");
        List<String> cmds = new ArrayList<>();
        for (int j = 0; j < commandElements.getLength(); j++) {
            Element commandElement = (Element) commandElements.item(j);
            // This name is the class name that ZTLAction later loads by reflection.
            String cmd = commandElement.getAttribute("name");
            cmds.add(cmd);
        }
        return new ZTLAction(name, xsl, cmds);
    }

    private static NodeList getActionElements(Document doc) {
        Element root = doc.getDocumentElement();
        // Only the first actions element under the root is used, and its action elements are found
        // at any depth.
        return ((Element) root.getElementsByTagName("actions").item(0)).getElementsByTagName("action");
    }
}
