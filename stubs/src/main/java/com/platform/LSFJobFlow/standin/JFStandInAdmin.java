// Stand-in for the flow server: the admin services (JFDaemonReconfig, JFAccessService, JFLSFCfg,
// JFOtherBatchCfgService, JFAlarmManager, JFServerInfoService), answered from the settings and from state in memory.
package com.platform.LSFJobFlow.standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

public class JFStandInAdmin {

    // the library's codes (JFAdminManager)
    static final int PERMISSION_DENIED = 7;
    static final int INVALID_HOST_NAME = 33;
    static final int INVALID_QUEUE_NAME = 34;
    static final int INVALID_APP_PROFILE_NAME = 47;
    static final int INVALID_SERVICE_CLASS_NAME = 49;
    static final int INVALID_MAX_USER_PRIORITY = 52;
    static final int JFERROR_FLOW_NOTFOUND = 8004;
    static final int JFERROR_INST_FINISHED = 8009;

    // the flag answers of the JF_Is... feature switches
    private static final int FLAG_ON = 1;
    private static final int FLAG_OFF = 0;

    // host attributes as the library reads them, with the value used when no setting gives one
    private static final String[][] HOST_ATTRIBUTES = {
        { "HostType", "" }, { "HostModel", "" }, { "Server", "true" }, { "Status", "ok" }, { "Cpus", "1" },
        { "Resources", "" } };

    private final JFStandInServer m_server;
    private final JFStandInInstances m_instances;
    private final JFStandInVariables m_variables;
    private final String m_localHost;
    private final Properties m_debug = new Properties();

    public JFStandInAdmin(JFStandInServer server, JFStandInInstances instances) throws IOException {
        m_server = server;
        m_instances = instances;
        m_variables = instances.m_variables;
        m_localHost = localHostName();
        m_variables.load(snapshotFile());

        // the settings are read at each call, so a reconfiguration has nothing to redo
        server.register("JFDaemonReconfig", "JF_AdminReconfig", adminOnly(call -> { }));
        server.register("JFDaemonReconfig", "JF_AlarmReconfig", adminOnly(call -> { }));
        server.register("JFDaemonReconfig", "JF_Debug_Reconfig", adminOnly(this::debugReconfig));
        server.register("JFDaemonReconfig", "JF_Shutdown", adminOnly(this::shutdown));
        server.register("JFDaemonReconfig", "JF_Snapshot", adminOnly(call -> m_variables.save(snapshotFile())));
        server.register("JFDaemonReconfig", "JF_GetVariableValues", this::getVariables);
        server.register("JFDaemonReconfig", "JF_SetVariableValues", call -> changeVariables(call, true));
        server.register("JFDaemonReconfig", "JF_RemoveVariableValues", call -> changeVariables(call, false));

        server.register("JFAccessService", "JF_GetMaxUserPriority", this::maxUserPriority);
        server.register("JFAccessService", "JF_IsJFAdmin",
                call -> call.fail(server.isAdmin(call.user()) ? 0 : PERMISSION_DENIED));
        server.register("JFAccessService", "JF_IsRootJFAdmin",
                call -> call.fail(named("rootAdmins", call.user()) ? 0 : PERMISSION_DENIED));
        server.register("JFAccessService", "JF_GetJFAdmins", call -> call.addList("admins", server.list("admins")));
        server.register("JFAccessService", "JF_GetJFControlAdmins",
                call -> call.addList("controladmins", server.list("controlAdmins")));
        server.register("JFAccessService", "JF_Null", call -> { });
        server.register("JFAccessService", "JF_GetLSFUserDomain", this::userDomain);
        server.register("JFAccessService", "JF_GetUserGroupsFor", this::userGroups);
        server.register("JFAccessService", "JF_GetDefaultFlowWorkingDir", call -> call.add("defaultworkdir",
                server.setting("defaultFlowWorkingDir", "").replace("${user}", String.valueOf(call.user()))));
        registerFlag("JF_IsChangeFlowOwner", "changeFlowOwner");
        registerFlag("JF_IsLimitFlowChartView", "limitFlowChartView");
        registerFlag("JF_IsLimitUserView", "limitUserView");
        registerFlag("JF_IsEnableGroupAdmin", "enableGroupAdmin");
        registerFlag("JF_IsLimitGroupFlowOwner", "limitGroupFlowOwner");
        registerFlag("JF_IsLocalJobEnabled", "localJobEnabled");

        server.register("JFLSFCfg", "JF_GetHosts", this::hosts);
        server.register("JFLSFCfg", "JF_GetHostInfo", this::hostInfo);
        server.register("JFLSFCfg", "JF_GetQueues", call -> call.addList("queues", server.list("queues")));
        server.register("JFLSFCfg", "JF_GetQueueInfo",
                call -> info(call, "queues", "queue.", "queueName", "queueInfo", INVALID_QUEUE_NAME));
        server.register("JFLSFCfg", "JF_GetAppProfiles", call -> call.addList("profiles", server.list("appProfiles")));
        server.register("JFLSFCfg", "JF_GetAppProfileInfo",
                call -> info(call, "appProfiles", "appProfile.", "profileName", "profileInfo", INVALID_APP_PROFILE_NAME));
        server.register("JFLSFCfg", "JF_GetServiceClasses",
                call -> call.addList("services", server.list("serviceClasses")));
        server.register("JFLSFCfg", "JF_GetServiceClassInfo", call -> info(call, "serviceClasses", "serviceClass.",
                "serviceName", "serviceInfo", INVALID_SERVICE_CLASS_NAME));

        server.register("JFOtherBatchCfgService", "JF_GetAllOtherBatchCfg", call -> described(call, "otherbatch_cfg",
                "otherBatch", "otherBatch.", "BatchName", "SubmitCmd", "KillCmd", "StatusCmd", "Description"));
        server.register("JFAlarmManager", "GetAlarms", call -> described(call, "Alarms", "alarms", "alarm.", "Name",
                "Type", "Description", "Recipients", "Command"));

        server.register("JFServerInfoService", "JF_GetServerInfo", this::serverInfo);
        server.register("JFServerInfoService", "JF_GetJID", this::jid);
        server.register("JFServerInfoService", "JF_GetServerTime",
                call -> call.add("time", JFStandInServer.timeText(System.currentTimeMillis(), server.zone())));
        server.register("JFServerInfoService", "JF_GetServerTimeZone",
                call -> call.add("timezone", server.zone().getId()));
    }

    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }

    private File snapshotFile() {
        return m_server.file("snapshotFile", "snapshot.properties");
    }

    /** True when the list setting names the user. */
    private boolean named(String listName, String user) {
        return user != null && m_server.list(listName).contains(user);
    }

    private void registerFlag(String method, String setting) {
        m_server.register("JFAccessService", method,
                call -> call.fail(Boolean.parseBoolean(m_server.setting(setting, "false")) ? FLAG_ON : FLAG_OFF));
    }

    /** The method, answered for flow admins only (others get PERMISSION_DENIED). */
    private JFStandInMethod adminOnly(JFStandInMethod method) {
        return call -> {
            if (m_server.isAdmin(call.user())) {
                method.call(call);
            } else {
                call.fail(PERMISSION_DENIED);
            }
        };
    }

    /** Keeps the debug settings sent, one in-param per setting. */
    private void debugReconfig(JFStandInCall call) {
        for (Element param : call.params()) {
            m_debug.setProperty(param.getNodeName(), param.getTextContent());
        }
        System.out.println("flow server stand-in: debug settings " + m_debug);
    }

    /** Answers, then stops listening, as the server ends. */
    private void shutdown(JFStandInCall call) {
        Thread stop = new Thread(() -> {
            try {
                // let the answer go out first
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // stop now
            }
            m_server.stop();
            System.out.println("flow server stand-in: shut down by " + call.user());
        }, "standin-shutdown");
        stop.setDaemon(true);
        stop.start();
    }

    private void maxUserPriority(JFStandInCall call) {
        String value = m_server.setting("maxUserPriority", "");
        try {
            int priority = Integer.parseInt(value);
            if (priority > 0) {
                call.add("maxUserPriority", Integer.toString(priority));
                return;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        call.fail(INVALID_MAX_USER_PRIORITY);
    }

    private void userDomain(JFStandInCall call) {
        call.add("LSF_USER_DOMAIN", m_server.setting("userDomain", ""));
        call.add("SERVER_TYPE", m_server.setting("serverType", ""));
    }

    /** The groups whose admins the setting userGroup.NAME.admins names the caller among. */
    private void userGroups(JFStandInCall call) {
        Element groups = call.add("usergroups", null);
        for (String group : m_server.list("userGroups")) {
            if (named("userGroup." + group + ".admins", call.user())) {
                Element item = call.add(groups, "item", null);
                call.add(item, "groupName", group);
                for (String member : m_server.list("userGroup." + group + ".members")) {
                    call.add(item, "member", member);
                }
            }
        }
    }

    /** The configured hosts and this machine. */
    private List<String> hostNames() {
        List<String> names = new ArrayList<String>(m_server.list("hosts"));
        for (String name : names) {
            if (name.equalsIgnoreCase(m_localHost)) {
                return names;
            }
        }
        names.add(m_localHost);
        return names;
    }

    private void addHost(JFStandInCall call, Element parent, String name) {
        Element host = call.add(parent, "item", null);
        host.setAttribute("HostName", name);
        for (String[] attribute : HOST_ATTRIBUTES) {
            String def = attribute[1];
            if (attribute[0].equals("Cpus") && name.equals(m_localHost)) {
                def = Integer.toString(Runtime.getRuntime().availableProcessors());
            }
            def = m_server.setting("host.default." + attribute[0], def);
            host.setAttribute(attribute[0], m_server.setting("host." + name + "." + attribute[0], def));
        }
    }

    private void hosts(JFStandInCall call) {
        Element hosts = call.add("hosts", null);
        for (String name : hostNames()) {
            addHost(call, hosts, name);
        }
    }

    private void hostInfo(JFStandInCall call) {
        String wanted = call.param("hostName", "");
        for (String name : hostNames()) {
            if (name.equalsIgnoreCase(wanted)) {
                addHost(call, call.add("host", null), name);
                return;
            }
        }
        call.fail(INVALID_HOST_NAME);
    }

    /** The info text (setting prefix + name) of a queue, profile or service class that the list names. */
    private void info(JFStandInCall call, String list, String prefix, String param, String out, int invalid) {
        String name = call.param(param, "");
        if (!m_server.list(list).contains(name)) {
            call.fail(invalid);
            return;
        }
        call.add(out, m_server.setting(prefix + name, ""));
    }

    /**
     * The things a list setting names (alarms, other batch systems), one item each under the out-param:
     * the name, and each attribute from the setting prefix + NAME.ATTRIBUTE.
     */
    private void described(JFStandInCall call, String out, String list, String prefix, String nameAttribute,
            String... attributes) {
        Element all = call.add(out, null);
        for (String name : m_server.list(list)) {
            Element item = call.add(all, "item", null);
            item.setAttribute(nameAttribute, name);
            for (String attribute : attributes) {
                item.setAttribute(attribute, m_server.setting(prefix + name + "." + attribute, ""));
            }
        }
    }

    private void serverInfo(JFStandInCall call) {
        Element info = call.add(call.add("hosts", null), "item", null);
        info.setAttribute("HostName", m_localHost);
    }

    /** The caller's identity as its request names it; the Kerberos principal of the ticket cache sent, if any. */
    private void jid(JFStandInCall call) {
        call.add("userName", call.user());
        if (call.header("JS-UID") != null) {
            call.add("uid", call.header("JS-UID"));
        }
        if (call.header("JS-GID") != null) {
            call.add("gid", call.header("JS-GID"));
        }
        call.add("domain", call.header("JS-Domain") == null ? "" : call.header("JS-Domain"));
        call.add("krbPrincipal", principal(call.param("KRBTGT")));
    }

    /**
     * The default principal of a Kerberos credential cache file (Base64), "name@REALM"; "" when there is
     * none or it cannot be read.
     */
    private static String principal(String cache) {
        if (cache == null || cache.length() == 0) {
            return "";
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(cache)));
            // formats 2 to 4: [header,] name type, component count, realm, components
            int version = in.readUnsignedShort();
            if (version < 0x0502 || version > 0x0504) {
                return "";
            }
            if (version == 0x0504) {
                in.skipBytes(in.readUnsignedShort());
            }
            in.readInt();
            int count = in.readInt();
            String realm = counted(in);
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < count; i++) {
                name.append(i == 0 ? "" : "/").append(counted(in));
            }
            return name + "@" + realm;
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }

    private static String counted(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return new String(data, "UTF-8");
    }

    private void getVariables(JFStandInCall call) {
        Element vars = call.add("variables", null);
        for (Map.Entry<String, String> var : m_variables.get(JFStandInVariables.keyOfName(call.param("scope")))
                .entrySet()) {
            call.add(vars, var.getKey(), var.getValue());
        }
    }

    /**
     * Sets or removes the variables of varlist: those of an instance (id), of an item of it (id, scope),
     * or the globals (no id), which only a flow admin may change. The instance must exist, and to set
     * variables it must still be active.
     */
    private void changeVariables(JFStandInCall call, boolean set) {
        long id = call.paramLong("id", -1);
        String key = id < 0 ? JFStandInVariables.GLOBAL : JFStandInVariables.key(id, call.param("scope", ""));
        String varList = call.param("varlist", "");
        JFStandInInstance fi = m_instances.instance(id);
        if (key.equals(JFStandInVariables.GLOBAL) && !m_server.isAdmin(call.user())) {
            call.fail(PERMISSION_DENIED);
        } else if (id >= 0 && fi == null) {
            call.fail(JFERROR_FLOW_NOTFOUND);
        } else if (set && fi != null && !fi.isActive()) {
            call.fail(JFERROR_INST_FINISHED);
        } else {
            call.fail(set ? m_variables.set(key, varList) : m_variables.remove(key, varList));
        }
    }
}
