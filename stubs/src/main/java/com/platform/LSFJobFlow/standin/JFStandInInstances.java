// Stand-in for the flow server: the flow instances and their jobs (JFInstanceManager, JFJobService,
// JFManual services), kept in memory; no job runs on a cluster.
package com.platform.LSFJobFlow.standin;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.platform.LSFJobFlow.standin.JFStandInInstance.Event;
import com.platform.LSFJobFlow.standin.JFStandInInstance.Flow;
import com.platform.LSFJobFlow.standin.JFStandInInstance.Item;

public class JFStandInInstances {

    // the library's codes: JFFlowManager (instance manager)
    static final int IMGR_ERR_FILTER_SYNTAX = 8001;
    static final int IMGR_ERR_NOT_FOUND = 8004;
    static final int IMGR_ERR_INVALID_OPERATION = 8005;
    static final int IMGR_ERR_FLOW_STILL_ACTIVE = 2014;
    static final int IMGR_ERR_FLOW_NOT_FOUND = 2015;
    static final int COMP_DEP_WORK_ITEM_NOT_FOUND = 2034;
    static final int COMP_DEP_EVENT_ALREADY_OCCURRED = 2035;
    static final int COMP_DEP_EVENT_NOT_FOUND = 2036;
    static final int COMP_DEP_FLOW_FINISHED = 2038;
    static final int FLOW_FINISHED = 2041;
    static final int INVALID_START_POINT_TYPE = 2046;
    static final int ITEM_IS_NOT_A_START_POINT = 2047;
    static final int INVALID_STATUS_FOR_START_PONIT = 2048;
    static final int RERUN_KILLED_FLOW = 2057;
    static final int NO_START_POINT = 2059;

    // the library's codes: JFJobManager (job service)
    static final int JOB_FAIL = 103;
    static final int JOB_FLOW_NOT_ACTIVE = 104;
    static final int JOB_ON_HOLD = 107;
    static final int JOB_FLOW_NOT_FOUND = 108;
    static final int JOB_NOT_EXIT = 2016;
    static final int JOB_NOT_FOUND = 2025;
    static final int SETJOBCOMPLETE_JOBDONE = 2026;
    static final int JOB_NOT_EXEC = 2028;
    static final int JOB_ALREADY_RUNNING = 2033;
    static final int JOB_NOT_WAITING = 2100;
    static final int JOBS_NOT_WAITING = 2101;
    static final int JOB_NOT_HOLD = 2102;
    static final int JOBS_NOT_HOLD = 2103;
    static final int HOLD_INVALID_JOB_TYPE = 2104;

    // the library's codes: JFJobManager (manual jobs)
    static final int MANUAL_ERR_INSTANCE_NOT_FOUND = 1;
    static final int MANUAL_ERR_JOB_NOT_FOUND = 2;
    static final int MANUAL_ERR_INSTANCE_SUSPENDED = 5;
    static final int MANUAL_ERR_JOB_NOT_RUNNING = 6;

    /** A proxy event that an item of a running instance still waits on. */
    static final class ProxyWait {
        /** The instance id. */
        final long m_instanceId;
        /** The waiting item's full definition name, "owner:flow:item". */
        final String m_itemName;
        /** The event of the definition (IsProxy="Yes"). */
        final Event m_event;

        ProxyWait(long instanceId, String itemName, Event event) {
            m_instanceId = instanceId;
            m_itemName = itemName;
            m_event = event;
        }
    }

    private final JFStandInServer m_server;
    private final Map<Long, JFStandInInstance> m_instances = new TreeMap<Long, JFStandInInstance>();
    /** The run-time variables: the globals, and those of each instance and of its items. */
    final JFStandInVariables m_variables = new JFStandInVariables();
    private long m_lastId = 0;
    private long m_lastJobId = 0;

    public JFStandInInstances(JFStandInServer server) {
        m_server = server;
        String im = "JFInstanceManager";
        server.register(im, "JF_GetPseudoInstances", this::pseudoInstances);
        server.register(im, "JF_GetInstanceInfo", this::instanceInfo);
        server.register(im, "JF_GetFlowArrayInstanceInfo", this::flowArrayInstanceInfo);
        server.register(im, "JF_KillInstance", this::kill);
        server.register(im, "JF_SuspendInstance", call -> suspend(call, true));
        server.register(im, "JF_ResumeInstance", call -> suspend(call, false));
        server.register(im, "JF_RerunInstance", this::rerun);
        server.register(im, "JF_CompleteDependency", this::completeDependency);
        server.register(im, "JF_GetPolicyInfo", this::policy);
        server.register(im, "JF_SetJobAsRerunStartingPoint", call -> startingPoint(call, false, true));
        server.register(im, "JF_SetJobArrayAsRerunStartingPoint", call -> startingPoint(call, true, true));
        server.register(im, "JF_unSetJobAsRerunStartingPoint", call -> startingPoint(call, false, false));
        server.register(im, "JF_unSetJobArrayAsRerunStartingPoint", call -> startingPoint(call, true, false));
        String js = "JFJobService";
        server.register(js, "JF_RunJobInstance", call -> run(call, false));
        server.register(js, "JF_RunJobArrayInstance", call -> run(call, true));
        server.register(js, "JF_KillJobInstance", this::killJob);
        server.register(js, "JF_SetJobComplete", this::setJobComplete);
        server.register(js, "JF_GetJobVarsInfo", call -> varsInfo(call, false));
        server.register(js, "JF_GetJobArrayVarsInfo", call -> varsInfo(call, true));
        server.register(js, "JF_HoldJob", call -> hold(call, false, true));
        server.register(js, "JF_ReleaseJob", call -> hold(call, false, false));
        server.register(js, "JF_HoldJobArray", call -> hold(call, true, true));
        server.register(js, "JF_ReleaseJobArray", call -> hold(call, true, false));
        server.register("JFManual", "JF_GetManualJobs", this::manualJobs);
        server.register("JFManual", "JF_AckManualJob", this::ackManualJob);
    }

    /**
     * Creates an instance of a stored definition and starts it.
     *
     * @param flowName the definition's full name, "user:flow"
     * @param definition the definition of the version that runs (a copy that the instance may keep)
     * @param user the user who triggers it
     * @param variableList "NAME=value;NAME=value", or ""
     * @return the new instance's id
     */
    public long trigger(String flowName, Document definition, String user, String variableList) {
        long id = ++m_lastId;
        m_instances.put(id, new JFStandInInstance(this, id, flowName, definition, user, variableList));
        return id;
    }

    /** The proxy events that items of running instances still wait on, instance by instance. */
    List<ProxyWait> proxyWaits() {
        List<ProxyWait> waits = new ArrayList<ProxyWait>();
        for (Item it : activeItems()) {
            for (Event e : it.m_events) {
                if (it.m_state == JFStandInInstance.WAITING && e.m_proxy && e.m_time == 0) {
                    waits.add(new ProxyWait(it.instance().m_id, it.m_defName, e));
                }
            }
        }
        return waits;
    }

    /**
     * Completes a dependency of an item of an instance: the event of the item that has this generator type
     * and definition text happens, and the items it lets run start.
     *
     * @param itemName the item's instance name, "7:u1:f:J2"
     * @param generatorType the event's GeneratorType; "" matches any
     * @param definition the event's definition text; "Done(7:u1:f:J1)" is taken as "Done(u1:f:J1)"
     * @return 0, or the instance manager's code (2015 no such instance, 2038 finished, 2034 no such item,
     *         2036 no such event, 2035 already happened)
     */
    private int completeDependency(long id, String itemName, String generatorType, String definition) {
        JFStandInInstance fi = m_instances.get(id);
        if (fi == null) {
            return IMGR_ERR_FLOW_NOT_FOUND;
        }
        if (!fi.isActive()) {
            return COMP_DEP_FLOW_FINISHED;
        }
        Item it = fi.item(itemName);
        if (it == null) {
            return COMP_DEP_WORK_ITEM_NOT_FOUND;
        }
        String wanted = definition.trim().replaceAll("\\(\\s*" + id + ":", "(");
        for (Event e : it.m_events) {
            if ((generatorType.length() == 0 || generatorType.equals(e.type()))
                    && e.text().equals(wanted)) {
                if (e.m_time != 0) {
                    return COMP_DEP_EVENT_ALREADY_OCCURRED;
                }
                e.m_time = JFStandInInstance.now();
                e.m_manual = true;
                fi.settle();
                return 0;
            }
        }
        return COMP_DEP_EVENT_NOT_FOUND;
    }

    ZoneId zone() {
        return m_server.zone();
    }

    /** Every item of the active instances, instance by instance. */
    private List<Item> activeItems() {
        List<Item> all = new ArrayList<Item>();
        for (JFStandInInstance fi : m_instances.values()) {
            if (fi.isActive()) {
                all.addAll(fi.items());
            }
        }
        return all;
    }

    /** The instance of an id, or null when there is none. */
    JFStandInInstance instance(long id) {
        return m_instances.get(id);
    }

    long nextJobId() {
        return ++m_lastJobId;
    }

    /** The instance an id param names; answers code and gives null when there is none. */
    private JFStandInInstance instance(JFStandInCall call, String param, int code) {
        JFStandInInstance fi = m_instances.get(call.paramLong(param, -1));
        if (fi == null) {
            call.fail(code);
        }
        return fi;
    }

    // ---- JFInstanceManager

    /**
     * JF_GetPseudoInstances: the instances that match the filter (JFFilter.toXML text), 8004 when none; a
     * user who is not a flow admin (settings admins, rootAdmins) sees only the instances of his own flows.
     */
    private void pseudoInstances(JFStandInCall call) {
        boolean admin = m_server.isAdmin(call.user());
        String user = null;
        if (call.param("filter") != null) {
            Element filter;
            try {
                filter = JFStandInServer.parse(call.param("filter")).getDocumentElement();
            } catch (Exception e) {
                call.fail(IMGR_ERR_FILTER_SYNTAX);
                return;
            }
            Element e = JFStandInServer.child(filter, "user");
            user = e == null ? null : e.getTextContent();
        }
        Element list = call.add("pseudoInstances", null);
        for (JFStandInInstance fi : m_instances.values()) {
            if ((user == null || user.equals(fi.m_owner)) && (admin || fi.m_owner.equals(call.user()))) {
                Element item = call.add(list, "item", null);
                call.add(item, "id", Long.toString(fi.m_id));
                call.add(item, "name", fi.m_main.m_name);
                call.add(item, "owner", fi.m_owner);
                call.add(item, "state", Integer.toString(fi.state()));
                if (fi.m_main.m_start != 0) {
                    call.add(item, "startTime", JFStandInServer.timeText(fi.m_main.m_start, zone()));
                }
                if (fi.m_main.m_finish != 0) {
                    call.add(item, "finishTime", JFStandInServer.timeText(fi.m_main.m_finish, zone()));
                }
            }
        }
        if (!list.hasChildNodes()) {
            call.fail(IMGR_ERR_NOT_FOUND);
        }
    }

    /** JF_GetInstanceInfo: the definition and the instance, as the library's SAX reader reads them. */
    private void instanceInfo(JFStandInCall call) {
        JFStandInInstance fi = instance(call, "id", IMGR_ERR_FLOW_NOT_FOUND);
        if (fi != null) {
            fi.write(call, call.add("flowInstance", null), fi.m_main);
        }
    }

    /** JF_GetFlowArrayInstanceInfo: one element ("7:u1:f:FA", index) of a flow array. */
    private void flowArrayInstanceInfo(JFStandInCall call) {
        String arrayName = call.param("arrayName", "");
        JFStandInInstance fi = m_instances.get(idOf(arrayName));
        Flow element = fi == null ? null : fi.element(arrayName, (int) call.paramLong("index", -1));
        if (fi == null) {
            call.fail(IMGR_ERR_FLOW_NOT_FOUND);
        } else if (element == null) {
            call.fail(IMGR_ERR_NOT_FOUND);
        } else {
            fi.write(call, call.add("flowInstance", null), element);
        }
    }

    /** The active instance the id param names; answers 2015 or FLOW_FINISHED and gives null otherwise. */
    private JFStandInInstance activeInstance(JFStandInCall call) {
        JFStandInInstance fi = instance(call, "id", IMGR_ERR_FLOW_NOT_FOUND);
        if (fi != null && !fi.isActive()) {
            call.fail(FLOW_FINISHED);
            return null;
        }
        return fi;
    }

    private void kill(JFStandInCall call) {
        JFStandInInstance fi = activeInstance(call);
        if (fi != null) {
            fi.kill();
        }
    }

    /** JF_SuspendInstance / JF_ResumeInstance: an active instance is suspended or goes on. */
    private void suspend(JFStandInCall call, boolean suspend) {
        JFStandInInstance fi = activeInstance(call);
        if (fi == null) {
            return;
        }
        if (fi.m_suspended == suspend) {
            call.fail(IMGR_ERR_INVALID_OPERATION);
        } else {
            fi.m_suspended = suspend;
            fi.settle();
        }
    }

    /** JF_RerunInstance: a finished, not killed instance runs again (from the start, or from its starting points). */
    private void rerun(JFStandInCall call) {
        JFStandInInstance fi = instance(call, "id", IMGR_ERR_FLOW_NOT_FOUND);
        if (fi == null) {
            return;
        }
        if (fi.isActive()) {
            call.fail(IMGR_ERR_FLOW_STILL_ACTIVE);
        } else if (fi.state() == JFStandInInstance.KILLED) {
            call.fail(RERUN_KILLED_FLOW);
        } else if (call.paramBoolean("startPointsOnly")) {
            if (!fi.rerunFromStartingPoints(call.param("variableList", ""))) {
                call.fail(NO_START_POINT);
            }
        } else {
            fi.rerun(call.param("variableList", ""));
        }
    }

    /** JF_CompleteDependency: id, workItemName ("7:u1:f:J2"), dependency (the event, GeneratorType attribute). */
    private void completeDependency(JFStandInCall call) {
        Element dependency = call.paramElement("dependency");
        int code = dependency == null ? COMP_DEP_EVENT_NOT_FOUND
                : completeDependency(call.paramLong("id", -1), call.param("workItemName", ""),
                        dependency.getAttribute("GeneratorType"), dependency.getTextContent());
        call.fail(code);
    }

    /** JF_GetPolicyInfo: the settings of the instancePolicy setting ("Name=value,Name=value"), one attribute each. */
    private void policy(JFStandInCall call) {
        Element item = call.add(call.add("policy", null), "item", null);
        for (String setting : m_server.list("instancePolicy")) {
            int eq = setting.indexOf('=');
            if (eq > 0) {
                item.setAttribute(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
            }
        }
    }

    /** Sets or clears a rerun starting point: id, jobname (the item's name inside the flow, "J1", "S:SJ"). */
    private void startingPoint(JFStandInCall call, boolean array, boolean set) {
        JFStandInInstance fi = instance(call, "id", IMGR_ERR_FLOW_NOT_FOUND);
        if (fi == null) {
            return;
        }
        Item it = fi.item(fi.m_main.m_name + ":" + call.param("jobname", ""));
        if (it == null) {
            call.fail(IMGR_ERR_NOT_FOUND);
        } else if (array ? it.m_kind != JFStandInInstance.ARRAY : !it.isJob()) {
            call.fail(INVALID_START_POINT_TYPE);
        } else if (!set) {
            if (!it.m_startingPoint) {
                call.fail(ITEM_IS_NOT_A_START_POINT);
            }
            it.m_startingPoint = false;
            it.m_inAllElements = false;
        } else if (it.m_state != JFStandInInstance.DONE && it.m_state != JFStandInInstance.EXIT) {
            call.fail(INVALID_STATUS_FOR_START_PONIT);
        } else {
            it.m_startingPoint = true;
            it.m_inAllElements = call.paramBoolean("inallelements");
        }
    }

    // ---- JFJobService

    private static long idOf(String name) {
        try {
            return Long.parseLong(name.substring(0, Math.max(name.indexOf(':'), 0)));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The index of a job array element name "7:u1:f:JA[2]", or 0. */
    private static int elementIndex(String name) {
        if (name.endsWith("]") && name.indexOf('[') > 0) {
            try {
                return Integer.parseInt(name.substring(name.lastIndexOf('[') + 1, name.length() - 1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * The item a job name ("7:u1:f:J1", "7:u1:f:JA[2]") names; answers JOB_FLOW_NOT_FOUND or JOB_NOT_FOUND
     * and gives null when there is none.
     */
    private Item job(JFStandInCall call, String name) {
        JFStandInInstance fi = m_instances.get(idOf(name));
        if (fi == null) {
            call.fail(JOB_FLOW_NOT_FOUND);
            return null;
        }
        int index = elementIndex(name);
        Item it = fi.item(index == 0 ? name : name.substring(0, name.lastIndexOf('[')));
        if (it == null || (index != 0 && !it.m_elements.containsKey(index))) {
            call.fail(JOB_NOT_FOUND);
            return null;
        }
        return it;
    }

    /**
     * JF_RunJobInstance (JobName): a waiting or finished job of an active instance runs now, whatever its
     * events. JF_RunJobArrayInstance (Name): the array runs again, whole or (RunExitedElements) its
     * exited elements.
     */
    private void run(JFStandInCall call, boolean array) {
        Item it = job(call, call.param(array ? "Name" : "JobName", ""));
        if (it == null) {
            return;
        }
        JFStandInInstance fi = it.instance();
        boolean exited = array && call.paramBoolean("RunExitedElements");
        if (array ? it.m_kind != JFStandInInstance.ARRAY : !it.isJob()) {
            call.fail(JOB_FAIL);
        } else if (!fi.isActive()) {
            call.fail(JOB_FLOW_NOT_ACTIVE);
        } else if (it.m_state == JFStandInInstance.RUNNING) {
            call.fail(JOB_ALREADY_RUNNING);
        } else if (it.m_hold) {
            call.fail(JOB_ON_HOLD);
        } else if (exited && !it.m_elements.containsValue(JFStandInInstance.EXIT)
                && !it.m_elements.containsValue(JFStandInInstance.KILLED)) {
            call.fail(JOB_NOT_EXIT);
        } else {
            fi.reopen(it);
            if (exited) {
                for (Map.Entry<Integer, Integer> element : it.m_elements.entrySet()) {
                    if (element.getValue() == JFStandInInstance.EXIT || element.getValue() == JFStandInInstance.KILLED) {
                        element.setValue(JFStandInInstance.RUNNING);
                    }
                }
                it.m_state = JFStandInInstance.RUNNING;
                it.m_finish = 0;
            } else {
                fi.start(it);
            }
            fi.settle();
        }
    }

    /** JF_KillJobInstance: a running job, job array or job array element is killed. */
    private void killJob(JFStandInCall call) {
        String name = call.param("JobName", "");
        Item it = job(call, name);
        if (it == null) {
            return;
        }
        int index = elementIndex(name);
        int state = index == 0 ? it.m_state : it.m_elements.get(index);
        if (!it.isJob() && it.m_kind != JFStandInInstance.ARRAY) {
            call.fail(JOB_FAIL);
        } else if (state == JFStandInInstance.WAITING) {
            call.fail(JOB_NOT_EXEC);
        } else if (state != JFStandInInstance.RUNNING) {
            call.fail(JOB_FAIL);
        } else {
            if (index == 0) {
                it.instance().kill(it);
            } else {
                it.m_elements.put(index, JFStandInInstance.KILLED);
            }
            it.instance().settle();
        }
    }

    /**
     * JF_SetJobComplete: jobname (the item's name inside the flow, "J1", "S:SJ", "JA[2]"), flowid. A job
     * that ran (running, exited or killed) is done; the flow goes on.
     */
    private void setJobComplete(JFStandInCall call) {
        JFStandInInstance fi = m_instances.get(call.paramLong("flowid", -1));
        if (fi == null) {
            call.fail(JOB_FLOW_NOT_FOUND);
            return;
        }
        String name = fi.m_main.m_name + ":" + call.param("jobname", "");
        Item it = job(call, name);
        if (it == null) {
            return;
        }
        int index = elementIndex(name);
        int state = index == 0 ? it.m_state : it.m_elements.get(index);
        if (!it.isJob() && it.m_kind != JFStandInInstance.ARRAY) {
            call.fail(JOB_FAIL);
        } else if (fi.state() == JFStandInInstance.KILLED) {
            call.fail(JOB_FLOW_NOT_ACTIVE);
        } else if (state == JFStandInInstance.DONE) {
            call.fail(SETJOBCOMPLETE_JOBDONE);
        } else if (state == JFStandInInstance.WAITING) {
            call.fail(JOB_NOT_EXEC);
        } else {
            fi.reopen(it);
            if (index != 0) {
                it.m_elements.put(index, JFStandInInstance.DONE);
                it.m_state = JFStandInInstance.RUNNING;
            } else if (it.m_kind == JFStandInInstance.ARRAY) {
                for (Map.Entry<Integer, Integer> element : it.m_elements.entrySet()) {
                    element.setValue(JFStandInInstance.DONE);
                }
                it.m_state = JFStandInInstance.RUNNING;
            } else {
                it.end(JFStandInInstance.DONE, 0);
            }
            fi.settle();
        }
    }

    /** JF_GetJobVarsInfo / JF_GetJobArrayVarsInfo: the variables the job (array) sees. */
    private void varsInfo(JFStandInCall call, boolean array) {
        Item it = job(call, call.param("name", ""));
        if (it == null) {
            return;
        }
        if (array ? it.m_kind != JFStandInInstance.ARRAY : !it.isJob()) {
            call.fail(JOB_NOT_FOUND);
            return;
        }
        JFStandInInstance.writeVariables(call, call.add("varsInfo", null), it.instance().variables());
    }

    /** JF_HoldJob / JF_ReleaseJob / JF_HoldJobArray / JF_ReleaseJobArray: a waiting job (array) is held or released. */
    private void hold(JFStandInCall call, boolean array, boolean hold) {
        String name = call.param("JobName", "");
        Item it = job(call, name);
        if (it == null) {
            return;
        }
        JFStandInInstance fi = it.instance();
        if (array ? it.m_kind != JFStandInInstance.ARRAY : (it.m_kind != JFStandInInstance.JOB && it.m_kind != JFStandInInstance.MANUAL)) {
            call.fail(HOLD_INVALID_JOB_TYPE);
        } else if (!fi.isActive()) {
            call.fail(JOB_FLOW_NOT_ACTIVE);
        } else if (hold && it.m_state != JFStandInInstance.WAITING) {
            call.fail(array ? JOBS_NOT_WAITING : JOB_NOT_WAITING);
            if (array) {
                call.add("errormessages", "The job array " + name + " is not waiting, so it cannot be held.");
            }
        } else if (hold && it.m_hold) {
            call.fail(JOB_ON_HOLD);
        } else if (!hold && !it.m_hold) {
            call.fail(array ? JOBS_NOT_HOLD : JOB_NOT_HOLD);
            if (array) {
                call.add("errormessages", "The job array " + name + " is not on hold, so it cannot be released.");
            }
        } else {
            it.m_hold = hold;
            fi.settle();
        }
    }

    // ---- JFManual

    /** JF_GetManualJobs: the running manual jobs of active instances (of one user when userName is given). */
    private void manualJobs(JFStandInCall call) {
        String user = call.param("userName");
        Element list = call.add("manualJobs", null);
        for (Item it : activeItems()) {
            String owner = it.owner();
            if (it.m_kind == JFStandInInstance.MANUAL && it.m_state == JFStandInInstance.RUNNING
                    && (user == null || user.equals(owner))) {
                Element item = call.add(list, "item", null);
                item.setAttribute("Name", it.m_name);
                item.setAttribute("State", Integer.toString(JFStandInInstance.jobState(it.m_state)));
                item.setAttribute("Owner", owner);
                for (String attribute : Arrays.asList("Description", "NotificationMethod", "NotificationAddress",
                        "NotificationMessage", "NonZeroSuccessExitCodes")) {
                    String value = it.jobAttribute(attribute);
                    if (value != null && value.length() > 0) {
                        item.setAttribute(attribute, value);
                    }
                }
            }
        }
    }

    /**
     * JF_AckManualJob: flowid, name (the job's name after "flowid:"), description, exitcode. The running
     * manual job is done (exit code 0 or one of its NonZeroSuccessExitCodes) or exited; the flow goes on.
     */
    private void ackManualJob(JFStandInCall call) {
        JFStandInInstance fi = instance(call, "flowid", MANUAL_ERR_INSTANCE_NOT_FOUND);
        if (fi == null) {
            return;
        }
        Item it = fi.item(fi.m_id + ":" + call.param("name", ""));
        int exitCode = (int) call.paramLong("exitcode", 0);
        if (it == null || it.m_kind != JFStandInInstance.MANUAL) {
            call.fail(MANUAL_ERR_JOB_NOT_FOUND);
        } else if (fi.m_suspended && fi.isActive()) {
            call.fail(MANUAL_ERR_INSTANCE_SUSPENDED);
        } else if (it.m_state != JFStandInInstance.RUNNING) {
            call.fail(MANUAL_ERR_JOB_NOT_RUNNING);
        } else {
            String codes = it.jobAttribute("NonZeroSuccessExitCodes");
            boolean success = exitCode == 0
                    || (codes != null && Arrays.asList(codes.trim().split("[\\s,]+")).contains(Integer.toString(exitCode)));
            it.end(success ? JFStandInInstance.DONE : JFStandInInstance.EXIT, exitCode);
            it.m_description = call.param("description", "");
            fi.settle();
        }
    }
}
