/*
 * Builds role-filtered menu XML from the bundled topmenu.xml. The constructor parses that resource
 * once into an immutable list of menus, each item carrying the role set from its comma-separated
 * role attribute. Each apply call renders, for one group, a menulist document with a StAX writer
 * and returns it as a string. The document keeps only menus with at least one item whose roles
 * contain the group, and only those items.
 */
package com.norteto.plates.ztl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

final class TopMenu implements Function<String, String> {
    /**
     * Trimming means "admin, user" yields the roles "admin" and "user".
     */
    private static final Splitter COMMA_SPLITTER = Splitter.on(',').trimResults();
    private final ImmutableList<Menu> menulist;
    /**
     * Created once per instance and reused for every apply call.
     */
    private XMLOutputFactory xof = XMLOutputFactory.newFactory();

    public TopMenu() throws IOException, ParserConfigurationException, SAXException {
        menulist = readXml();
    }

    @Override
    public String apply(String group) {
        // Each call writes into a fresh StringWriter. The checked XML exceptions are wrapped
        // because Function.apply cannot declare them.
        try {
            StringWriter sw = new StringWriter();
            XMLStreamWriter xml = xof.createXMLStreamWriter(sw);
            topMenu(xml, group);
            // Flushed before toString so any buffered output reaches the StringWriter.
            xml.flush();
            return sw.toString();
        } catch (XMLStreamException | FactoryConfigurationError ex) {
            throw new RuntimeException(ex);
        }
    }

    @VisibleForTesting
    void topMenu(XMLStreamWriter xml, String group) throws XMLStreamException, FactoryConfigurationError {
        // Emits the XML declaration ahead of the root menulist element.
        xml.writeStartDocument();
        xml.writeStartElement("menulist");
        // The lambdas cannot throw the checked XMLStreamException, so it is wrapped in
        // RuntimeException. That exception passes through apply as it is, since apply catches only
        // XMLStreamException and FactoryConfigurationError.
        menulist.stream()
                .filter(menu -> menu.hasAccessibleItems(group))
                .forEach(menu -> {
                    try {
                        xml.writeStartElement("menu");
                        xml.writeAttribute("label", menu.label);
                        menu.items.stream()
                                .filter(item -> item.isAccessible(group))
                                .forEach(item -> {
                                    try {
                                        xml.writeStartElement("menuitem");
                                        xml.writeAttribute("url", item.url);
                                        xml.writeAttribute("label", item.label);
                                        xml.writeEndElement();
                                    } catch (XMLStreamException ex) {
                                        throw new RuntimeException(ex);
                                    }
                                });
                        xml.writeEndElement();
                    } catch (XMLStreamException ex) {
                        throw new RuntimeException(ex);
                    }
                });
        xml.writeEndElement();
        xml.writeEndDocument();
    }

    /**
     * Parses the whole resource on every call and returns menus in document order, each with its
     * items in order.
     */
    @VisibleForTesting
    final static ImmutableList<Menu> readXml() throws IOException, ParserConfigurationException, SAXException {
        ImmutableList.Builder<Menu> builder = ImmutableList.builder();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The resource is loaded through ConfigServlet's class from an absolute classpath path.
        try (InputStream inputStream = ConfigServlet.class.getResourceAsStream("/xml/topmenu.xml")) {
            Document doc = db.parse(inputStream);
            // getElementsByTagName searches the whole document, so menu elements at any depth are
            // collected.
            NodeList menulist = doc.getElementsByTagName("menu");
            for (int m = 0; m < menulist.getLength(); m++) {
                Element menu = (Element) menulist.item(m);
                String mLabel = menu.getAttribute("label");
                ImmutableList.Builder<MenuItem> itemsBuilder = ImmutableList.builder();
                // This also searches all descendants of the menu, so items in a nested menu would
                // appear under both menus.
                NodeList itemlist = menu.getElementsByTagName("menuitem");
                for (int i = 0; i < itemlist.getLength(); i++) {
                    Node node = itemlist.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element item = (Element) node;
                        String url = item.getAttribute("url");
                        String label = item.getAttribute("label");
                        // Every comma-separated entry becomes a role, with blanks trimmed off each
                        // entry.
                        ImmutableSet<String> roles = ImmutableSet.copyOf(COMMA_SPLITTER.split(item.getAttribute("role")));
                        itemsBuilder.add(new MenuItem(label, url, roles));
                    }
                }
                builder.add(new Menu(mLabel, itemsBuilder.build()));
            }
        }
        return builder.build();
    }

    private static class MenuItem {
        private final String label, url;
        private final ImmutableSet<String> roles;

        MenuItem(String label, String url, ImmutableSet<String> roles) {
            this.label = label;
            this.url = url;
            this.roles = roles;
        }

        boolean isAccessible(String group) {
            // Matches the group exactly and case-sensitively.
            return roles.contains(group);
        }
    }

    private static class Menu {
        private final String label;
        private final ImmutableList<MenuItem> items;

        private Menu(String label, ImmutableList<MenuItem> items) {
            this.label = label;
            this.items = items;
        }

        boolean hasAccessibleItems(String group) {
            // anyMatch stops at the first accessible item. The parallel stream gives the same
            // answer as a sequential one.
            return items.parallelStream().anyMatch(t -> t.isAccessible(group));
        }
    }
}
