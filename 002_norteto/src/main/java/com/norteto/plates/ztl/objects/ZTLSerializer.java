/*
 * Turns the ZTL object graph into XML text by implementing the visitor: each visit builds one
 * element in a StringBuilder and returns it as a String. Container visits call accept on their
 * children, so each child dispatches back to its own visit and nests inside the parent. Attribute
 * and text values are XML-escaped by addAttribute and addNode, but element and attribute names are
 * written as given. Both DateFormats are set at construction and read through getters that throw
 * IllegalStateException when null, so a missing format fails only when a visit needs it. The
 * output is a bare fragment with no declaration.
 */
package com.norteto.plates.ztl.objects;

import com.norteto.plates.DateUtil;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.WeekDays;
import com.norteto.plates.ztl.common.ImageLocator;

import java.sql.Date;
import java.text.DateFormat;
import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.lang.StringEscapeUtils;

public final class ZTLSerializer implements ZTLObjectVisitor {
    /**
     * Appends a space and name="value" with the value XML-escaped; the caller must already have
     * written the opening <tag and must close it with > or />. For example, name color and value
     * R&B give  color="R&amp;B".
     */
    static void addAttribute(StringBuilder sb, String name, String value) {
        sb.append(" ").append(name).append("=\"").
                append(StringEscapeUtils.escapeXml(value)).append("\"");
    }

    /**
     * Writes a complete <name>escaped value</name> element; the name is not escaped, so it must
     * already be a valid element name.
     */
    static void addNode(StringBuilder sb, String name, String value) {
        sb.append("<").append(name).append(">").
                append(StringEscapeUtils.escapeXml(value)).
                append("</").append(name).append(">");
    }

    /**
     * Used for full timestamps: events, category defaults, permissions, camera grabs and
     * activities.
     */
    private final DateFormat dateTimeStringFormat;
    /**
     * Used for date-only values: rule exact dates and password expiry.
     */
    private final DateFormat dateStringFormat;

    /**
     * Either format may be null at this point; the check happens only when a visit asks for that
     * format.
     */
    public ZTLSerializer(DateFormat dateTimeStringFormat, DateFormat dateStringFormat) {
        this.dateTimeStringFormat = dateTimeStringFormat;
        this.dateStringFormat = dateStringFormat;
    }

    /**
     * Shared by visit(HistoryEvent), which passes false, and visit(HistoryEventList), which passes
     * list.isCurrent(event); the flag becomes the currentFlag attribute.
     */
    public String serialize(HistoryEvent event, boolean isCurrent) {
        final StringBuilder sb = new StringBuilder("<event");
        final String dateString = DateUtil.getFormattedString(event.getTstamp(), getDateTimeStringFormat());
        // The image prefix is looked up with a key built as tstamp-numberRead plus the timestamp,
        // so tstamp 1700 and numberRead AB1 give the key 1700-AB1.
        final String imgPrefix = ImageLocator.getInstance().
                getImgUrlPrefix(String.valueOf(event.getTstamp() + "-" + event.getNumberRead()), event.getTstamp());
        addAttribute(sb, "id", String.valueOf(event.getId()));
        addAttribute(sb, "tstamp", String.valueOf(event.getTstamp()));
        addAttribute(sb, "dateString", dateString);
        addAttribute(sb, "number", event.getNumberValidated());
        // Machine and camera descriptions are optional, written only when the event carries those
        // objects.
        if (event.hasMachine()) {
            addAttribute(sb, "machineDescription", event.getMachine().getDescription());
        }
        if (event.hasCamera()) {
            addAttribute(sb, "cameraDescription", event.getCamera().getDescription());
        }
        addAttribute(sb, "authorizationFlag", event.getAuthorizationFlag());
        addAttribute(sb, "validationTstamp", String.valueOf(event.getValidationTstamp()));
        addAttribute(sb, "confidenceFlag", event.getConfidenceFlag());
        addAttribute(sb, "imgPrefix", imgPrefix);
        addAttribute(sb, "finedFlag", event.getFinedFlag());
        // doFine is written with Boolean.toString, so it reads true or false, while currentFlag
        // goes through ServletUtil.boolean2String.
        addAttribute(sb, "doFine", Boolean.toString(event.getDoFineFlag()));
        addAttribute(sb, "currentFlag", ServletUtil.boolean2String(isCurrent));
        addAttribute(sb, "position", event.getPosition());
        sb.append(">");
        // This inline plateDetail carries vehicle id, model and color but not ref, unlike the
        // standalone visit(ZTLPlateDetail); it is written only when both the plate and its detail
        // are present.
        if (event.hasPlate() && event.getPlate().hasDetail()) {
            sb.append("<plateDetail");
            ZTLPlateDetail detail = event.getPlate().getDetail();
            addAttribute(sb, "veichleId", detail.getVeichleId());
            addAttribute(sb, "model", detail.getModel());
            addAttribute(sb, "color", detail.getColor());
            sb.append("/>");
        }
        sb.append("</event>");
        return sb.toString();
    }

    @Override
    public String visit(Category cat) {
        final StringBuilder sb = new StringBuilder("<category");
        final String dateStringFrom = DateUtil.getFormattedString(cat.getDefaultDateFrom(), getDateTimeStringFormat());
        final String dateStringTo = DateUtil.getFormattedString(cat.getDefaultDateTo(), getDateTimeStringFormat());
        addAttribute(sb, "id", String.valueOf(cat.getId()));
        addAttribute(sb, "name", cat.getName());
        addAttribute(sb, "defaultDateFrom", String.valueOf(cat.getDefaultDateFrom()));
        addAttribute(sb, "defaultDateStringFrom", dateStringFrom);
        addAttribute(sb, "defaultDateTo", String.valueOf(cat.getDefaultDateTo()));
        addAttribute(sb, "defaultDateStringTo", dateStringTo);
        addAttribute(sb, "flagCount", cat.getFlagCount());
        // An onlyGroup of 0 counts as unset, and the attribute is omitted.
        final int onlyGroup = cat.getOnlyGroup();
        if (onlyGroup != 0) {
            addAttribute(sb, "onlyGroup", String.valueOf(onlyGroup));
        }
        sb.append(">");
        // Rules come before gates, so a client reading children in order sees the rules first.
        if (cat.hasRules()) {
            sb.append(visit(cat.getRules()));
        }
        if (cat.hasGates()) {
            sb.append(visit(cat.getGates()));
        }
        sb.append("</category>");
        return sb.toString();
    }

    @Override
    public String visit(CategoryRule rule) {
        final StringBuilder sb = new StringBuilder("<rule");
        addAttribute(sb, "id", String.valueOf(rule.getId()));
        addAttribute(sb, "hourFrom", String.valueOf(rule.getHourFrom()));
        addAttribute(sb, "hourTo", String.valueOf(rule.getHourTo()));
        Date exactDate = rule.getExactDate();
        // A missing exact date is written as exactDate 0 with an empty exactDateString, so both
        // attributes are always present for a rule.
        if (exactDate != null) {
            addAttribute(sb, "exactDate", String.valueOf(exactDate.getTime()));
            final String exactDateString = DateUtil.getFormattedString(exactDate, getDateStringFormat());
            addAttribute(sb, "exactDateString", exactDateString);
        } else {
            addAttribute(sb, "exactDate", "0");
            addAttribute(sb, "exactDateString", "");
        }
        sb.append(">");

        sb.append("<days");
        // WeekDays decodes the rule's days value into seven flags, written in Monday-to-Sunday
        // order as one self-closed days child.
        WeekDays wd = new WeekDays(rule.getDays());
        addAttribute(sb, "monday", ServletUtil.boolean2String(wd.getMonday()));
        addAttribute(sb, "tuesday", ServletUtil.boolean2String(wd.getTuesday()));
        addAttribute(sb, "wednesday", ServletUtil.boolean2String(wd.getWednesday()));
        addAttribute(sb, "thursday", ServletUtil.boolean2String(wd.getThursday()));
        addAttribute(sb, "friday", ServletUtil.boolean2String(wd.getFriday()));
        addAttribute(sb, "saturday", ServletUtil.boolean2String(wd.getSaturday()));
        addAttribute(sb, "sunday", ServletUtil.boolean2String(wd.getSunday()));
        sb.append("/>");

        sb.append("</rule>");
        return sb.toString();
    }

    @Override
    public String visit(CategoryRuleList list) {
        return serialize(list, "rules");
    }

    @Override
    public String visit(CategoryGate cam) {
        // A gate is a leaf element closed with />; machineId and cameraNumber are converted with
        // String.valueOf.
        final StringBuilder sb = new StringBuilder("<gate");
        addAttribute(sb, "machineId", String.valueOf(cam.getMachineId()));
        addAttribute(sb, "machineDescription", cam.getMachineDescription());
        addAttribute(sb, "cameraNumber", String.valueOf(cam.getCameraNumber()));
        addAttribute(sb, "cameraDescription", cam.getCameraDescription());
        sb.append(" />");
        return sb.toString();
    }

    @Override
    public String visit(CategoryGateList list) {
        return serialize(list, "gates");
    }

    @Override
    public String visit(CategoryList list) {
        return serialize(list, "categories");
    }

    @Override
    public String visit(FineData data) {
        final StringBuilder sb = new StringBuilder("<info");
        addAttribute(sb, "validated", String.valueOf(data.getValidated()));
        addAttribute(sb, "toFine", String.valueOf(data.getToFine()));
        sb.append(" />");
        return sb.toString();
    }

    @Override
    public String visit(Permission perm) {
        final StringBuilder sb = new StringBuilder("<permission");
        final String dateStringFrom = DateUtil.getFormattedString(perm.getDateFrom(), getDateTimeStringFormat());
        final String dateStringTo = DateUtil.getFormattedString(perm.getDateTo(), getDateTimeStringFormat());
        addAttribute(sb, "permId", String.valueOf(perm.getId()));
        addAttribute(sb, "plateId", String.valueOf(perm.getPlateId()));
        addAttribute(sb, "dateFrom", String.valueOf(perm.getDateFrom()));
        addAttribute(sb, "dateStringFrom", dateStringFrom);
        addAttribute(sb, "dateTo", String.valueOf(perm.getDateTo()));
        addAttribute(sb, "dateStringTo", dateStringTo);
        addAttribute(sb, "categoryId", String.valueOf(perm.getCategoryId()));
        addAttribute(sb, "grantedBy", perm.getGrantedBy());
        sb.append(">");
        if (perm.hasCategory()) {
            final Category cat = perm.getCategory();
            sb.append(cat.accept(this));
        }
        sb.append("</permission>");
        return sb.toString();
    }

    @Override
    public String visit(ZTLCamera camera) {
        if (camera.getFlagEnv()) {
            final StringBuilder sb = new StringBuilder("<camera_env");
            addAttribute(sb, "description", camera.getDescription());
            sb.append(" />");
            return sb.toString();
        }

        final StringBuilder sb = new StringBuilder("<camera");
        addAttribute(sb, "number", String.valueOf(camera.getNumber()));
        addAttribute(sb, "code", String.valueOf(camera.getCode()));
        addAttribute(sb, "description", camera.getDescription());
        addAttribute(sb, "lastGrab", String.valueOf(camera.getLastGrab()));
        // A lastGrab of -1 or less gives an empty lastGrabString while the raw value is still
        // written, so -1 gives lastGrab="-1" lastGrabString="".
        if (camera.getLastGrab() > -1) {
            final String lastGrabString = DateUtil.getFormattedString(camera.getLastGrab(), getDateTimeStringFormat());
            addAttribute(sb, "lastGrabString", lastGrabString);
        } else {
            addAttribute(sb, "lastGrabString", "");
        }

        addAttribute(sb, "autoGrabFlag", camera.getAutoGrabFlag());
        addAttribute(sb, "typePos", camera.getTypePos());
        sb.append(" />");
        return sb.toString();
    }

    @Override
    public String visit(HistoryEventList list) {
        final StringBuilder sb = new StringBuilder("<events");
        long next = list.getNextId();
        long previous = list.getPreviousId();
        // Negative ids become empty attributes, so next -1 gives nextId="" while next 42 gives
        // nextId="42".
        addAttribute(sb, "nextId", next > -1 ? String.valueOf(next) : "");
        addAttribute(sb, "previousId", previous > -1 ? String.valueOf(previous) : "");
        addAttribute(sb, "page", String.valueOf(list.getPage()));
        addAttribute(sb, "pages", String.valueOf(list.getPages()));
        sb.append(">");

        // Each event goes through serialize directly rather than accept, so that the list can
        // supply whether that event is the current one.
        for (HistoryEvent event : list) {
            final boolean isCurrent = list.isCurrent(event);
            sb.append(serialize(event, isCurrent));
        }

        sb.append("</events>");
        return sb.toString();
    }

    @Override
    public String visit(ZTLMachine machine) {
        final StringBuilder sb = new StringBuilder("<machine");
        addAttribute(sb, "id", String.valueOf(machine.getId()));
        addAttribute(sb, "description", machine.getDescription());
        addAttribute(sb, "hostname", machine.getHostname());
        addAttribute(sb, "port", String.valueOf(machine.getPort()));
        addAttribute(sb, "username", String.valueOf(machine.getUsername()));
        sb.append(">");
        // Cameras are nested through accept, so each one becomes a camera or camera_env child of
        // the machine.
        if (machine.hasCameras()) {
            for (ZTLCamera cam : machine.getCameras()) {
                sb.append(cam.accept(this));
            }
        }
        sb.append("</machine>");
        return sb.toString();
    }

    @Override
    public String visit(ZTLMachineList list) {
        return serialize(list, "machines");
    }

    @Override
    public String visit(ZTLPlateDetail detail) {
        final StringBuilder sb = new StringBuilder("<plateDetail");
        addAttribute(sb, "veichleId", detail.getVeichleId());
        addAttribute(sb, "model", detail.getModel());
        addAttribute(sb, "color", detail.getColor());
        addAttribute(sb, "ref", detail.getRef());
        sb.append("/>");
        return sb.toString();
    }

    @Override
    public String visit(ZTLMessage message) {
        final StringBuilder sb = new StringBuilder("<message");
        addAttribute(sb, "type", message.getType());
        addAttribute(sb, "description", message.getDescription());
        sb.append(" />");
        return sb.toString();
    }

    @Override
    public Object visit(ZTLPlate plate) {
        final StringBuilder sb = new StringBuilder("<plate");
        addAttribute(sb, "id", String.valueOf(plate.getId()));
        addAttribute(sb, "number", plate.getNumber());
        sb.append(">");
        if (plate.hasPermissions()) {
            for (Permission perm : plate.getPermissions()) {
                sb.append(perm.accept(this));
            }
        }
        if (plate.hasDetail()) {
            ZTLPlateDetail detail = plate.getDetail();
            sb.append(detail.accept(this));
        }
        sb.append("</plate>");
        return sb.toString();
    }

    @Override
    public Object visit(ZTLObjectList list) {
        final StringBuilder sb = new StringBuilder();
        for (ZTLObject o : list) {
            sb.append(o.accept(this));
        }

        return sb.toString();
    }

    @Override
    public Object visit(ZTLProperties props) {
        return serializeMap(props, "properties");
    }

    @Override
    public Object visit(ZTLParameters params) {
        return serializeMap(params, "parameters");
    }

    @Override
    public Object visit(HistoryEvent event) {
        return serialize(event, false);
    }

    @Override
    public Object visit(LogEvent event) {
        final StringBuilder sb = new StringBuilder("<log-event");
        addAttribute(sb, "tstamp", String.valueOf(event.getTstamp()));
        addAttribute(sb, "number", event.getNumber());
        addAttribute(sb, "cameraNumber", String.valueOf(event.getCameraNumber()));
        addAttribute(sb, "confidenceFlag", event.getConfidenceFlag());
        // authorized is written with Boolean.toString, giving true or false.
        addAttribute(sb, "authorized", Boolean.toString(event.isAuthorized()));
        sb.append("/>");
        return sb.toString();
    }

    @Override
    public Object visit(ZTLUser user) {
        final StringBuilder sb = new StringBuilder("<user");
        final String expireString = DateUtil.getFormattedString(user.getPasswordExpire(), getDateStringFormat());
        addAttribute(sb, "username", user.getUsername());
        addAttribute(sb, "firstname", user.getFirstname());
        addAttribute(sb, "lastname", user.getLastname());
        addAttribute(sb, "code", user.getCode());
        addAttribute(sb, "group", user.getGroupName());
        addAttribute(sb, "activeFlag", ServletUtil.boolean2String(user.isActive()));
        addAttribute(sb, "passwordExpireString", expireString);
        addAttribute(sb, "passwordExpiredFlag", ServletUtil.boolean2String(user.isPasswordExpired()));
        addAttribute(sb, "fullView", ServletUtil.boolean2String(user.hasPrivilege("full-view")));
        sb.append("/>");
        return sb.toString();
    }

    @Override
    public Object visit(ZTLGroup group) {
        final StringBuilder sb = new StringBuilder("<group");
        addAttribute(sb, "name", group.getName());
        sb.append("/>");
        return sb.toString();
    }

    @Override
    public Object visit(ZTLUserList list) {
        return serialize(list, "users");
    }

    @Override
    public Object visit(ZTLGroupList list) {
        return serialize(list, "groups");
    }

    @Override
    public Object visit(ZTLUserActivity activity) {
        final StringBuilder sb = new StringBuilder("<activity");
        final String dateString = DateUtil.getFormattedString(activity.getTstamp(), getDateTimeStringFormat());
        addAttribute(sb, "id", String.valueOf(activity.getId()));
        addAttribute(sb, "tstamp", String.valueOf(activity.getTstamp()));
        addAttribute(sb, "dateString", dateString);
        addAttribute(sb, "username", activity.getUsername());
        addAttribute(sb, "description", activity.getActivity());
        sb.append("/>");
        return sb.toString();
    }

    @Override
    public Object visit(ZTLUserActivityList list) {
        final String root = "activities";
        final StringBuilder sb = new StringBuilder("<" + root);
        addAttribute(sb, "page", String.valueOf(list.getPage()));
        addAttribute(sb, "pages", String.valueOf(list.getPages()));
        sb.append(">");

        for (ZTLObject o : list) {
            sb.append(o.accept(this));
        }

        sb.append("</" + root + ">");
        return sb.toString();
    }

    @Override
    public Object visit(PermissionList list) {
        return serialize(list, "permissions");
    }

    @Override
    public Object visit(ZTLPlateList list) {
        final String root = "plates";
        final StringBuilder sb = new StringBuilder("<" + root);
        addAttribute(sb, "page", String.valueOf(list.getPage()));
        addAttribute(sb, "pages", String.valueOf(list.getPages()));
        sb.append(">");

        for (ZTLObject o : list) {
            sb.append(o.accept(this));
        }

        sb.append("</" + root + ">");
        return sb.toString();
    }

    /**
     * The generic wrapper for unpaged lists writes <root>, then each element's accept output, then
     * </root>, so an empty list gives <root></root>.
     */
    private String serialize(List<? extends ZTLObject> list, final String root) {
        final StringBuilder sb = new StringBuilder("<" + root + ">");

        for (ZTLObject o : list) {
            sb.append(o.accept(this));
        }

        sb.append("</").append(root).append(">");
        return sb.toString();
    }

    /**
     * Each entry becomes a child named after its key with the escaped value as text. HashMap gives
     * no fixed iteration order, so the order of the children can change between calls.
     */
    private Object serializeMap(HashMap<String, String> map, final String root) {
        final StringBuilder sb = new StringBuilder("<" + root + ">");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            final String name = entry.getKey();
            final String value = entry.getValue();

            addNode(sb, name, value);
        }

        sb.append("</").append(root).append(">");
        return sb.toString();
    }

    @Override
    public Object visit(Veichle veichle) {
        final StringBuilder sb = new StringBuilder("<veichle");
        addAttribute(sb, "id", veichle.getId());
        addAttribute(sb, "description", veichle.getDescription());
        sb.append(" />");
        return sb.toString();
    }

    @Override
    public Object visit(VeichleList list) {
        return serialize(list, "veichles");
    }

    @Override
    public Object visit(ZTLLicense license) {
        return null;
    }

    @Override
    public <T> Object visit(ZTLGraphSet<T> graphSet) {
        final StringBuilder sb = new StringBuilder("<graph_set");
        addAttribute(sb, "id", graphSet.getId());
        addAttribute(sb, "title", graphSet.getTitle());
        sb.append(">");

        sb.append("<types>");
        for (T t : graphSet.getTypes()) {
            sb.append("<type");
            addAttribute(sb, "key", String.valueOf(t));
            addAttribute(sb, "label", graphSet.getLabel(t));
            addAttribute(sb, "count", String.valueOf(graphSet.getCount(t)));
            sb.append(" />");
        }
        sb.append("</types>");

        sb.append("<per_day>");
        // Days follow DayOfWeek.values() order, Monday to Sunday, and are labelled with narrow
        // Italian names, so MONDAY becomes L. graphSet::getCount is bound as the BiFunction taking
        // the day and the type.
        serializeGraph(sb, graphSet, Arrays.asList(DayOfWeek.values()), d -> d.getDisplayName(TextStyle.NARROW, Locale.ITALY), graphSet::getCount);
        sb.append("</per_day>");

        sb.append("<per_month>");
        // Each month entry is formatted as %d-%02d from its first item and the getValue of its
        // second, so items 5 and 9 give 5-09.
        serializeGraph(sb, graphSet, graphSet.months(), m -> String.format("%d-%02d", m.getValue0(), m.getValue1().getValue()), graphSet::getCount);
        sb.append("</per_month>");

        sb.append("</graph_set>");
        return sb.toString();
    }

    /**
     * Lets weekdays and months share one loop: for each x it writes the x element's value from
     * xVal, then one y per type of graphSet with the count yVal(x, type). The types are read again
     * from graphSet for every x.
     */
    private static <T, X> void serializeGraph(StringBuilder sb, ZTLGraphSet<T> graphSet, Iterable<X> xs, Function<X, String> xVal, BiFunction<X, T, Integer> yVal) {
        for (X x : xs) {
            sb.append("<x");
            ZTLSerializer.addAttribute(sb, "value", xVal.apply(x));
            sb.append(">");

            for (T t : graphSet.getTypes()) {
                sb.append("<y");
                ZTLSerializer.addAttribute(sb, "key", String.valueOf(t));
                ZTLSerializer.addAttribute(sb, "value", String.valueOf(yVal.apply(x, t)));
                sb.append(" />");
            }

            sb.append("</x>");
        }
    }

    @Override
    public Object visit(ZTLCapabilities capabilities) {
        final StringBuilder sb = new StringBuilder("<capabilities>");
        if (capabilities.getHotels()) {
            sb.append("<hotels/>");
        }
        sb.append("</capabilities>");
        return sb.toString();
    }

    /**
     * Fails with IllegalStateException when no date-only format was supplied; rule and user visits
     * reach it.
     */
    DateFormat getDateStringFormat() {
        if (dateStringFormat == null) {
            throw new IllegalStateException("Il valore di dateStringFormat non puo' essere nullo.");
        }
        return dateStringFormat;
    }

    /**
     * The same check for the date-time format, which most dated elements use.
     */
    DateFormat getDateTimeStringFormat() {
        if (dateTimeStringFormat == null) {
            throw new IllegalStateException("Il valore di dateTimeStringFormat non puo' essere nullo.");
        }
        return dateTimeStringFormat;
    }

}
