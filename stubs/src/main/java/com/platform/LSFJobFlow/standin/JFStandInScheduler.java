// Stand-in for the flow server: the JFScheduler service (flow definitions: submit, read, versions,
// control, trigger, proxies).
//
// It answers from the stored definitions of JFStandInFlows. The licence check stays in force: this
// stand-in holds no licence, so every submit is refused with SCHED_ERR_NOT_SAS_FLOW. Proxies are the
// events marked IsProxy="Yes" in the default versions of the stored flows; a completed dependency is
// kept in memory and no longer listed as a dependant. The running instances' proxy waits come from
// JFStandInInstances.
package com.platform.LSFJobFlow.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JFStandInScheduler {

    // the codes that the library's JFFlowDefinitionManager maps to its messages
    private static final int SCHED_ERR_FLOW_NOT_FOUND = 1;
    private static final int SCHED_ERR_NOT_SAS_FLOW = 10;
    private static final int SCHED_ERR_FAIL_TO_LOCATE_TARGET_FLOW = 13;
    private static final int SCHED_ERR_FLOW_IS_NOT_DYNAMIC_FLOW = 16;
    private static final int SCHED_ERR_FLOW_VERSION_NOT_FOUND = 21;
    private static final int SCHED_ERR_PROXY_EXISTS = 4002;
    private static final int COMP_DEP_WORK_ITEM_NOT_FOUND = 2034;
    private static final int COMP_DEP_EVENT_ALREADY_OCCURRED = 2035;
    private static final int COMP_DEP_EVENT_NOT_FOUND = 2036;
    private static final int COMP_DEP_FLOW_ONHOLD = 2037;
    private static final int IMGR_ERR_FILTER_SYNTAX = 8001;
    private static final int IMGR_ERR_NOT_FOUND = 8004;

    private static final String SERVICE = "JFScheduler";

    /** A proxy event of a stored flow and the item that waits on it. */
    private static class Proxy {
        final JFStandInFlows.Flow m_flow;
        final String m_item;
        final Element m_event;
        final String m_source;

        Proxy(JFStandInFlows.Flow flow, String item, Element event) {
            m_flow = flow;
            m_item = item;
            m_event = event;
            m_source = namedItem(event.getTextContent());
        }

        String key() {
            return m_flow.m_name + "\n" + m_item + "\n" + m_event.getAttribute("GeneratorType") + "\n"
                    + m_event.getTextContent().trim();
        }
    }

    private final JFStandInFlows m_flows;
    private final JFStandInInstances m_instances;
    /** The proxy dependencies completed by JF_SchedCompleteDependency (Proxy.key()). */
    private final Set<String> m_completed = new HashSet<String>();

    public JFStandInScheduler(JFStandInServer server, JFStandInFlows flows, JFStandInInstances instances) {
        m_flows = flows;
        m_instances = instances;
        for (String method : new String[] { "JF_SubmitFlow", "JF_SubmitDuplicateFlow", "JF_SubmitAndUpdateFlow",
                "JF_SubmitAndRunFlow" }) {
            server.register(SERVICE, method, this::submit);
        }
        server.register(SERVICE, "JF_GetPseudoFlowDef", this::pseudoFlows);
        server.register(SERVICE, "JF_QueryFlow", this::queryFlow);
        server.register(SERVICE, "JF_QueryFlowByVersion", this::queryFlow);
        server.register(SERVICE, "JF_GetFlowVersionHistory", this::versionHistory);
        server.register(SERVICE, "JF_SetDefaultVersionForFlow", this::setDefaultVersion);
        server.register(SERVICE, "JF_SetUpdateTypeForItem", this::setUpdateType);
        server.register(SERVICE, "JF_RemoveFlow", this::remove);
        server.register(SERVICE, "JF_HoldFlow", call -> setState(call, true, null));
        server.register(SERVICE, "JF_ReleaseFlow", call -> setState(call, false, null));
        server.register(SERVICE, "JF_PublishFlow", call -> setState(call, null, true));
        server.register(SERVICE, "JF_UnpublishFlow", call -> setState(call, null, false));
        server.register(SERVICE, "JF_TriggerFlow", this::trigger);
        server.register(SERVICE, "JF_GetProxyLocations", this::proxyLocations);
        server.register(SERVICE, "JF_GetProxyDependants", this::proxyDependants);
        server.register(SERVICE, "JF_SchedCompleteDependency", this::completeDependency);
    }

    /** Sets the error code and adds an errormessages item that says it. */
    private static void error(JFStandInCall call, int code, String message) {
        call.fail(code);
        Element item = call.add(call.add("errormessages", null), "item", null);
        item.setAttribute("Code", Integer.toString(code));
        item.setAttribute("Message", message);
    }

    /** The stored flow named by the flowName param; null after answering SCHED_ERR_FLOW_NOT_FOUND. */
    private JFStandInFlows.Flow find(JFStandInCall call) {
        String name = call.param("flowName", "");
        JFStandInFlows.Flow flow = m_flows.flow(name);
        if (flow == null) {
            error(call, SCHED_ERR_FLOW_NOT_FOUND, "No flow definition named " + name + " is stored.");
        }
        return flow;
    }

    /** The version asked for ("" = default); null after answering SCHED_ERR_FLOW_VERSION_NOT_FOUND. */
    private static JFStandInFlows.Version version(JFStandInCall call, JFStandInFlows.Flow flow, String version) {
        JFStandInFlows.Version v = flow.version(version);
        if (v == null) {
            error(call, SCHED_ERR_FLOW_VERSION_NOT_FOUND, "Flow " + flow.m_name + " has no version " + version + ".");
        }
        return v;
    }

    /** Every submit: the definition is read to name it, and refused since no licence is held. */
    private void submit(JFStandInCall call) {
        String flow;
        try {
            flow = "flow " + JFStandInFlows.parseDefinition(call.param("xmlFlowDef", "")).getDocumentElement()
                    .getAttribute("MainEntry");
        } catch (Exception e) {
            flow = "a definition that cannot be read";
        }
        error(call, SCHED_ERR_NOT_SAS_FLOW, call.method() + " refused for " + flow
                + ": the server holds no licence to schedule flows.");
    }

    /** JF_GetPseudoFlowDef: the stored flows, those of one owner when the filter is "user=name". */
    private void pseudoFlows(JFStandInCall call) {
        String filter = call.param("filter");
        String user = null;
        if (filter != null) {
            if (!filter.startsWith("user=")) {
                call.fail(IMGR_ERR_FILTER_SYNTAX);
                return;
            }
            user = filter.substring("user=".length());
        }
        Element list = call.add("pseudoFlowDef", null);
        for (JFStandInFlows.Flow flow : m_flows.all()) {
            if (user != null && !user.equals(flow.m_owner)) {
                continue;
            }
            Element item = call.add(list, "item", null);
            call.add(item, "name", flow.m_name);
            call.add(item, "owner", flow.m_owner);
            call.add(item, "version", flow.m_defaultVersion);
            call.add(item, "onHold", Boolean.toString(flow.m_onHold));
            call.add(item, "published", Boolean.toString(flow.m_published));
            call.add(item, "submissionTime", flow.version(null).m_time);
        }
        if (!list.hasChildNodes()) {
            call.fail(IMGR_ERR_NOT_FOUND);
        }
    }

    /** JF_QueryFlow and JF_QueryFlowByVersion (flowVersion): the stored definition in <flow>. */
    private void queryFlow(JFStandInCall call) throws Exception {
        JFStandInFlows.Flow flow = find(call);
        if (flow == null || version(call, flow, call.param("flowVersion", "")) == null) {
            return;
        }
        call.importInto(call.add("flow", null),
                m_flows.definition(flow.m_name, call.param("flowVersion", "")).getDocumentElement());
    }

    private void versionHistory(JFStandInCall call) {
        JFStandInFlows.Flow flow = find(call);
        if (flow == null) {
            return;
        }
        Element list = call.add("flowVersionHistory", null);
        for (JFStandInFlows.Version v : flow.m_versions) {
            Element item = call.add(list, "item", null);
            call.add(item, "version", v.m_version);
            call.add(item, "submissionUser", v.m_user);
            call.add(item, "submissionTime", v.m_time);
            call.add(item, "comments", v.m_comments);
        }
    }

    private void setDefaultVersion(JFStandInCall call) {
        JFStandInFlows.Flow flow = find(call);
        JFStandInFlows.Version v = flow == null ? null : version(call, flow, call.param("newVersion", ""));
        if (v != null) {
            flow.m_defaultVersion = v.m_version;
        }
    }

    /**
     * JF_SetUpdateTypeForItem: sets the UpdateType of a dynamic flow item (its full name) in the
     * default version of the stored flow that holds it.
     */
    private void setUpdateType(JFStandInCall call) {
        String item = call.param("itemName", "");
        JFStandInFlows.Flow holder = null;
        for (JFStandInFlows.Flow flow : m_flows.all()) {
            if (item.startsWith(flow.m_name + ":")) {
                holder = flow;
            }
        }
        if (holder == null) {
            error(call, SCHED_ERR_FLOW_NOT_FOUND, "No stored flow holds " + item + ".");
            return;
        }
        Element root = holder.version(null).m_root;
        Element dynamic = null;
        boolean other = false;
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && item.equals(((Element) n).getAttribute("Name"))) {
                if (n.getNodeName().equals("JobDynamicFlowDef")) {
                    dynamic = (Element) n;
                } else {
                    other = true;
                }
            }
        }
        if (dynamic == null) {
            if (other) {
                error(call, SCHED_ERR_FLOW_IS_NOT_DYNAMIC_FLOW, item + " is not a dynamic flow.");
            } else {
                error(call, COMP_DEP_WORK_ITEM_NOT_FOUND, "Flow " + holder.m_name + " has no item " + item + ".");
            }
            return;
        }
        String target = call.param("targetFlowDefName", "");
        Element current = child(dynamic, "TargetFlowDefName");
        if (target.length() > 0 && (current == null || !target.equals(current.getAttribute("Value")))) {
            error(call, SCHED_ERR_FAIL_TO_LOCATE_TARGET_FLOW, item + " does not run flow " + target + ".");
            return;
        }
        Element type = child(dynamic, "UpdateType");
        if (type == null) {
            type = (Element) dynamic.appendChild(dynamic.getOwnerDocument().createElement("UpdateType"));
        }
        type.setAttribute("Value", call.param("newUpdateType", ""));
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    /** JF_RemoveFlow: refused while other stored flows wait on its items, unless forced. */
    private void remove(JFStandInCall call) {
        JFStandInFlows.Flow flow = find(call);
        if (flow == null) {
            return;
        }
        if (!call.paramBoolean("force")) {
            for (Proxy proxy : proxies()) {
                if (proxy.m_flow != flow && proxy.m_source.startsWith(flow.m_name + ":")) {
                    error(call, SCHED_ERR_PROXY_EXISTS, proxy.m_item + " of flow " + proxy.m_flow.m_name
                            + " waits on " + proxy.m_source + ".");
                    return;
                }
            }
        }
        m_flows.remove(flow.m_name);
    }

    /** Hold/release (onHold) and publish/unpublish (published); null leaves that state. */
    private void setState(JFStandInCall call, Boolean onHold, Boolean published) {
        JFStandInFlows.Flow flow = find(call);
        if (flow == null) {
            return;
        }
        if (onHold != null) {
            flow.m_onHold = onHold.booleanValue();
        }
        if (published != null) {
            flow.m_published = published.booleanValue();
        }
    }

    /** JF_TriggerFlow: starts an instance of the version asked for (or the default) of a flow not on hold. */
    private void trigger(JFStandInCall call) throws Exception {
        JFStandInFlows.Flow flow = find(call);
        JFStandInFlows.Version v = flow == null ? null : version(call, flow, call.param("version", ""));
        if (v == null) {
            return;
        }
        if (flow.m_onHold) {
            error(call, COMP_DEP_FLOW_ONHOLD, "Flow " + flow.m_name + " is on hold; release it to trigger it.");
            return;
        }
        long id = m_instances.trigger(flow.m_name, v.m_version, m_flows.definition(flow.m_name, v.m_version),
                call.user(), call.param("variableList", ""));
        call.add("instanceId", Long.toString(id));
    }

    /**
     * The proxy events (IsProxy="Yes") of the default versions of the stored flows: those an item
     * waits on (an item waiting through a link job is the item that waits on the link) and the
     * trigger events of a flow (the item is the flow).
     */
    private List<Proxy> proxies() {
        List<Proxy> proxies = new ArrayList<Proxy>();
        for (JFStandInFlows.Flow flow : m_flows.all()) {
            Element root = flow.version(null).m_root;
            Map<String, String> linkWaiters = new LinkedHashMap<String, String>();
            for (Element activity : elements(root, "ActivityDef")) {
                for (Element event : events(activity)) {
                    if ("link".equals(event.getAttribute("GeneratorType"))) {
                        linkWaiters.put(namedItem(event.getTextContent()), activity.getAttribute("ImplementRefer"));
                    }
                }
            }
            for (Element flowDef : elements(root, "JobFlowDef")) {
                for (Element event : events(flowDef)) {
                    if ("Yes".equals(event.getAttribute("IsProxy"))) {
                        proxies.add(new Proxy(flow, flowDef.getAttribute("Name"), event));
                    }
                }
            }
            for (Element activity : elements(root, "ActivityDef")) {
                String item = activity.getAttribute("ImplementRefer");
                for (int i = 0; i < 100 && linkWaiters.containsKey(item); i++) {
                    item = linkWaiters.get(item);
                }
                for (Element event : events(activity)) {
                    if ("Yes".equals(event.getAttribute("IsProxy"))) {
                        proxies.add(new Proxy(flow, item, event));
                    }
                }
            }
        }
        return proxies;
    }

    private static List<Element> elements(Element root, String name) {
        List<Element> all = new ArrayList<Element>();
        NodeList found = root.getElementsByTagName(name);
        for (int i = 0; i < found.getLength(); i++) {
            all.add((Element) found.item(i));
        }
        return all;
    }

    /** The events of the Events child of an ActivityDef or JobFlowDef (not those of its handlers). */
    private static List<Element> events(Element parent) {
        List<Element> events = new ArrayList<Element>();
        Element list = child(parent, "Events");
        for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals("Event")) {
                events.add((Element) n);
            }
        }
        return events;
    }

    /** The item an event definition names: "Done(u2:F:J)" and "Exit(u2:F:J,==,1)" give u2:F:J, "u2:F:VE,expr" u2:F:VE. */
    private static String namedItem(String definition) {
        String text = definition.trim();
        int open = text.indexOf('(');
        if (open >= 0) {
            int close = text.indexOf(')', open);
            text = text.substring(open + 1, close < 0 ? text.length() : close);
        }
        int comma = text.indexOf(',');
        return (comma < 0 ? text : text.substring(0, comma)).trim();
    }

    /** JF_GetProxyLocations: for each proxy event, the item it names and the stored flow that holds it. */
    private void proxyLocations(JFStandInCall call) {
        Set<String> seen = new LinkedHashSet<String>();
        Element list = call.add("proxyLocations", null);
        for (Proxy proxy : proxies()) {
            if (seen.add(proxy.m_source + "\n" + proxy.m_flow.m_name)) {
                Element item = call.add(list, "item", null);
                call.add(item, "proxyName", proxy.m_source);
                call.add(item, "proxyLocation", proxy.m_flow.m_name);
            }
        }
    }

    /**
     * JF_GetProxyDependants: the items waiting on a proxy event that names proxySource (or an item
     * inside it): those of the stored definitions whose dependency is not completed (instance 0),
     * then those of the running instances (JFStandInInstances.proxyWaits).
     */
    private void proxyDependants(JFStandInCall call) {
        String source = call.param("proxySource", "");
        Element list = call.add("proxyDependants", null);
        for (Proxy proxy : proxies()) {
            if (names(proxy.m_source, source) && !m_completed.contains(proxy.key())) {
                addDependant(call, list, 0, proxy.m_item, proxy.m_event);
            }
        }
        for (JFStandInInstances.ProxyWait wait : m_instances.proxyWaits()) {
            if (names(namedItem(wait.m_event.getTextContent()), source)) {
                addDependant(call, list, wait.m_instanceId, wait.m_itemName, wait.m_event);
            }
        }
    }

    /** True when the named item is the source or an item inside it. */
    private static boolean names(String namedItem, String source) {
        return namedItem.equals(source) || namedItem.startsWith(source + ":");
    }

    private static void addDependant(JFStandInCall call, Element list, long instanceId, String itemName, Element stored) {
        Element item = call.add(list, "item", null);
        call.add(item, "instanceId", Long.toString(instanceId));
        call.add(item, "itemName", itemName);
        Element event = call.add(item, "event", stored.getTextContent().trim());
        for (String attribute : new String[] { "GeneratorType", "Name", "IsProxy", "TimeDuration" }) {
            if (stored.hasAttribute(attribute)) {
                event.setAttribute(attribute, stored.getAttribute(attribute));
            }
        }
    }

    /** JF_SchedCompleteDependency: flowName = the waiting item's full name, dependency = its proxy event. */
    private void completeDependency(JFStandInCall call) {
        String item = call.param("flowName", "");
        Element dependency = call.paramElement("dependency");
        String generator = dependency == null ? "" : dependency.getAttribute("GeneratorType");
        String definition = dependency == null ? "" : dependency.getTextContent().trim();
        boolean known = false;
        for (Proxy proxy : proxies()) {
            if (!proxy.m_item.equals(item)) {
                continue;
            }
            known = true;
            if (generator.equals(proxy.m_event.getAttribute("GeneratorType"))
                    && definition.equals(proxy.m_event.getTextContent().trim())) {
                if (proxy.m_flow.m_onHold) {
                    error(call, COMP_DEP_FLOW_ONHOLD, "Flow " + proxy.m_flow.m_name + " is on hold.");
                } else if (!m_completed.add(proxy.key())) {
                    error(call, COMP_DEP_EVENT_ALREADY_OCCURRED, item + " already had " + definition + " completed.");
                }
                return;
            }
        }
        if (known) {
            error(call, COMP_DEP_EVENT_NOT_FOUND, item + " waits on no proxy event " + definition + ".");
        } else {
            error(call, COMP_DEP_WORK_ITEM_NOT_FOUND, "No stored flow has an item " + item + " waiting on a proxy event.");
        }
    }
}
