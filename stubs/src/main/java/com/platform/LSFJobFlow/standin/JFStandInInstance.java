// Stand-in for the flow server: one flow instance. It holds the items of its definition (jobs, manual jobs,
// job arrays, subflows, flow arrays) with their states, starts each waiting item whose events are satisfied
// (the plain run rule), and writes the instance document that the library reads. No job runs on a
// cluster: an item changes state only when a call or the run rule changes it.
package com.platform.LSFJobFlow.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class JFStandInInstance {

    // states of flows and items, numbered as the flow states (JFFlowInstance.FLOW_*)
    static final int WAITING = 0;
    static final int RUNNING = 1;
    static final int DONE = 2;
    static final int EXIT = 3;
    static final int KILLED = 4;
    /** The state a suspended instance shows. */
    static final int SUSPENDED = 5;

    // the job states (JFJobInstance.JOB_*) of WAITING, RUNNING, DONE, EXIT, KILLED
    private static final int[] JOB_STATES = { 3, 5, 7, 9, 8 };

    // kinds of items
    static final int JOB = 0;
    static final int MANUAL = 1;
    static final int LINK = 2;
    static final int ARRAY = 3;
    static final int SUBFLOW = 4;
    static final int FLOWARRAY = 5;
    static final int DYNAMIC = 6;

    // "Done(u1:f:J1)", "Exit(u1:f:J1,==,1 2)", "NumDone(u1:f:S)>=2": condition, arguments, what follows
    private static final Pattern ITEM_EVENT = Pattern.compile("\\s*(\\w+)\\s*\\(([^()]*)\\)\\s*(.*)", Pattern.DOTALL);
    private static final Pattern COMPARISON = Pattern.compile("\\s*(==|!=|>=|<=|>|<)\\s*(.*)", Pattern.DOTALL);
    private static final Pattern VARIABLE = Pattern.compile("#\\{(\\w+)\\}");

    /** One event of an item's definition, and when it happened. */
    static class Event {
        final Element m_def;
        final boolean m_proxy;
        // the condition (Done, End, Exit, NumDone, ElementDone, ...) on the item m_target names, with the
        // comparison it makes; null when the event names no item
        String m_condition;
        String m_target;
        String m_op;
        String m_values;
        long m_time = 0;
        boolean m_manual = false;

        Event(Element def) {
            m_def = def;
            m_proxy = "Yes".equals(def.getAttribute("IsProxy"));
            String type = def.getAttribute("GeneratorType");
            String text = text();
            if (type.equals("variable")) {
                // "u1:f:VE,<expression>": holds once the variable evaluation job is done
                m_condition = "Done";
                m_target = text.indexOf(',') < 0 ? text : text.substring(0, text.indexOf(','));
            } else if (!type.endsWith("_except")) {
                Matcher m = ITEM_EVENT.matcher(text);
                if (m.matches()) {
                    String[] args = m.group(2).split(",", 3);
                    m_condition = m.group(1);
                    m_target = args[0].trim();
                    Matcher c = COMPARISON.matcher(m.group(3));
                    if (args.length == 3) {
                        m_op = args[1].trim();
                        m_values = args[2].trim();
                    } else if (c.matches()) {
                        m_op = c.group(1);
                        m_values = c.group(2).trim();
                    }
                }
            }
        }

        String type() {
            return m_def.getAttribute("GeneratorType");
        }

        String text() {
            return m_def.getTextContent().trim();
        }
    }

    /** The events of the Events child of an ActivityDef or JobFlowDef (not those of its handlers). */
    static List<Event> events(Element parent) {
        List<Event> events = new ArrayList<Event>();
        for (Element def : JFStandInServer.children(JFStandInServer.child(parent, "Events"), "Event")) {
            events.add(new Event(def));
        }
        return events;
    }

    /** What a flow and an item have alike: a state, an exit code, when it started and when it finished. */
    static class Run {
        int m_state = WAITING;
        int m_exitCode = 0;
        long m_start = 0;
        long m_finish = 0;

        /** Starts to run now. */
        void begin() {
            m_state = RUNNING;
            m_exitCode = 0;
            m_start = now();
            m_finish = 0;
        }

        /** Runs again, keeping its start time. */
        void again() {
            m_state = RUNNING;
            m_exitCode = 0;
            m_finish = 0;
        }

        /** Finishes now in that state. */
        void end(int state, int exitCode) {
            m_state = state;
            m_exitCode = exitCode;
            m_finish = now();
        }
    }

    /** A flow of the instance: the main flow, a subflow or an element of a flow array. */
    class Flow extends Run {
        final String m_defName;
        final String m_name;
        final Item m_holder;
        final List<Item> m_items = new ArrayList<Item>();

        Flow(String defName, String name, Item holder) {
            m_defName = defName;
            m_name = name;
            m_holder = holder;
            for (Element activity : JFStandInServer.children(m_flowDefs.get(defName), "ActivityDef")) {
                m_items.add(new Item(this, activity));
            }
        }

        Item item(String defName) {
            for (Item it : m_items) {
                if (it.m_defName.equals(defName)) {
                    return it;
                }
            }
            return null;
        }
    }

    /** An item of a flow, as its ActivityDef defines it. */
    class Item extends Run {
        final Flow m_flow;
        final Element m_activity;
        final String m_defName;
        final String m_name;
        final Element m_jobDef;
        final int m_kind;
        final List<Event> m_events = new ArrayList<Event>();
        final boolean m_or;
        long m_jobId = 0;
        boolean m_hold;
        boolean m_startingPoint = false;
        boolean m_inAllElements = false;
        String m_description = null;
        // a job array's elements: index -> state
        final TreeMap<Integer, Integer> m_elements = new TreeMap<Integer, Integer>();
        // a subflow's flow, once it started
        Flow m_sub = null;
        // a flow array's elements, once it started
        final List<Flow> m_flows = new ArrayList<Flow>();

        Item(Flow flow, Element activity) {
            m_flow = flow;
            m_activity = activity;
            m_defName = activity.getAttribute("ImplementRefer");
            m_name = flow.m_name + ":" + m_defName.substring(m_defName.lastIndexOf(':') + 1);
            m_jobDef = m_jobDefs.get(m_defName);
            String type = activity.getAttribute("ImplementType");
            String exec = m_jobDef == null ? "" : m_jobDef.getAttribute("ExecutionType");
            if (type.equals("SubFlow")) {
                m_kind = activity.hasAttribute("FirstElement") ? FLOWARRAY : SUBFLOW;
            } else if (type.equals("DynamicSubFlow")) {
                m_kind = DYNAMIC;
            } else if (activity.hasAttribute("IndexList")) {
                m_kind = ARRAY;
            } else {
                m_kind = exec.equals("manual") ? MANUAL : exec.equals("link") ? LINK : JOB;
            }
            Element events = JFStandInServer.child(activity, "Events");
            m_or = events != null && "Or".equals(events.getAttribute("CombinationType"));
            m_events.addAll(events(activity));
            m_hold = yes(activity.getAttribute("OnHold")) || yes(jobAttribute("OnHold"));
        }

        /** The value of a job attribute of the JobDef (<Name Value="..."/>), or null. */
        String jobAttribute(String name) {
            Element e = JFStandInServer.child(m_jobDef, name);
            return e == null ? null : e.getAttribute("Value");
        }

        boolean isJob() {
            return m_kind == JOB || m_kind == MANUAL || m_kind == DYNAMIC;
        }

        /** The user the job runs as (its UserName), else the instance's owner. */
        String owner() {
            String user = jobAttribute("UserName");
            return user == null || user.length() == 0 ? m_owner : user;
        }

        /** The instance that holds the item. */
        JFStandInInstance instance() {
            return JFStandInInstance.this;
        }
    }

    final long m_id;
    final String m_flowName;
    final String m_owner;
    final String m_triggerUser;
    Flow m_main;
    boolean m_suspended = false;
    /** The variables that the trigger, or the last rerun with variables, gave. */
    private Map<String, String> m_inputVariables = new TreeMap<String, String>();

    private final JFStandInInstances m_instances;
    private final Element m_root;
    private final Map<String, Element> m_flowDefs = new LinkedHashMap<String, Element>();
    private final Map<String, Element> m_jobDefs = new LinkedHashMap<String, Element>();

    /**
     * Creates the instance of a definition and starts it.
     *
     * @param definition the definition (JobFlowReq root, names "owner:flow:..."), kept by the instance
     */
    JFStandInInstance(JFStandInInstances instances, long id, String flowName, Document definition, String user,
            String variableList) {
        m_instances = instances;
        m_id = id;
        m_flowName = flowName;
        m_triggerUser = user;
        m_root = definition.getDocumentElement();
        m_owner = JFStandInFlows.owner(m_root);
        for (Element e : JFStandInServer.children(m_root, "JobFlowDef")) {
            m_flowDefs.put(e.getAttribute("Name"), e);
        }
        for (Element e : JFStandInServer.children(m_root, "JobDef")) {
            m_jobDefs.put(e.getAttribute("Name"), e);
        }
        setVariables(variableList);
        m_main = new Flow(flowName, id + ":" + flowName, null);
        m_main.begin();
        settle();
    }

    /**
     * Keeps the variables of a list "NAME=value;NAME=value", which become the input variables when there are
     * any; entries with no name or no '=' are left out.
     */
    void setVariables(String variableList) {
        Map<String, String> input = new TreeMap<String, String>();
        for (String[] entry : JFStandInVariables.entries(variableList)) {
            if (entry[0].length() > 0 && entry[1] != null) {
                input.put(entry[0], entry[1]);
            }
        }
        m_instances.m_variables.scope(JFStandInVariables.key(m_id, "")).putAll(input);
        if (!input.isEmpty()) {
            m_inputVariables = input;
        }
    }

    /**
     * The instance's variables, sorted by name, which its jobs see: set at trigger and rerun and by the admin
     * service.
     */
    Map<String, String> variables() {
        return m_instances.m_variables.get(JFStandInVariables.key(m_id, ""));
    }

    /** The state of the instance as the library shows it (FLOW_*). */
    int state() {
        return m_suspended && !finished(m_main.m_state) ? SUSPENDED : m_main.m_state;
    }

    boolean isActive() {
        return !finished(m_main.m_state);
    }

    static boolean finished(int state) {
        return state == DONE || state == EXIT || state == KILLED;
    }

    static int jobState(int state) {
        return JOB_STATES[state];
    }

    // ---- the run rule

    /** Starts every item whose events are satisfied and finishes the flows that nothing keeps running. */
    void settle() {
        if (m_suspended) {
            return;
        }
        while (settle(m_main)) {
            // once more: a change may satisfy other events
        }
    }

    private boolean settle(Flow f) {
        if (f.m_state != RUNNING) {
            return false;
        }
        boolean changed = false;
        for (Item it : f.m_items) {
            if (it.m_state != RUNNING) {
                continue;
            }
            if (it.m_kind == SUBFLOW) {
                changed |= settle(it.m_sub);
                if (finished(it.m_sub.m_state)) {
                    it.end(it.m_sub.m_state, it.m_sub.m_exitCode);
                    changed = true;
                }
            } else if (it.m_kind == FLOWARRAY) {
                for (Flow e : it.m_flows) {
                    changed |= settle(e);
                }
                changed |= settleFlowArray(it);
            } else if (it.m_kind == ARRAY && !it.m_elements.containsValue(RUNNING)) {
                int exitCode = it.m_elements.containsValue(EXIT) || it.m_elements.containsValue(KILLED) ? 1 : 0;
                it.end(exitCode == 0 ? DONE : EXIT, exitCode);
                changed = true;
            }
        }
        for (Item it : f.m_items) {
            if (it.m_state == WAITING && !it.m_hold && satisfied(it)) {
                start(it);
                changed = true;
            }
        }
        if (!keepsRunning(f)) {
            Item exited = null;
            for (Item it : f.m_items) {
                if (exited == null && it.m_kind != LINK && (it.m_state == EXIT || it.m_state == KILLED)) {
                    exited = it;
                }
            }
            f.end(exited == null ? DONE : EXIT, exited == null ? 0 : Math.max(exited.m_exitCode, 1));
            changed = true;
        }
        return changed;
    }

    /** Starts the next element of a sequential flow array; finishes the array once every element finished. */
    private boolean settleFlowArray(Item it) {
        boolean running = false;
        boolean failed = false;
        Flow next = null;
        for (Flow e : it.m_flows) {
            running |= e.m_state == RUNNING;
            failed |= e.m_state == EXIT || e.m_state == KILLED;
            if (next == null && e.m_state == WAITING) {
                next = e;
            }
        }
        if (!running && next != null) {
            next.begin();
            return true;
        }
        if (!running) {
            it.end(failed ? EXIT : DONE, failed ? 1 : 0);
            return true;
        }
        return false;
    }

    /**
     * Whether a flow still has something to do: a running item, or a waiting item that is held or waits
     * on an event that names no item of the flow (a proxy, file or time event), which may still happen.
     */
    private boolean keepsRunning(Flow f) {
        for (Item it : f.m_items) {
            if (it.m_state == RUNNING) {
                return true;
            }
            if (it.m_state == WAITING && it.m_kind != LINK) {
                if (it.m_hold) {
                    return true;
                }
                for (Event e : it.m_events) {
                    if (e.m_time == 0 && target(f, e) == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean satisfied(Item it) {
        if (it.m_events.isEmpty()) {
            return true;
        }
        boolean any = false;
        boolean all = true;
        for (Event e : it.m_events) {
            if (e.m_time == 0) {
                Item target = target(it.m_flow, e);
                if (target != null && holds(target, e)) {
                    e.m_time = now();
                }
            }
            any |= e.m_time != 0;
            all &= e.m_time != 0;
        }
        return it.m_or ? any : all;
    }

    /** The item of the flow that a (non-proxy) event names, or null. */
    private static Item target(Flow f, Event e) {
        return e.m_proxy || e.m_target == null ? null : f.item(e.m_target);
    }

    private static boolean holds(Item target, Event e) {
        String c = e.m_condition;
        if (c.startsWith("Num")) {
            return compare(count(target, c.substring(3)), e.m_op, e.m_values);
        }
        if (c.startsWith("Element")) {
            return count(target, c.substring(7)) > 0;
        }
        return is(target.m_state, c) && (!c.equals("Exit") || compare(target.m_exitCode, e.m_op, e.m_values));
    }

    private static boolean is(int state, String condition) {
        switch (condition) {
        case "Done":
            return state == DONE;
        case "End":
            return finished(state);
        case "Start":
        case "New":
            return state != WAITING;
        case "Fail":
        case "Exit":
            return state == EXIT || state == KILLED;
        default:
            return false;
        }
    }

    /** How many parts of an item (array elements, a subflow's items; else the item itself) meet a condition. */
    private static int count(Item it, String condition) {
        List<Integer> states = new ArrayList<Integer>();
        if (it.m_kind == ARRAY) {
            states.addAll(it.m_elements.values());
        } else if (it.m_kind == FLOWARRAY) {
            for (Flow e : it.m_flows) {
                states.add(e.m_state);
            }
        } else if (it.m_kind == SUBFLOW && it.m_sub != null) {
            for (Item sub : it.m_sub.m_items) {
                if (sub.m_kind != LINK) {
                    states.add(sub.m_state);
                }
            }
        } else {
            states.add(it.m_state);
        }
        int n = 0;
        for (int state : states) {
            n += is(state, condition) ? 1 : 0;
        }
        return n;
    }

    private static boolean compare(long value, String op, String values) {
        if (op == null) {
            return true;
        }
        try {
            String[] all = values.trim().split("\\s+");
            boolean equal = false;
            for (String v : all) {
                equal |= Long.parseLong(v) == value;
            }
            long first = Long.parseLong(all[0]);
            switch (op) {
            case "==":
                return equal;
            case "!=":
                return !equal;
            case ">":
                return value > first;
            case ">=":
                return value >= first;
            case "<":
                return value < first;
            case "<=":
                return value <= first;
            default:
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Starts an item: a job runs, a link holds at once, an array's elements run, a flow's items start. */
    void start(Item it) {
        it.begin();
        it.m_jobId = 0;
        it.m_description = null;
        switch (it.m_kind) {
        case LINK:
            it.end(DONE, 0);
            break;
        case MANUAL:
            break;
        case ARRAY:
            it.m_jobId = m_instances.nextJobId();
            it.m_elements.clear();
            for (int index : indexes(it.m_activity.getAttribute("IndexList"))) {
                it.m_elements.put(index, RUNNING);
            }
            break;
        case SUBFLOW:
            it.m_sub = new Flow(it.m_defName, it.m_name, it);
            it.m_sub.begin();
            break;
        case FLOWARRAY:
            it.m_flows.clear();
            int first = number(it.m_activity.getAttribute("FirstElement"));
            int last = number(it.m_activity.getAttribute("LastElement"));
            for (int i = first; first > 0 && i <= last; i++) {
                Flow e = new Flow(it.m_defName, it.m_name + "(" + i + ")", it);
                it.m_flows.add(e);
                if (!yes(it.m_activity.getAttribute("Exclusive")) || it.m_flows.size() == 1) {
                    e.begin();
                }
            }
            break;
        default:
            it.m_jobId = m_instances.nextJobId();
        }
    }

    /** Puts a finished item back to waiting, as before it started. */
    private void reset(Item it) {
        it.m_state = WAITING;
        it.m_exitCode = 0;
        it.m_start = 0;
        it.m_finish = 0;
        it.m_jobId = 0;
        it.m_description = null;
        it.m_elements.clear();
        it.m_sub = null;
        it.m_flows.clear();
        for (Event e : it.m_events) {
            if (!e.m_manual) {
                e.m_time = 0;
            }
        }
    }

    /**
     * Makes the flows that hold an item, and the items that hold those flows, run again when they
     * finished, so that a change of the item counts (a job marked done in an exited flow).
     */
    void reopen(Item it) {
        for (Flow f = it.m_flow; f != null; f = f.m_holder == null ? null : f.m_holder.m_flow) {
            if (finished(f.m_state)) {
                f.again();
            }
            if (f.m_holder != null && finished(f.m_holder.m_state)) {
                f.m_holder.again();
            }
        }
    }

    // ---- instance control

    void kill() {
        kill(m_main);
        m_suspended = false;
    }

    private void kill(Flow f) {
        for (Item it : f.m_items) {
            if (it.m_state == RUNNING) {
                kill(it);
            }
        }
        f.end(KILLED, 0);
    }

    /** Kills a running item: its running job, array elements or flows. */
    void kill(Item it) {
        for (Map.Entry<Integer, Integer> element : it.m_elements.entrySet()) {
            if (element.getValue() == RUNNING) {
                element.setValue(KILLED);
            }
        }
        if (it.m_sub != null && it.m_sub.m_state == RUNNING) {
            kill(it.m_sub);
        }
        for (Flow e : it.m_flows) {
            if (e.m_state == RUNNING) {
                kill(e);
            }
        }
        it.end(KILLED, 0);
    }

    /** Runs the whole flow again from its start, with the variables of the list added. */
    void rerun(String variableList) {
        setVariables(variableList);
        m_suspended = false;
        m_main = new Flow(m_flowName, m_main.m_name, null);
        m_main.begin();
        settle();
    }

    /**
     * Runs the flow again from its starting points: they start, the items depending on them wait
     * again, the rest keep their states.
     *
     * @return false (nothing changed) when the flow has no starting point
     */
    boolean rerunFromStartingPoints(String variableList) {
        if (!restart(m_main)) {
            return false;
        }
        setVariables(variableList);
        m_suspended = false;
        settle();
        return true;
    }

    private boolean restart(Flow f) {
        List<Item> points = new ArrayList<Item>();
        Set<String> again = new HashSet<String>();
        for (Item it : f.m_items) {
            boolean inside = false;
            if (it.m_sub != null && restart(it.m_sub)) {
                inside = true;
            }
            for (Flow e : it.m_flows) {
                inside |= restart(e);
            }
            if (inside) {
                it.again();
                again.add(it.m_defName);
            } else if (it.m_startingPoint) {
                points.add(it);
                again.add(it.m_defName);
            }
        }
        if (again.isEmpty()) {
            return false;
        }
        // the items that depend on a restarted item, directly or through others, wait again
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Item it : f.m_items) {
                if (!again.contains(it.m_defName) && dependsOn(it, again)) {
                    reset(it);
                    again.add(it.m_defName);
                    grew = true;
                }
            }
        }
        for (Item it : points) {
            it.m_startingPoint = false;
            it.m_inAllElements = false;
            start(it);
        }
        f.begin();
        return true;
    }

    private static boolean dependsOn(Item it, Set<String> names) {
        for (Event e : it.m_events) {
            if (!e.m_proxy && names.contains(e.m_target)) {
                return true;
            }
        }
        return false;
    }

    // ---- lookups

    /** Every item of the instance, in every flow, depth first. */
    List<Item> items() {
        List<Item> all = new ArrayList<Item>();
        collect(m_main, all);
        return all;
    }

    private static void collect(Flow f, List<Item> all) {
        for (Item it : f.m_items) {
            all.add(it);
            if (it.m_sub != null) {
                collect(it.m_sub, all);
            }
            for (Flow e : it.m_flows) {
                collect(e, all);
            }
        }
    }

    /** The item of that instance name ("7:u1:f:J1", "7:u1:f:S:SJ", "7:u1:f:FA(2):FJ"), or null. */
    Item item(String name) {
        for (Item it : items()) {
            if (it.m_name.equals(name)) {
                return it;
            }
        }
        return null;
    }

    /** The element of a flow array item ("7:u1:f:FA") of that index, or null. */
    Flow element(String arrayName, int index) {
        Item it = item(arrayName);
        if (it != null) {
            for (Flow e : it.m_flows) {
                if (e.m_name.equals(arrayName + "(" + index + ")")) {
                    return e;
                }
            }
        }
        return null;
    }

    // ---- indexes and values

    /** The indexes of an index list "1-10:2,15,#{N}" (variables from the instance). */
    private List<Integer> indexes(String indexList) {
        List<Integer> all = new ArrayList<Integer>();
        for (String part : resolve(indexList).split(",")) {
            String[] range = part.split(":")[0].split("-");
            int step = part.indexOf(':') < 0 ? 1 : number(part.substring(part.indexOf(':') + 1));
            int first = number(range[0]);
            int last = range.length > 1 ? number(range[1]) : first;
            for (int i = first; first > 0 && step > 0 && i <= last; i += step) {
                all.add(i);
            }
        }
        return all;
    }

    /** A number, after the instance's variables "#{N}" are put in; 0 when it is none. */
    private int number(String text) {
        try {
            return Integer.parseInt(resolve(text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String resolve(String text) {
        Matcher m = VARIABLE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(variables().getOrDefault(m.group(1), "")));
        }
        m.appendTail(out);
        return out.toString();
    }

    // ---- the documents the library reads

    /**
     * The answer of JF_GetInstanceInfo (f the main flow) or JF_GetFlowArrayInstanceInfo (f an element of a
     * flow array): its definition and the flow, under root (flowInstance).
     */
    void write(JFStandInCall call, Element root, Flow f) {
        root.appendChild(definition(call.document(), f.m_defName));
        writeFlow(call, root, f, new ArrayList<Event>());
    }

    /**
     * A definition as the SAX reader needs it: flowDefinition/JobFlowReq with the flow's JobFlowDef first,
     * then those of its subflows and flow arrays (a parent before its children), then the JobDefs; the
     * ActivityDefs named, the event texts as CDATA.
     */
    private Element definition(Document doc, String flowName) {
        Element holder = doc.createElement("flowDefinition");
        Element req = (Element) holder.appendChild(doc.createElement("JobFlowReq"));
        if (flowName.equals(m_flowName)) {
            for (int i = 0; i < m_root.getAttributes().getLength(); i++) {
                Node a = m_root.getAttributes().item(i);
                req.setAttribute(a.getNodeName(), a.getNodeValue());
            }
        }
        req.setAttribute("DTDVersion", "3.0");
        req.setAttribute("MainEntry", flowName);
        req.setAttribute("Description", req.getAttribute("Description"));
        List<String> flows = new ArrayList<String>();
        flows(flowName, flows);
        for (String name : flows) {
            req.appendChild(copy(doc, m_flowDefs.get(name)));
        }
        for (Element jobDef : m_jobDefs.values()) {
            String name = jobDef.getAttribute("Name");
            if (flows.contains(name.substring(0, Math.max(name.lastIndexOf(':'), 0)))) {
                req.appendChild(copy(doc, jobDef));
            }
        }
        return holder;
    }

    private void flows(String flowName, List<String> flows) {
        if (m_flowDefs.containsKey(flowName) && !flows.contains(flowName)) {
            flows.add(flowName);
            for (Element activity : JFStandInServer.children(m_flowDefs.get(flowName), "ActivityDef")) {
                if (activity.getAttribute("ImplementType").equals("SubFlow")) {
                    flows(activity.getAttribute("ImplementRefer"), flows);
                }
            }
        }
    }

    private static Element copy(Document doc, Element original) {
        Element e = (Element) doc.importNode(original, true);
        fix(doc, e);
        return e;
    }

    /** Adapts a copied definition element for the SAX reader (the stored definitions hold no white space). */
    private static void fix(Document doc, Element e) {
        if (e.getNodeName().equals("Event")) {
            String text = e.getTextContent().trim();
            while (e.getFirstChild() != null) {
                e.removeChild(e.getFirstChild());
            }
            e.appendChild(doc.createCDATASection(text));
            return;
        }
        if (e.getNodeName().equals("ActivityDef") && e.getAttribute("Name").length() == 0) {
            e.setAttribute("Name", e.getAttribute("ImplementRefer"));
        }
        if (e.getNodeName().equals("submissionTime") && JFStandInServer.child(e, "dateTime") == null) {
            String text = e.getTextContent();
            e.setTextContent(null);
            e.appendChild(doc.createElement("dateTime")).setTextContent(text);
        }
        for (Element child : JFStandInServer.children(e, null)) {
            fix(doc, child);
        }
    }

    /** The fields of a flow instance, in the order the readers need; the instance's own for the main flow. */
    private void writeFlow(JFStandInCall call, Element parent, Flow f, List<Event> events) {
        boolean top = f == m_main;
        call.add(parent, "id", Long.toString(m_id));
        call.add(parent, "name", f.m_name);
        call.add(parent, "owner", m_owner);
        if (top) {
            call.add(parent, "triggerUser", m_triggerUser);
        }
        writeState(call, parent, top ? state() : f.m_state, f);
        Element arrays = call.document().createElement("jobArrayInstances");
        Element jobs = call.document().createElement("jobInstances");
        Element subflows = call.document().createElement("subFlowInstances");
        Element flowArrays = call.document().createElement("flowArrayInstances");
        for (Item it : f.m_items) {
            if (it.m_kind == ARRAY) {
                Element item = call.add(arrays, "item", null);
                writeJob(call, call.add(item, "jobInstance", null), it);
                Element states = call.add(item, "states", null);
                for (Map.Entry<Integer, Integer> element : it.m_elements.entrySet()) {
                    Element state = call.add(states, "item", null);
                    call.add(state, "id", element.getKey().toString());
                    call.add(state, "state", Integer.toString(jobState(element.getValue())));
                }
                Element ids = call.add(item, "jobIds", null);
                if (it.m_jobId != 0) {
                    call.add(ids, "item", Long.toString(it.m_jobId));
                }
                call.add(item, "indexList", it.m_activity.getAttribute("IndexList"));
            } else if (it.m_kind == SUBFLOW) {
                Element item = call.add(subflows, "item", null);
                Flow sub = it.m_sub != null ? it.m_sub : new Flow(it.m_defName, it.m_name, it);
                item.appendChild(definition(call.document(), it.m_defName));
                writeFlow(call, item, sub, it.m_events);
            } else if (it.m_kind == FLOWARRAY) {
                writeFlowArray(call, call.add(flowArrays, "item", null), it);
            } else if (it.m_kind != DYNAMIC) {
                writeJob(call, call.add(jobs, "item", null), it);
            }
        }
        for (Element list : new Element[] { arrays, jobs, subflows, flowArrays }) {
            if (list.hasChildNodes()) {
                parent.appendChild(list);
            }
        }
        Map<String, String> vars = top ? variables() : new TreeMap<String, String>();
        writeVariables(call, call.add(parent, "variables", null), vars);
        call.add(parent, "localVars", null);
        writeVariables(call, call.add(parent, "inputVars", null), top ? m_inputVariables : vars);
        writeEvents(call, call.add(parent, "events", null), events);
    }

    private void writeJob(JFStandInCall call, Element item, Item it) {
        call.add(item, "id", Long.toString(it.m_jobId));
        call.add(item, "name", it.m_name);
        call.add(item, "jobDefinitionName", it.m_defName);
        call.add(item, "state", Integer.toString(jobState(it.m_state)));
        call.add(item, "statusCode", Integer.toString(it.m_exitCode));
        call.add(item, "owner", it.owner());
        time(call, item, "startTime", it.m_start);
        time(call, item, "finishTime", it.m_finish);
        if (it.m_description != null) {
            call.add(item, "completionDescription", it.m_description);
        }
        if (it.m_startingPoint) {
            call.add(item, "isStartingPoint", "true");
            call.add(item, "isInAllElements", Boolean.toString(it.m_inAllElements));
        }
        call.add(item, "isOnHold", Boolean.toString(it.m_hold));
        writeEvents(call, call.add(item, "events", null), it.m_events);
    }

    private void writeFlowArray(JFStandInCall call, Element item, Item it) {
        call.add(item, "name", it.m_name);
        call.add(item, "owner", m_owner);
        writeState(call, item, it.m_state, it);
        call.add(item, "firstElement", resolve(it.m_activity.getAttribute("FirstElement")));
        call.add(item, "lastElement", resolve(it.m_activity.getAttribute("LastElement")));
        Element elements = call.add(item, "elements", null);
        for (Flow e : it.m_flows) {
            Element element = call.add(elements, "element", null);
            call.add(element, "index", e.m_name.substring(e.m_name.lastIndexOf('(') + 1, e.m_name.length() - 1));
            writeState(call, element, e.m_state, e);
        }
        writeEvents(call, call.add(item, "events", null), it.m_events);
    }

    /** The events that happened (those that did not are added by the reader from the definition). */
    private void writeEvents(JFStandInCall call, Element list, List<Event> events) {
        for (Event e : events) {
            if (e.m_time != 0) {
                Element item = call.add(list, "item", null);
                Element def = (Element) item.appendChild(call.document().importNode(e.m_def, false));
                def.appendChild(call.document().createCDATASection(e.text()));
                time(call, item, "time", e.m_time);
                if (e.m_manual) {
                    call.add(item, "CompletedManually", "Yes");
                }
            }
        }
    }

    /** state (as given), statusCode, startTime and finishTime of a flow or a flow array. */
    private void writeState(JFStandInCall call, Element parent, int state, Run r) {
        call.add(parent, "state", Integer.toString(state));
        call.add(parent, "statusCode", Integer.toString(r.m_exitCode));
        time(call, parent, "startTime", r.m_start);
        time(call, parent, "finishTime", r.m_finish);
    }

    /** The variables, in their order, one item each (varName, varValue). */
    static void writeVariables(JFStandInCall call, Element list, Map<String, String> vars) {
        for (Map.Entry<String, String> var : vars.entrySet()) {
            Element item = call.add(list, "item", null);
            item.setAttribute("varName", var.getKey());
            item.setAttribute("varValue", var.getValue());
        }
    }

    private void time(JFStandInCall call, Element parent, String name, long time) {
        if (time != 0) {
            call.add(call.add(parent, name, null), "dateTime", JFStandInServer.timeText(time, m_instances.zone()));
        }
    }

    // ---- small helpers

    static long now() {
        return System.currentTimeMillis();
    }

    private static boolean yes(String value) {
        return "Yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }
}
