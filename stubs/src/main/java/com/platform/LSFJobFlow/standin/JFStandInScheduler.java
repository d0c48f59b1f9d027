// Stand-in for the flow server: the JFScheduler service (flow definitions: submit, read, versions,
// control, trigger, proxies).
//
// It answers from the stored definitions of JFStandInFlows. The licence check stays in force: this
// stand-in holds no licence, so every submit is refused with SCHED_ERR_NO_LICENCE. Proxies are the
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
import java.util.function.Consumer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.platform.LSFJobFlow.standin.JFStandInInstance.Event;

public class JFStandInScheduler {

    // the codes that the library's JFFlowDefinitionManager maps to its messages (10: no licence for the flow)
    private static final int SCHED_ERR_FLOW_NOT_FOUND = 1;
    private static final int SCHED_ERR_NO_LICENCE = 10;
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

    /** A proxy event of a stored flow (its m_target: the item it names) and the item that waits on it. */
    private static class Proxy {
        final JFStandInFlows.Flow m_flow;
        final String m_item;
        final Event m_event;

        Proxy(JFStandInFlows.Flow flow, String item, Event event) {
            m_flow = flow;
            m_item = item;
            m_event = event;
        }

        String key() {
            return m_flow.m_name + "\n" + m_item + "\n" + m_event.type() + "\n" + m_event.text();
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
        server.register(SERVICE, "JF_HoldFlow", call -> setState(call, flow -> flow.m_onHold = true));
        server.register(SERVICE, "JF_ReleaseFlow", call -> setState(call, flow -> flow.m_onHold = false));
        server.register(SERVICE, "JF_PublishFlow", call -> setState(call, flow -> flow.m_published = true));
        server.register(SERVICE, "JF_UnpublishFlow", call -> setState(call, flow -> flow.m_published = false));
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

    /**
     * The version asked for ("" = default) of a flow that find gave; null for no flow, or after answering
     * SCHED_ERR_FLOW_VERSION_NOT_FOUND.
     */
    private static JFStandInFlows.Version version(JFStandInCall call, JFStandInFlows.Flow flow, String version) {
        if (flow == null) {
            return null;
        }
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
        error(call, SCHED_ERR_NO_LICENCE, call.method() + " refused for " + flow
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
        JFStandInFlows.Version v = version(call, flow, call.param("flowVersion", ""));
        if (v != null) {
            call.importInto(call.add("flow", null), v.definition().getDocumentElement());
        }
    }

    private void versionHistory(JFStandInCall call) {
        JFStandInFlows.Flow flow = find(call);
        if (flow == null) {
            return;
        }
        Element list = call.add("flowVersionHistory", null);
        for (JFStandInFlows.Version v : flow.m_versions) {
            v.writeRecord(call.add(list, "item", null));
        }
    }

    private void setDefaultVersion(JFStandInCall call) {
        JFStandInFlows.Flow flow = find(call);
        JFStandInFlows.Version v = version(call, flow, call.param("newVersion", ""));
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
        Element dynamic = null;
        boolean other = false;
        for (Element e : JFStandInServer.children(holder.version(null).m_root, null)) {
            if (item.equals(e.getAttribute("Name"))) {
                if (e.getNodeName().equals("JobDynamicFlowDef")) {
                    dynamic = e;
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
        Element current = JFStandInServer.child(dynamic, "TargetFlowDefName");
        if (target.length() > 0 && (current == null || !target.equals(current.getAttribute("Value")))) {
            error(call, SCHED_ERR_FAIL_TO_LOCATE_TARGET_FLOW, item + " does not run flow " + target + ".");
            return;
        }
        Element type = JFStandInServer.child(dynamic, "UpdateType");
        if (type == null) {
            type = (Element) dynamic.appendChild(dynamic.getOwnerDocument().createElement("UpdateType"));
        }
        type.setAttribute("Value", call.param("newUpdateType", ""));
    }

    /** JF_RemoveFlow: refused while other stored flows wait on its items, unless forced. */
    private void remove(JFStandInCall call) {
        JFStandInFlows.Flow flow = find(call);
        if (flow == null) {
            return;
        }
        if (!call.paramBoolean("force")) {
            for (Proxy proxy : proxies()) {
                if (proxy.m_flow != flow && proxy.m_event.m_target.startsWith(flow.m_name + ":")) {
                    error(call, SCHED_ERR_PROXY_EXISTS, proxy.m_item + " of flow " + proxy.m_flow.m_name
                            + " waits on " + proxy.m_event.m_target + ".");
                    return;
                }
            }
        }
        m_flows.remove(flow.m_name);
    }

    /** Hold/release and publish/unpublish: the change made to the state of the flow named. */
    private void setState(JFStandInCall call, Consumer<JFStandInFlows.Flow> change) {
        JFStandInFlows.Flow flow = find(call);
        if (flow != null) {
            change.accept(flow);
        }
    }

    /** JF_TriggerFlow: starts an instance of the version asked for (or the default) of a flow not on hold. */
    private void trigger(JFStandInCall call) throws Exception {
        JFStandInFlows.Flow flow = find(call);
        JFStandInFlows.Version v = version(call, flow, call.param("version", ""));
        if (v == null) {
            return;
        }
        if (flow.m_onHold) {
            error(call, COMP_DEP_FLOW_ONHOLD, "Flow " + flow.m_name + " is on hold; release it to trigger it.");
            return;
        }
        long id = m_instances.trigger(flow.m_name, v.definition(), call.user(), call.param("variableList", ""));
        call.add("instanceId", Long.toString(id));
    }

    /**
     * The proxy events (IsProxy="Yes", naming an item) of the default versions of the stored flows:
     * those an item waits on (an item waiting through a link job is the item that waits on the link)
     * and the trigger events of a flow (the item is the flow).
     */
    private List<Proxy> proxies() {
        List<Proxy> proxies = new ArrayList<Proxy>();
        for (JFStandInFlows.Flow flow : m_flows.all()) {
            Element root = flow.version(null).m_root;
            Map<String, String> linkWaiters = new LinkedHashMap<String, String>();
            for (Element activity : elements(root, "ActivityDef")) {
                for (Event event : JFStandInInstance.events(activity)) {
                    if (event.type().equals("link")) {
                        linkWaiters.put(event.m_target, activity.getAttribute("ImplementRefer"));
                    }
                }
            }
            for (Element flowDef : elements(root, "JobFlowDef")) {
                for (Event event : JFStandInInstance.events(flowDef)) {
                    if (event.m_proxy && event.m_target != null) {
                        proxies.add(new Proxy(flow, flowDef.getAttribute("Name"), event));
                    }
                }
            }
            for (Element activity : elements(root, "ActivityDef")) {
                String item = activity.getAttribute("ImplementRefer");
                for (int i = 0; i < 100 && linkWaiters.containsKey(item); i++) {
                    item = linkWaiters.get(item);
                }
                for (Event event : JFStandInInstance.events(activity)) {
                    if (event.m_proxy && event.m_target != null) {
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

    /** JF_GetProxyLocations: for each proxy event, the item it names and the stored flow that holds it. */
    private void proxyLocations(JFStandInCall call) {
        Set<String> seen = new LinkedHashSet<String>();
        Element list = call.add("proxyLocations", null);
        for (Proxy proxy : proxies()) {
            if (seen.add(proxy.m_event.m_target + "\n" + proxy.m_flow.m_name)) {
                Element item = call.add(list, "item", null);
                call.add(item, "proxyName", proxy.m_event.m_target);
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
            if (names(proxy.m_event.m_target, source) && !m_completed.contains(proxy.key())) {
                addDependant(call, list, 0, proxy.m_item, proxy.m_event.m_def);
            }
        }
        for (JFStandInInstances.ProxyWait wait : m_instances.proxyWaits()) {
            if (names(wait.m_event.m_target, source)) {
                addDependant(call, list, wait.m_instanceId, wait.m_itemName, wait.m_event.m_def);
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
            if (generator.equals(proxy.m_event.type()) && definition.equals(proxy.m_event.text())) {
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
