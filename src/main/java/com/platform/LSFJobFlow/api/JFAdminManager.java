/*
 * Gives administrators a client front end to the remote job flow services. The constructor opens
 * one JFServiceProxy per service. Each method builds a JFMethodInvoker on one proxy, adds named
 * in-parameters, invokes, and reads the integer "return" out-parameter before it fetches any
 * result field. Most methods turn a non-zero return into a JFException whose text joins a resource
 * string with errorToString's message for that code. Several lookups have Cached variants that
 * keep their result in static fields behind a matching "Refreshed" flag, so every instance in the
 * JVM shares the result, and needRefresh clears most of those flags.
 */
package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * 
 *  Administrator interface to the jobflow. As we all know,
 *  we have admins of flow and admins of the job flow.
 *  the admins of job flow are special.
 */
public class JFAdminManager {
  /**
   * Proxy for the daemon reconfiguration service; shutdown, snapshot, debug reconfig and all the
   * variable get, set and remove calls also go through it.
   */
  private JFServiceProxy daemonAdminInvoker = null; 
  /**
   * Proxy for the access service, used for admin checks, the user domain, user groups, the working
   * directory and the boolean policy switches.
   */
  private JFServiceProxy accessInvoker = null;
  /**
   * Proxy for LSF configuration lookups: hosts, queues, application profiles and service classes.
   */
  private JFServiceProxy LSFCfgInvoker = null;
  private JFServiceProxy alarmManagerInvoker = null;
  private JFServiceProxy serverInvoker = null;
  /**
   * Proxy used only by getAllOtherBatchCfg.
   */
  private JFServiceProxy otherbatchCfgInvoker = null;

  /**
   * Static cache shared by all instances. A value field counts only once its Refreshed flag is
   * true, and clearing a flag makes the next cached getter fetch again.
   */
  private static boolean m_sHostsRefreshed = false;
  /**
   * Names of server hosts only, in the order the server returned them.
   */
  private static String[] m_sHosts= null;
  /**
   * Distinct models of those server hosts, without the auto-detect entry; their order follows
   * HashSet iteration, not host order.
   */
  private static String[] m_sHostSpecs= null;
  private static boolean m_sQueuesRefreshed = false;
  private static String[] m_sQueues= null;
  private static boolean m_sAppProfilesRefreshed = false;
  private static String[] m_sAppProfiles= null;
  private static boolean m_sServiceClassesRefreshed = false;
  private static String[] m_sServiceClasses= null;
  private static boolean m_sLSFUserDomainRefreshed = false;
  private static String m_sLSFUserDomain= null;
  private static boolean m_sUserGroupsRefreshed = false;
  /**
   * isGroupAdmin and isGroupAdminFor read this field directly after filling it through
   * getUserGroupsCached.
   */
  private static List<JFUserGroup> m_sUserGroups= null;
  private static boolean m_sIsRootAdminRefreshed = false;
  private static boolean m_sIsRootAdmin= false;
  private static boolean m_sEnableGroupAdminRefreshed = false;
  private static boolean m_sEnableGroupAdmin= false;
  private static boolean m_sLimitGroupFlowOwnerRefreshed = false;
  private static boolean m_sLimitGroupFlowOwner= false;

  /**
   * daemon components errors
   */	 
  private static final int MEM_EXCEPTION = 1;
  /**
   * The daemon codes, the LSF configuration codes and the other groups share one integer space, so
   * each value must stay unique: a duplicate would give errorToString's switch two equal case
   * labels, and it would not compile.
   */
  private static final int NULL_POINTER = 2;
  private static final int UNABLE_TO_READ_ENVIRONMENT = 5;
  private static final int UNABLE_TO_INIT_LSF = 6;
  private static final int PERMISSION_DENIED = 7;

  /**
   * alarm service errors
   */	 
  private static final int INVALID_ALARM_DEFINITION = 20001;
  private static final int ALARM_DEF_NOT_FOUND = 20002;
  private static final int NO_ALARM_DEF_SPECIFIED = 20003;
  private static final int NO_ALARMS_DIR = 20004;

  /**
   * management component errors
   */	 
  private static final int JFERROR_INST_FINISHED = 8009;
  private static final int JFERROR_FLOW_NOTFOUND = 8004;

  /**
   * LSF cfg module errors
   */   
  private static final int LSFCFG_UNABLE_TO_READ_LSF_SHARED = 8;
  private static final int LSFCFG_UNABLE_TO_FIND_LSF_CLUSTER = 9;
  private static final int LSFCFG_LSF_CONFDIR_UNDEFINED = 10;
  private static final int LSFCFG_UNABLE_TO_READ_LSF_CLUSTER_FILE = 16;
  private static final int LSFCFG_UNABLE_TO_READ_LSF_QUEUE_FILE = 17;

  /**
   * Return code for a snapshot request that arrives while another snapshot is still running.
   */
  private static final int SNAPSHOT_ALREADY_INPROGRESS = 35;

  private static final int FAILED_EXECUTE_BQUEUES = 30;  // fail to execute bqueues
  private static final int FAILED_EXECUTE_LSHOSTS = 31;     // fail to execute lshosts
  private static final int FAILED_EXECUTE_BHOSTS = 32;   // fail to execute bhosts
  private static final int FAILED_EXECUTE_BAPP = 46;   // fail to execute bapp
  private static final int FAILED_EXECUTE_BSLA = 48;   // fail to execute bsla
  private static final int INVALID_HOST_NAME = 33;       // invalid host name
  private static final int INVALID_QUEUE_NAME = 34;    // invalid queue name
  private static final int INVALID_APP_PROFILE_NAME = 47;    // invalid app profile name
  private static final int INVALID_SERVICE_CLASS_NAME = 49;  // invalid service class name

  /*
   * Variable errors
   */
   
  private static final int VAR_NOT_FOUND = 50;   // variable not found
  private static final int INVALID_VAR_DEFINITION = 51;
  
  private static final int INVALID_MAX_USER_PRIORITY = 52;
  
  
    /**
     *  Constructor for the job flow
     *
     */
    public JFAdminManager()  throws JFException {
       // Each proxy is named after the remote service it targets, so every method below can build
       // invokers without further setup.
       daemonAdminInvoker = new JFServiceProxy("JFDaemonReconfig");
       accessInvoker = new JFServiceProxy("JFAccessService");
       LSFCfgInvoker = new JFServiceProxy("JFLSFCfg");
       otherbatchCfgInvoker = new JFServiceProxy("JFOtherBatchCfgService");
       alarmManagerInvoker = new JFServiceProxy("JFAlarmManager");
       serverInvoker = new JFServiceProxy("JFServerInfoService");
    }

    /**
     * Turns a server return code into a localized message through JFResource keys. Codes not
     * listed fall to the default: 999, for example, gives the ERR_UNKNOWN text followed by ":
     * 999". Callers mostly append this text to their own resource prefix.
     */
    private String errorToString(int errNo) {
       switch (errNo) {
       case MEM_EXCEPTION: return JFResource.getString("MEM_EXCEPTION"); // memory exception 
       case NULL_POINTER: return JFResource.getString("NULL_POINTER"); // null pointer exception 
       case UNABLE_TO_READ_ENVIRONMENT: return JFResource.getString("UNABLE_TO_READ_ENVIRONMENT"); // unable to read the environment
       case UNABLE_TO_INIT_LSF: return JFResource.getString("UNABLE_TO_INIT_LSF"); // unable to initialize LSF
       case PERMISSION_DENIED: return JFResource.getString("PERMISSION_DENIED"); // permission denied
       case INVALID_ALARM_DEFINITION : return JFResource.getString("INVALID_ALARM_DEFINITION"); // invalid alarm definition
       case ALARM_DEF_NOT_FOUND: return JFResource.getString("ALARM_DEF_NOT_FOUND"); // alarm definition not found
       case NO_ALARM_DEF_SPECIFIED: return JFResource.getString("NO_ALARM_DEF_SPECIFIED"); // no alarm definition is specified in the configuration file
       case NO_ALARMS_DIR: return JFResource.getString("NO_ALARMS_DIR"); // alarms directory doesn't exist  
       case LSFCFG_UNABLE_TO_READ_LSF_SHARED: return JFResource.getString("LSFCFG_UNABLE_TO_READ_LSF_SHARED"); // unable to read LSF shared
       case LSFCFG_UNABLE_TO_FIND_LSF_CLUSTER: return JFResource.getString("LSFCFG_UNABLE_TO_FIND_LSF_CLUSTER"); // unable to find LSF cluster
       case LSFCFG_LSF_CONFDIR_UNDEFINED: return JFResource.getString("LSFCFG_LSF_CONFDIR_UNDEFINED"); // LSF configuration directory is undefined
       case LSFCFG_UNABLE_TO_READ_LSF_CLUSTER_FILE: return JFResource.getString("LSFCFG_UNABLE_TO_READ_LSF_CLUSTER_FILE"); // unable to read LSF cluster file
       case LSFCFG_UNABLE_TO_READ_LSF_QUEUE_FILE: return JFResource.getString("LSFCFG_UNABLE_TO_READ_LSF_QUEUE_FILE"); // unable to read LSF queue file
       case FAILED_EXECUTE_BQUEUES: return JFResource.getString("FAILED_EXECUTE_BQUEUES"); // fail to execute bqueues
       case FAILED_EXECUTE_BAPP: return JFResource.getString("FAILED_EXECUTE_BAPP"); // fail to execute bapp
       case FAILED_EXECUTE_BSLA: return JFResource.getString("FAILED_EXECUTE_BSLA"); // fail to execute bsla
       case FAILED_EXECUTE_LSHOSTS: return JFResource.getString("FAILED_EXECUTE_LSHOSTS"); // fail to execute lshosts
       case FAILED_EXECUTE_BHOSTS: return JFResource.getString("FAILED_EXECUTE_BHOSTS"); // fail to execute bhosts
       case INVALID_HOST_NAME: return JFResource.getString("INVALID_HOST_NAME"); // invalid host name
       case INVALID_QUEUE_NAME: return JFResource.getString("INVALID_QUEUE_NAME"); // invalid queue name
       case INVALID_APP_PROFILE_NAME: return JFResource.getString("INVALID_APP_PROFILE_NAME"); // invalid app profile name
       case INVALID_SERVICE_CLASS_NAME: return JFResource.getString("INVALID_SERVICE_CLASS_NAME"); // invalid service class name
       case SNAPSHOT_ALREADY_INPROGRESS: return JFResource.getString("SNAPSHOT_ALREADY_INPROGRESS");// Snapshot failed since a Snapshot is already in progress
       case VAR_NOT_FOUND:  return JFResource.getString("VAR_NOT_FOUND");
       case JFERROR_FLOW_NOTFOUND: return JFResource.getString("JFERROR_FLOW_NOTFOUND");
       case JFERROR_INST_FINISHED: return JFResource.getString("JFERROR_INST_FINISHED");
       case INVALID_VAR_DEFINITION:  return JFResource.getString("INVALID_VAR_DEFINITION");
       case INVALID_MAX_USER_PRIORITY:  return JFResource.getString("ADMIN_GET_MAXUSERPRIORITY");
       default: return JFResource.getString("ERR_UNKNOWN") + ": " + errNo; // unknown
      }
    }

    public static String getProductName() {
       return JFResource.getString("PRODUCT_NAME");
    }

    public static String getProductShortName() {
       return JFResource.getString("PRODUCT_SHORT_NAME");
    }

    public static String getProductCopyright() {
       return JFResource.getString("PRODUCT_COPYRIGHT");
    }

    /**
     * Fixed client version string, separate from the server versions passed to the compatibility
     * checks elsewhere.
     */
    public static String getProductVersion() {
       return "2.0";
    }

    /**
     * reconfig the admins
     */
    public void reconfigAdmin() throws JFException, java.io.IOException {
      // This is the sequence used throughout the class: invoke first, then read "return", where
      // zero is the only success value.
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_AdminReconfig"); 
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return");  // call the method, and get the return value
      if(lvret != 0) {
          throw new JFException(JFResource.getString("DAEMON_RECONFIG_FAIL") + errorToString(lvret));
      }
    }

    public int getMaxUserPriority() throws JFException, IOException  {
      // The 8.1 version check runs before the request is built, so it can stop the call before
      // anything is sent.
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "8.1"), JFResource.getString("Get_Max_User_Priority")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_GetMaxUserPriority"); 
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return");  // call the method, and get the return value
      if(lvret != 0)
          throw new JFException(JFResource.getString("CANNOT_GET_MAX_USER_PRIORITY") + errorToString(lvret));
      // Read only after a zero return; on failure the exception is thrown before this field is
      // touched.
      return methodInvoker.outParams.getParamInt("maxUserPriority");
    }
    
    public void reconfigAlarm() throws JFException, java.io.IOException {
      // Uses the same failure prefix as reconfigAdmin, so a failed alarm reconfig and a failed
      // admin reconfig read alike apart from the code text.
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_AlarmReconfig"); 
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      if(lvret != 0) {
         throw new JFException(JFResource.getString("DAEMON_RECONFIG_FAIL") + errorToString(lvret));
      }
    }


    /**
     * shutdown daemon
     */
    public void shutdownDaemon() throws JFException, java.io.IOException {
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_Shutdown"); 
      methodInvoker.invoke(); 
      // A non-zero code means the daemon did not confirm the shutdown, and it is reported with the
      // shutdown failure prefix.
      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
         throw new JFException(JFResource.getString("DAEMON_SHUTDOWN_FAIL") + errorToString(lvret));
      }
    }

    /**
     * Snapshot daemon
     */
    public void snapshotDaemon() throws JFException, java.io.IOException {
      // The snapshot feature passes version 5.5 to the compatibility check before contacting the
      // daemon.
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "5.5"), JFResource.getString("Snapshot")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_Snapshot"); 
      methodInvoker.invoke();  
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      if(lvret != 0) {
         // Unlike the other daemon calls, this message puts ": " between the prefix and the code
         // text.
         throw new JFException(JFResource.getString("DAEMON_SNAPSHOT_FAIL") + ": " + errorToString(lvret));
      }
    }

    /**
     * Is or not a job flow admin?
     */
    public boolean isAdmin() throws JFException, java.io.IOException {
      JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_IsJFAdmin"); 
      methodInvoker.invoke();  
      // Any non-zero return, whatever its cause, reads as "not an admin"; an error code raises no
      // exception here.
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      if(lvret != 0)
        return false;
      else
        return true;
    }


    /**
     * get flow admins
     */
    public String[] getAdmins() throws JFException, java.io.IOException {
      JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_GetJFAdmins"); 
      methodInvoker.invoke();  
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      if(lvret != 0) {
          throw new JFException(JFResource.getString("ADMIN_GET_ADMINS") + errorToString(lvret));
      }
      // Admin names come back in the string-array out-parameter "admins".
      return methodInvoker.outParams.getParamStringArray("admins");
    }

    /**
     * get control admins
     */
    public String[] getControlAdmins() throws JFException, java.io.IOException {
      JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_GetJFControlAdmins"); 
      methodInvoker.invoke();  
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      if(lvret != 0) {
          throw new JFException(JFResource.getString("ADMIN_GET_CONTROLADMINS") + errorToString(lvret));
      }
      // Control admins come from a separate out-parameter, "controladmins", of the same remote
      // service.
      return  methodInvoker.outParams.getParamStringArray("controladmins"); 
    }
    
    /**
     * is real time
     */
     public boolean isRealTime(){
      // Constant answer; no server call is made.
      return false;
    }
    /**
     * is root flow admin?
     */
    public boolean isRootAdmin() throws JFException, java.io.IOException {
      JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_IsRootJFAdmin"); 
      methodInvoker.invoke();  
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      // As in isAdmin, any non-zero code gives false rather than an exception.
      if(lvret != 0)
      	return false;
      else
	      return true;
    } 
    
    /**
     * Calls isRootAdmin once per refresh cycle. The flag is set, the answer is stored in the
     * static field, and later calls on any instance return that value until needRefresh clears the
     * flag.
     */
    public synchronized boolean isRootAdminCached() throws JFException, IOException {
      if (!m_sIsRootAdminRefreshed) {
         m_sIsRootAdminRefreshed = true;
         m_sIsRootAdmin = isRootAdmin(); 
      }
      return m_sIsRootAdmin;
    }
    /**
     * null
     */
    public boolean Null() throws JFException, java.io.IOException {
      // Round trip with no payload; returns true only when the service answers zero.
      JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_Null"); 
      methodInvoker.invoke();  
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      if(lvret != 0)
      	return false;
      else
      	return true;

    }
    /**
     * Makes the same remote call as getLSFUserDomain but returns a new, uncached map that holds
     * the domain and, when the reply has one, the server type.
     */
    public HashMap getServerInfo() throws JFException, java.io.IOException {
      HashMap serverList = new HashMap();
      JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_GetLSFUserDomain"); 
      methodInvoker.invoke();  
      
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      if(lvret != 0)
      	throw new JFException(JFResource.getString("JF_GetLSFUserDomain_FAIL"));
     
      serverList.put("LSF_USER_DOMAIN",methodInvoker.outParams.getParamString("LSF_USER_DOMAIN"));
      // SERVER_TYPE is optional in the reply. A ProtocolException while reading it is logged, and
      // the map is returned without that key.
      try{
          serverList.put("SERVER_TYPE",methodInvoker.outParams.getParamString("SERVER_TYPE"));
      }catch (ProtocolException ex) {
          JFDebug.println("JFAdminManager.getServerInfo() ProtocolException with SERVER_TYPE");            
      }
      return serverList;
      
    } 
    /**
     * Cached lookup in which the flag is set only after a zero return, so a failure throws and the
     * next call asks the server again.
     */
    public synchronized String getLSFUserDomain() throws JFException, IOException {
      if (m_sLSFUserDomainRefreshed) {
         return m_sLSFUserDomain;
      }

      JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_GetLSFUserDomain"); 
      methodInvoker.invoke();  
      
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      if(lvret != 0)
      	throw new JFException(JFResource.getString("JF_GetLSFUserDomain_FAIL"));
     
      m_sLSFUserDomain = methodInvoker.outParams.getParamString("LSF_USER_DOMAIN");
      m_sLSFUserDomainRefreshed = true;
      return m_sLSFUserDomain; 
     
    }     
    /**
     * Returns full host records, including non-server hosts; refreshHosts filters these for the
     * cached name and model lists.
     */
    public JFHost[] getAgentHosts() throws JFException, java.io.IOException {
      JFMethodInvoker methodInvoker = new JFMethodInvoker(LSFCfgInvoker, "JF_GetHosts"); 
      methodInvoker.invoke();  
      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
          throw new JFException(JFResource.getString("LSFCFG_GET_HOSTS") + errorToString(lvret));
      }
      // The reply's "hosts" field is decoded by JFMethodInvoker's out-parameter reader into JFHost
      // objects.
      return methodInvoker.outParams.getParamAgentHostsPropertySheet("hosts");
    }

    /**
     * Both cached host getters go through refreshHosts, so one server call fills names and models
     * together.
     */
    public synchronized String[] getAgentHostsCached() throws JFException, IOException {
      refreshHosts(); 
      return m_sHosts;
    }
    
    public synchronized String[] getAgentHostModelsCached() throws JFException, IOException {
      refreshHosts(); 
      return m_sHostSpecs;
    }

    
    /**
     * Package-private, so only code in this package can reset the caches. Only the flags are
     * cleared, so old values stay in the fields until the next cached call for each one replaces
     * them.
     */
    static void needRefresh() {
      JFDebug.println("JFAdminManager.needRefresh() called");
      m_sHostsRefreshed = false;
      m_sQueuesRefreshed = false;
      m_sLSFUserDomainRefreshed = false;
      m_sUserGroupsRefreshed = false;
      m_sIsRootAdminRefreshed = false;
      m_sEnableGroupAdminRefreshed = false;
      m_sLimitGroupFlowOwnerRefreshed = false;
    }

    /**
     * Keeps only the non-null hosts that report isServerHost. Names go into a list and models into
     * a set, so duplicate models collapse: three server hosts with models A, A, B give three names
     * and the models {A, B}.
     */
    private synchronized void refreshHosts() throws JFException, IOException {
      if (m_sHostsRefreshed) {
        return;
      }
      m_sHostsRefreshed = true;
      JFHost[] hosts = getAgentHosts(); 
      // A null reply leaves the previous host arrays as they are, which is null before any
      // successful fill.
      if (hosts == null) {
         return;
      }
      ArrayList hostlist = new ArrayList();
      HashSet specs = new HashSet();
      for (int i = 0, n = hosts.length; i < n; i++) {
        if (hosts[i] != null) {
          if (hosts[i].isServerHost()) {
          hostlist.add(hosts[i].getHostName());
          specs.add(hosts[i].getHostModel());
        }
      }
      }
      // Drops the auto-detect placeholder model so that it never appears among the models; if it
      // is absent, remove changes nothing.
      specs.remove("UNKNOWN_AUTO_DETECT");
      m_sHosts = (String[]) hostlist.toArray(new String[0]);
      m_sHostSpecs = (String[]) specs.toArray(new String[0]);
    }
    public List<JFOtherBatchCfg> getAllOtherBatchCfg() throws JFException, java.io.IOException {
      // Passes version 9.1 to the check first; the reply is decoded from "otherbatch_cfg" into a
      // list of JFOtherBatchCfg.
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "9.1"), JFResource.getString("JF_GetAllOtherBatchCfg")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(otherbatchCfgInvoker, "JF_GetAllOtherBatchCfg"); 
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
          throw new JFException(JFResource.getString("GET_OTHERBATCH_CFG") + errorToString(lvret));
      }
      
      return methodInvoker.outParams.getParamOtherBatchCfgArray("otherbatch_cfg");
    }

    public String[] getQueues() throws JFException, java.io.IOException {
      JFMethodInvoker methodInvoker = new JFMethodInvoker(LSFCfgInvoker, "JF_GetQueues"); 
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
          throw new JFException(JFResource.getString("LSFCFG_GET_QUEUES") + errorToString(lvret));
      }                                       

      // Queue names come back as a plain string array with no host or status detail.
      return methodInvoker.outParams.getParamStringArray("queues");
    }

    /**
     * Same cache pattern as the other lists: the flag is set before the fetch, and needRefresh
     * clears it again.
     */
    public synchronized String[] getQueuesCached() throws JFException, IOException {
      if (m_sQueuesRefreshed) {
         return m_sQueues;
      }
      m_sQueuesRefreshed = true;
      m_sQueues = getQueues(); 
      return m_sQueues;
    }

    /**
     * Sends the queue name as the in-parameter "queueName" and returns the detail text for that
     * one queue as a raw string.
     */
    public String getQueueInfo(String queueName) throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "5.5"), JFResource.getString("Get_queue_info")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(LSFCfgInvoker, "JF_GetQueueInfo"); 
      methodInvoker.inParams.addParam("queueName", queueName);
      methodInvoker.invoke();  

      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
          throw new JFException(JFResource.getString("LSFCFG_GET_QUEUEINFO") + errorToString(lvret));
      }

      return methodInvoker.outParams.getParamString("queueInfo");
    }

    /**
     * Application profiles pass version 6.2 to the check before the request.
     */
    public String[] getAppProfiles() throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "6.2"), JFResource.getString("Get_app_profiles")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(LSFCfgInvoker, "JF_GetAppProfiles"); 
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
          throw new JFException(JFResource.getString("LSFCFG_GET_APP") + errorToString(lvret));
      }                                       
      return methodInvoker.outParams.getParamStringArray("profiles");
    }

    /**
     * Same flag-then-fetch cache pattern as getQueuesCached, kept in its own static fields.
     */
    public synchronized String[] getAppProfileCached() throws JFException, IOException {
      if (m_sAppProfilesRefreshed) {
         return m_sAppProfiles;
      }

      m_sAppProfilesRefreshed = true;
      m_sAppProfiles = getAppProfiles(); 
      return m_sAppProfiles;
    }

    /**
     * Asks for one profile by name and returns the server's "profileInfo" text unchanged.
     */
    public String getAppProfileInfo(String profileName) throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "6.2"), JFResource.getString("Get_app_profile_info")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(LSFCfgInvoker, "JF_GetAppProfileInfo"); 
      methodInvoker.inParams.addParam("profileName", profileName);
      methodInvoker.invoke();  

      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
          throw new JFException(JFResource.getString("LSFCFG_GET_APP_INFO") + errorToString(lvret));
      }

      return methodInvoker.outParams.getParamString("profileInfo");
    }

    /**
     * Service classes pass version 6.2 to the check and are read from the "services"
     * out-parameter.
     */
    public String[] getServiceClasses() throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "6.2"), JFResource.getString("Get_service_classes")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(LSFCfgInvoker, "JF_GetServiceClasses"); 
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
          throw new JFException(JFResource.getString("LSFCFG_GET_SLA") + errorToString(lvret));
      }                                       
      return methodInvoker.outParams.getParamStringArray("services");
    }

    /**
     * Same flag-then-fetch cache pattern as getQueuesCached, kept in its own static fields.
     */
    public synchronized String[] getServiceClassCached() throws JFException, IOException {
      if (m_sServiceClassesRefreshed) {
         return m_sServiceClasses;
      }
      m_sServiceClassesRefreshed = true;
      m_sServiceClasses = getServiceClasses(); 
      return m_sServiceClasses;
    }
    
    /**
     * Asks for one service class by name and returns the server's "serviceInfo" text unchanged.
     */
    public String getServiceClassInfo(String serviceName) throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "6.2"), JFResource.getString("Get_service_class_info")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(LSFCfgInvoker, "JF_GetServiceClassInfo"); 
      methodInvoker.inParams.addParam("serviceName", serviceName);
      methodInvoker.invoke();  

      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
          throw new JFException(JFResource.getString("LSFCFG_GET_SLA_INFO") + errorToString(lvret));
      }

      return methodInvoker.outParams.getParamString("serviceInfo");
    }


    /**
     * Returns general host information.
     *
     * @param hostName The name of the host on which we
     * want the detail information.
     *
     * @exception JFException if the job flow server fails to
     * return the information about the specified host.
     */
    public JFHost getHostInfo(String hostName) throws JFException, java.io.IOException {
      // Host detail passes version 5.5 to the check and returns a single JFHost decoded from the
      // "host" field.
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "5.5"), JFResource.getString("Get_host_info")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(LSFCfgInvoker, "JF_GetHostInfo"); 
      methodInvoker.inParams.addParam("hostName", hostName);
      methodInvoker.invoke();  

      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
          throw new JFException(JFResource.getString("LSFCFG_GET_HOSTINFO") + errorToString(lvret));
      }

      return methodInvoker.outParams.getParamAgentHostInfo("host");
    }


    /**
     * Returns alarm definition.
     *
     * @exception JFException if the job flow server fails to
     * return the alarm defintions.
     */
    public JFAlarmDef[]  getAlarmDefinitions() throws JFException, java.io.IOException {
      // No "return" code is read here; whatever the "Alarms" out-parameter decodes to is returned
      // directly.
      JFMethodInvoker methodInvoker = new JFMethodInvoker(alarmManagerInvoker, "GetAlarms"); 
      methodInvoker.invoke();  
      return methodInvoker.outParams.getParamAlarmDefArray("Alarms");
    }


    /**
     * Each property name from props becomes an in-parameter carrying its value; propertyNames also
     * lists names from any default Properties. Null names are skipped, and the failure message is
     * the code text alone, with no prefix.
     */
    public void reconfigDebug(Properties props) throws JFException, java.io.IOException {
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_Debug_Reconfig"); 
      Enumeration en = props.propertyNames();
      String key = null;

      while (en.hasMoreElements()) {
         key = (String) en.nextElement();
         if (key != null) {
            methodInvoker.inParams.addParam(key, props.getProperty(key));
         }
      }
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return");
      if(lvret != 0) {
          throw new JFException(errorToString(lvret));
      }
    }

   /**
    * Package-private. The reply's "hosts" field is decoded into a JFServerInfo, and a failure uses
    * a fixed message without the code text.
    */
   JFServerInfo getServerStatus() throws JFException, java.io.IOException {
      JFMethodInvoker methodInvoker = new JFMethodInvoker(serverInvoker, "JF_GetServerInfo"); 
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      if(lvret != 0)
         throw new JFException(JFResource.getString("JFCFG_GET_SERVER_STATUS_FAIL"));

      return methodInvoker.outParams.getParamJSHostPropertySheet("hosts");
    }

    public JFJIDInfo getJIDInfo() throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "5.5"), JFResource.getString("Get_JID")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(serverInvoker, "JF_GetJID"); 
      // On a non-Windows system without external login, a non-empty value from
      // JFSecurityUtils.getKRBCache is sent as KRBTGT; otherwise the request goes out with no
      // in-parameters.
      String osname = System.getProperty("os.name"); 
      if (!JFConfigManager.isExternalLogin() && (osname != null) && !osname.startsWith("Windows")) {
         String krbTgt = JFSecurityUtils.getKRBCache();
         if ((krbTgt != null) && !krbTgt.equals("")) {
           methodInvoker.inParams.addParam("KRBTGT", krbTgt);
         }
      }
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return"); 
      if(0 != lvret)
         throw new JFException(errorToString(lvret));
       
      // The JID details are read from the whole reply, not from one named field.
      return methodInvoker.outParams.getParamJIDInfo(); 
    }

    /**
     * Shared reader for variable sets. The public getters below choose the scope: an empty string
     * for globals, the instance name for flow locals, and "flow:id:item" for item locals.
     */
    Properties getVariableValues(String scope) throws JFException, java.io.IOException {
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_GetVariableValues"); 
      methodInvoker.inParams.addParam("scope", scope);
      methodInvoker.invoke(); 
      int lvret = methodInvoker.outParams.getParamInt("return");
      if(0 != lvret)
         throw new JFException(errorToString(lvret));

      // Variables come back as a Properties object from the "variables" field.
      return methodInvoker.outParams.getParamProperty("variables");
    }
    
    /**
     * Sets variables for an instance by id alone; setItemVariableValues uses the same remote
     * method and adds a scope.
     */
    public void setVariableValues(long instID, String varlist) throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "5.5"), JFResource.getString("Run_time_variable")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_SetVariableValues"); 
      methodInvoker.inParams.addParam("id", instID);
      methodInvoker.inParams.addParam("varlist", varlist);
      methodInvoker.invoke(); 

      int lvret = methodInvoker.outParams.getParamInt("return");
      if(0 != lvret)
         throw new JFException(errorToString(lvret));
    }
    
    /**
     * Passes version 8.0 to the check, whereas the instance-only setter passes 5.5.
     */
    public void setItemVariableValues(long instID,String scope,String varlist) throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "8.0"), JFResource.getString("Run_time_variable")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_SetVariableValues"); 
      methodInvoker.inParams.addParam("id", instID);
      methodInvoker.inParams.addParam("scope", scope);
      methodInvoker.inParams.addParam("varlist", varlist);
      methodInvoker.invoke(); 

      int lvret = methodInvoker.outParams.getParamInt("return");
      if(0 != lvret)
         throw new JFException(errorToString(lvret));
    }

    public Properties getGlobalVariables() throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "5.5"), JFResource.getString("Get_global_variables")); 
      // getGlobalVariables and setGlobalVariables both pass an empty scope string.
      return getVariableValues("");
   }

    public Properties getLocalVariables(long id) throws JFException, java.io.IOException {
      // The instance is fetched first to learn its name, which becomes the scope; the version
      // check runs only after this lookup.
      JFFlowInstance flowInst = new JFFlowManager().getInstance(id);
      final String flowname = flowInst.getName(); 
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "5.5"), JFResource.getString("Get_local_variables")); 
      return getVariableValues(flowname);
   }
    
    public Properties getItemLocalVariables(long id,String itemID) throws JFException, IOException {
      JFFlowInstance flowInst = new JFFlowManager().getInstance(id);
      final String flowname = flowInst.getName(); 

      // Splits the instance name on its first two colons. For example, "proj:42:run" gives
      // realFlowname "proj" and realid "42", and item "job1" then yields the scope "proj:42:job1".
      // A name with fewer than two colons makes substring throw StringIndexOutOfBoundsException.
      String realFlowname = flowname.substring(0, flowname.indexOf(":"));
      String realid = flowname.substring(flowname.indexOf(":") + 1);
      realid = realid.substring(0, realid.indexOf(":"));
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "8.0"), JFResource.getString("Get_local_variables")); 
      return getVariableValues(realFlowname + ":" + realid + ":" + itemID);
   }

   /**
    * Writes globals through the same remote method as instance variables, with an empty scope and
    * no id.
    */
   public void setGlobalVariables(String varList) throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "6.2"), JFResource.getString("Run_time_variable")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_SetVariableValues"); 
      methodInvoker.inParams.addParam("scope", "");
      methodInvoker.inParams.addParam("varlist", varList);
      methodInvoker.invoke(); 

      int lvret = methodInvoker.outParams.getParamInt("return");
      if(0 != lvret)
         throw new JFException(errorToString(lvret));
   }

   /**
    * Removing globals passes version 6.2 to the check and sends an empty scope with the list.
    */
   public void removeGlobalVariables(String varList) throws JFException, java.io.IOException {
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "6.2"), JFResource.getString("Remove_Variables")); 

      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_RemoveVariableValues"); 
      methodInvoker.inParams.addParam("scope", "");
      methodInvoker.inParams.addParam("varlist", varList);
      methodInvoker.invoke(); 

      int lvret = methodInvoker.outParams.getParamInt("return");
      if(0 != lvret)
         throw new JFException(errorToString(lvret));
    }

    /**
     * Sends the instance id and no scope; the instance is looked up before the 8.0 version check
     * runs.
     */
    public void removeLocalVariables(long id, String varList) throws JFException, java.io.IOException {
      JFFlowInstance flowInst = new JFFlowManager().getInstance(id);
      flowInst.getName(); 
 
      JFConfigManager.checkServerVersionCompatible(new JFVersion( "8.0"), JFResource.getString("Remove_Variables")); 
  
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_RemoveVariableValues"); 
      methodInvoker.inParams.addParam("id", id);
      methodInvoker.inParams.addParam("varlist", varList);
      methodInvoker.invoke(); 

      int lvret = methodInvoker.outParams.getParamInt("return");
      if(0 != lvret)
         throw new JFException(errorToString(lvret));
 
    }
   
    /**
     * Sends the id plus the bare item id as scope, whereas reading item variables builds a
     * "flow:id:item" scope string.
     */
    public void removeItemLocalVariables(long id,String itemID, String varList) throws JFException, IOException {
      new JFFlowManager().getInstance(id);

      JFConfigManager.checkServerVersionCompatible(new JFVersion( "8.0"), JFResource.getString("Remove_Variables")); 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(daemonAdminInvoker, "JF_RemoveVariableValues"); 
      methodInvoker.inParams.addParam("id", id);
      methodInvoker.inParams.addParam("scope", itemID);
      methodInvoker.inParams.addParam("varlist", varList);
      methodInvoker.invoke(); 

      int lvret = methodInvoker.outParams.getParamInt("return");
      if(0 != lvret)
         throw new JFException(errorToString(lvret));
  }

   /**
    * Never throws: any exception or non-zero return leaves the result null, so callers must handle
    * null.
    */
   public String getServerTime() { 
      JFMethodInvoker methodInvoker = new JFMethodInvoker(serverInvoker, "JF_GetServerTime"); 
      int lvret = -1; 
      String time = null;
      try {
         methodInvoker.invoke(); 
         lvret = methodInvoker.outParams.getParamInt("return");
         if(lvret == 0)
            time = methodInvoker.outParams.getParamString("time");
      }
      catch (Exception e) {
      }
      return time;
  }
   
  /**
   * Same contract as getServerTime: the result is null on any failure.
   */
  public String getServerTimeZone() { 
     JFMethodInvoker methodInvoker = new JFMethodInvoker(serverInvoker, "JF_GetServerTimeZone"); 
      int lvret = -1; 
      String timezone = null;
      try {
         methodInvoker.invoke(); 
         lvret = methodInvoker.outParams.getParamInt("return");
         if(lvret == 0)
            timezone = methodInvoker.outParams.getParamString("timezone");
      }
      catch (Exception e) {
      }
      return timezone;
  }
  /**
   * is or not can change flow owner
   * @return
   */
  public boolean isChangeFlowOwner(){
     // The policy switches use another convention: only a return of 1 means true, while 0, any
     // other code or an exception gives false.
     boolean b = false;
     try{
	     JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_IsChangeFlowOwner"); 
	     methodInvoker.invoke();  
	     if(methodInvoker.outParams.getParamInt("return") == 1)
	     	b = true;
     }catch(Exception ex){
     }
     return b;
  }
  /**
   * Same 1-means-true convention, with all errors swallowed.
   */
  public boolean isLimitFlowChartView(){
     boolean b = false;
     try{
	     JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_IsLimitFlowChartView"); 
	     methodInvoker.invoke();  
	     if(methodInvoker.outParams.getParamInt("return") == 1)
	     	b = true;
     }catch(Exception ex){
     }
     return b;
  }
  /**
   * Same 1-means-true convention, with all errors swallowed.
   */
  public boolean isLimitUserView(){
     boolean b = false;
     try{
	     JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_IsLimitUserView"); 
	     methodInvoker.invoke();  
	     if(methodInvoker.outParams.getParamInt("return") == 1)
	     	b = true;
     }catch(Exception ex){
     }
     return b;
  }
  /**
   * is or not can change Job Group Admin
   * @return
   */
  public boolean isEnableGroupAdmin(){
     // Same 1-means-true convention, with all errors swallowed.
     boolean b = false;
     try{
	     JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_IsEnableGroupAdmin"); 
	     methodInvoker.invoke();  
	     if(methodInvoker.outParams.getParamInt("return") == 1)
	     	b = true;
     }catch(Exception ex){
     }
     return b;
  }
  /**
   * Caches isEnableGroupAdmin, which swallows errors, so a failed check stays cached as false
   * until needRefresh clears the flag.
   */
  public synchronized boolean isEnableGroupAdminCached() throws JFException, IOException {
	  if (!m_sEnableGroupAdminRefreshed) {
	         m_sEnableGroupAdminRefreshed = true;
	         m_sEnableGroupAdmin = isEnableGroupAdmin();
	      }
	      return m_sEnableGroupAdmin;
  }
  /**
   * is or not can change Flow Owner to Job Group Admin
   * @return
   */
  public boolean isLimitGroupFlowOwner(){
     // Same 1-means-true convention, with all errors swallowed.
     boolean b = false;
     try{
	     JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_IsLimitGroupFlowOwner"); 
	     methodInvoker.invoke();  
	     if(methodInvoker.outParams.getParamInt("return") == 1)
	     	b = true;
     }catch(Exception ex){
     }
     return b;
  }
  /**
   * Caches isLimitGroupFlowOwner under the same flag rules as isEnableGroupAdminCached.
   */
  public synchronized boolean isLimitGroupFlowOwnerCached() throws JFException, IOException {
	  if (!m_sLimitGroupFlowOwnerRefreshed) {
	         m_sLimitGroupFlowOwnerRefreshed = true;
	         m_sLimitGroupFlowOwner = isLimitGroupFlowOwner();
	      }
	      return m_sLimitGroupFlowOwner;
  }
  /**
   * Returns UserGroups info.
   *
   * @return the user groups info in the user groups list .
   *
   */
  public List<JFUserGroup> getUserGroups() throws JFException, java.io.IOException {
	 // Two version checks run in turn before the request: version 9.12 is passed to
	 // checkServerVersionInvalid and version 9.107 to checkServerVersionCompatible.
	 JFConfigManager.checkServerVersionInvalid(new JFVersion( "9.12"), JFResource.getString("Get_User_Groups")); 
     JFConfigManager.checkServerVersionCompatible(new JFVersion( "9.107"), JFResource.getString("Get_User_Groups")); 
     JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_GetUserGroupsFor"); 
     methodInvoker.invoke();  
     int lvret = methodInvoker.outParams.getParamInt("return");
     if(lvret != 0)
	     throw new JFException(JFResource.getString("LSFCFG_GET_USERGROUPS") + errorToString(lvret));
     // Groups come back from the "usergroups" field as a list of JFUserGroup.
     return methodInvoker.outParams.getParamUserGroupsArray("usergroups"); 
 }
  /**
   * Flag-then-fetch cache for the user groups; isGroupAdmin and isGroupAdminFor depend on it to
   * fill m_sUserGroups.
   */
  public synchronized List<JFUserGroup> getUserGroupsCached() throws JFException, java.io.IOException{
	  if (!m_sUserGroupsRefreshed) {
	         m_sUserGroupsRefreshed = true;
	         m_sUserGroups = getUserGroups();
	     }
	     return m_sUserGroups;
  }
  /**
   * is or not is Group Admin for self
   * @return
   */
  public boolean isGroupAdmin() throws JFException, java.io.IOException{
      // Fills the cache if needed, then reads the static list; a null or empty list means false.
      getUserGroupsCached();
      if((m_sUserGroups == null) || (m_sUserGroups.size() <= 0)){
          return false;
      }
      else
    	  return true; 
  }
  /**
   * is or not can Group Admin for userName
   * @return
   */
  public boolean isGroupAdminFor(String userName) throws JFException, java.io.IOException {
	  // A null or empty name returns false before any server call.
	  boolean isAdmin = false;
	  if((userName == null) || (userName.equals(""))){
		return isAdmin;
	  }
	  getUserGroupsCached();
	  JFUser jfUser = new JFUser(userName);
	  // A group whose members include the user "all" counts for every user name.
	  JFUser jfUserAdmin = new JFUser("all");
	  // A null list, like an empty one, means the caller administers no group.
	  if(m_sUserGroups == null){
		return isAdmin;
	  }
	  // Scans the groups in list order and stops at the first one whose members contain either the
	  // named user or "all". Matching uses List.contains, so it relies on how JFUser compares for
	  // equality.
	  Iterator<JFUserGroup> iter = m_sUserGroups.iterator();
	  while(iter.hasNext()){
          JFUserGroup jfUGTmp = iter.next();
          List<JFUser> jfMembers = jfUGTmp.getGroupMembers();
          if(jfMembers.contains(jfUser))
          	return true;
          else if(jfMembers.contains(jfUserAdmin))
          	return true;
	  }
      return isAdmin;
  }
  /**
   * is or not enabled to run local job
   * @return
   */
  public boolean isLocalJobEnabled() throws JFException, java.io.IOException{
     // Only a return of 1 means true, but unlike the policy switches, exceptions from invoke reach
     // the caller.
     JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_IsLocalJobEnabled"); 
     methodInvoker.invoke();  
     if(methodInvoker.outParams.getParamInt("return") == 1)
     	return true;
     return false;
	  
  }
  /**
   * Get Default Flow Working Dir
   */
  public String getDefaultFlowWorkingDir(){
	  // Returns an empty string, not null, when the call throws or the server reports a non-zero
	  // code.
	  String workDir = "";
	  try{
		  JFMethodInvoker methodInvoker = new JFMethodInvoker(accessInvoker, "JF_GetDefaultFlowWorkingDir"); 
		  methodInvoker.invoke();  
		  int retVar = methodInvoker.outParams.getParamInt("return"); 
		  if(retVar == 0){
			  workDir = methodInvoker.outParams.getParamString("defaultworkdir");
		  }
	  }catch(Exception ex){
	  }
	  return workDir;
  }
}
