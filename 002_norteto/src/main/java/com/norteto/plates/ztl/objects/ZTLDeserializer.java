/*
 * Turns DOM elements into the ZTL object model, one static method per type, reading fields from
 * attributes and descending into child elements. Composite readers such as deserializeCategory and
 * deserializeMachine call the list readers, which call the single-element readers in document
 * order. DOM returns a missing attribute as an empty string, so numeric fields without an explicit
 * default throw NumberFormatException; only a few fields map absence to a default. The class holds
 * no state and cannot be instantiated.
 */
package com.norteto.plates.ztl.objects;

import com.norteto.plates.ServletUtil;
import com.norteto.plates.WeekDays;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ZTLDeserializer {
    public static List<ZTLCamera> deserializeCameras(NodeList nodes) {
        // Each node is cast to Element, so the list must hold only elements, as
        // getElementsByTagName returns; an empty number or one outside -128..127 makes
        // Byte.parseByte throw.
        List<ZTLCamera> ret = new ArrayList<>(nodes.getLength());
        
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            byte number = Byte.parseByte(el.getAttribute("number"));
            String code = el.getAttribute("code");
            String description = el.getAttribute("description");
            String typePos = el.getAttribute("type_pos");
            
            ret.add(new ZTLCamera(number, code, description, typePos));
        }
        
        return ret;
    }

    public static Category deserializeCategory(Element root) {
        int id = Integer.parseInt(root.getAttribute("id"));
        String name = root.getAttribute("name");

        long defaultDateFrom = Long.parseLong(root.getAttribute("defaultDateFrom"));
        long defaultDateTo = Long.parseLong(root.getAttribute("defaultDateTo"));
        String flagCount = root.getAttribute("flagCount");
        // An empty or absent flagCount becomes "Y".
        if(flagCount.isEmpty()){
        	flagCount = "Y";
        }
        // Absence gives 0, but a present empty attribute still reaches parseInt and throws.
        int onlyGroup = root.hasAttribute("onlyGroup") ? Integer.parseInt(root.getAttribute("onlyGroup")) : 0;


        Category ret = new Category(id, name, defaultDateFrom, defaultDateTo,flagCount, onlyGroup);

        // getElementsByTagName searches all descendants, not only direct children, so rule and
        // gate elements nested at any depth under root are collected.
        NodeList rules = root.getElementsByTagName("rule");
        ret.setRules(deserializeRules(rules));
        
        NodeList gts = root.getElementsByTagName("gate");
        ret.setGates(deserializeGates(gts));
        return ret;
    }

    public static ZTLPlateDetail deserializeDetail(Element el) {
        int plateId = Integer.parseInt(el.getAttribute("plateId"));
        String veichleId = el.getAttribute("veichleId");
        String model = el.getAttribute("model");
        String color = el.getAttribute("color");
        String ref = el.getAttribute("ref");

        return new ZTLPlateDetail(plateId, veichleId, model, color, ref);
    }

    public static CategoryGate deserializeGate(Element el) {
        long machineId = Long.parseLong(el.getAttribute("machineId"));
        String machineDescription = el.getAttribute("machineDescription");
        byte cameraNumber = Byte.parseByte(el.getAttribute("cameraNumber"));
        String cameraDescription = el.getAttribute("cameraDescription");
        return new CategoryGate(machineId, machineDescription, cameraNumber, cameraDescription);
    }

    public static CategoryGateList deserializeGates(NodeList nodes) {
        CategoryGateList ret = new CategoryGateList();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            CategoryGate gate = deserializeGate(el);
            ret.add(gate);
        }

        return ret;
    }

    public static ZTLMachine deserializeMachine(Element root) {
        long id = Long.parseLong(root.getAttribute("id"));
        String description = root.getAttribute("description");
        String hostname = root.getAttribute("hostname");
        int port = Integer.parseInt(root.getAttribute("port"));
        String username = root.getAttribute("username");
        String password = root.getAttribute("password");
        ZTLMachine ret = new ZTLMachine(id, description, hostname, port, username, password);
        NodeList cameras = root.getElementsByTagName("camera");
        ret.setCameras(deserializeCameras(cameras));
        return ret;
    }

    public static List<ZTLMachine> deserializeMachines(NodeList nodes) {
        List<ZTLMachine> ret = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            ZTLMachine machine = deserializeMachine(el);
            ret.add(machine);
        }

        return ret;
    }

    /**
     * idCategory -1 means the category comes from the element's categoryId attribute; any other
     * value overrides it. permId is used as passed, not read from the element.
     */
    public static Permission deserializePermission(Element root, int permId, int idCategory) {
        int plateId = Integer.parseInt(root.getAttribute("plateId"));
        int categoryId = idCategory == -1 ? Integer.parseInt(root.getAttribute("categoryId")) : idCategory;
        long dateFrom = Long.parseLong(root.getAttribute("dateFrom"));
        long dateTo = Long.parseLong(root.getAttribute("dateTo"));
        String grantedBy = root.getAttribute("grantedBy");

        return new Permission(permId, plateId, categoryId, dateFrom, dateTo, grantedBy);
    }

    public static ZTLPlate deserializePlate(Element root) {
        String sid = root.getAttribute("id");
        // A missing or empty id yields -1; any other text must parse as an int.
        int id = "".equals(sid) ? -1 : Integer.parseInt(sid);
        String number = root.getAttribute("number");

        return new ZTLPlate(id, number);
    }

    public static CategoryRule deserializeRule(Element root) {
        int id;

        // Uses hasAttribute, so an id that is present but empty goes to parseInt and throws, while
        // an absent one gives -1.
        if (root.hasAttribute("id"))
            id = Integer.parseInt(root.getAttribute("id"));
        else
            id = -1;

        // Time.valueOf needs hh:mm:ss text and throws IllegalArgumentException otherwise.
        Time hourFrom = Time.valueOf(root.getAttribute("hourFrom"));
        Time hourTo = Time.valueOf(root.getAttribute("hourTo"));
        String sExactDate = root.getAttribute("exactDate");

        // "0" means no exact date (null); any other value is read as epoch milliseconds, so a
        // missing attribute, returned as "", fails parseLong.
        Date exactDate = "0".equals(sExactDate) ? null : new Date(Long.parseLong(sExactDate));

        // Only the first days descendant is read; with none, item(0) is null and the next line
        // throws NullPointerException.
        Element d = (Element) root.getElementsByTagName("days").item(0);
        boolean monday = ServletUtil.string2boolean(d.getAttribute("monday"));
        boolean tuesday = ServletUtil.string2boolean(d.getAttribute("tuesday"));
        boolean wednesday = ServletUtil.string2boolean(d.getAttribute("wednesday"));
        boolean thursday = ServletUtil.string2boolean(d.getAttribute("thursday"));
        boolean friday = ServletUtil.string2boolean(d.getAttribute("friday"));
        boolean saturday = ServletUtil.string2boolean(d.getAttribute("saturday"));
        boolean sunday = ServletUtil.string2boolean(d.getAttribute("sunday"));

        // WeekDays combines the seven day flags into the single int the rule stores.
        int days = new WeekDays(monday, tuesday, wednesday, thursday, friday, saturday, sunday).getDays();

        CategoryRule ret = new CategoryRule(id, days, hourFrom, hourTo, exactDate);

        return ret;
    }

    public static CategoryRuleList deserializeRules(NodeList nodes) {
        CategoryRuleList ret = new CategoryRuleList();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            CategoryRule rule = deserializeRule(el);
            ret.add(rule);
        }

        return ret;
    }

    public static ZTLParameters deserializeZTLParameters(Element root) {
        // deserializeMap fills and returns the very map it is given, so casting back to the
        // concrete type holds.
        return (ZTLParameters) deserializeMap(new ZTLParameters(), root);
    }

    public static ZTLProperties deserializeZTLProperties(Element root) {
        return (ZTLProperties) deserializeMap(new ZTLProperties(), root);
    }

    /**
     * Returns the text of the node's first child only when that child is a text node; an empty
     * element or one starting with a comment or child element gives an empty string.
     */
    public static String getNodeValue(Node nd) {
        Node child = nd.getFirstChild();
        String ret;

        if (child != null && child.getNodeType() == Node.TEXT_NODE) {
            ret = child.getNodeValue();
        }
        else {
            ret = "";
        }

        return ret;
    }

    private static Map<String, String> deserializeMap(Map<String, String> map, Element root) {
        // Only direct element children count; each tag name becomes a key with its text as value,
        // and a repeated tag overwrites the earlier entry. For example <a>1</a><b/> gives a=1 and
        // b empty.
        NodeList elems = root.getChildNodes();
        for (int i = 0; i < elems.getLength(); i++) {
            Node e = elems.item(i);
            if (e.getNodeType() == Node.ELEMENT_NODE) {
                map.put(e.getNodeName(), getNodeValue((Element) e));
            }
        }

        return map;
    }

    private ZTLDeserializer() {
    }
}
