package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * JFFlowManager. 
 * 
 * JFFlowManager runs in the master host of the cluster under normal conditions. 
 * This class provides the client access to get information about the current
 * flows, change the state of a flow, and rerun a flow that has been 
 * completed.
 * 
 * If the master host is down, JFFlowManager will not be functional.
 *
 */
public class JFFlowManager {

	/**
	 * Every request in this class goes through this proxy to the "JFInstanceManager" service. It
	 * is set only in the constructor.
	 */
	private JFServiceProxy  instanceManagerInvoker = null;

	/**
	 * Status codes the service returns in the "return" out-parameter. Zero means success.
	 */
	private static final int IMGR_ERR_NO_ERROR                    = 0;
	private static final int IMGR_ERR_FILTER_SYNTAX               = 8001;
	private static final int IMGR_ERR_UNKNOWN_STATE               = 8002;
	private static final int IMGR_ERR_POLICY_FAILED               = 8003;
	private static final int IMGR_ERR_NOT_FOUND                   = 8004;
	private static final int IMGR_ERR_INVALID_OPERATION           = 8005;
	private static final int IMGR_ERR_OUT_OF_MEMORY               = 8006;
	private static final int IMGR_ERR_NOT_IMPLEMENTED             = 8007;
	private static final int ENGINE_ERR_PERMISSION_DENIED         = 2013;
    private static final int IMGR_ERR_FLOW_STILL_ACTIVE           = 2014;
    private static final int IMGR_ERR_FLOW_NOT_FOUND              = 2015;
    private static final int IMGR_ERR_FLOW_NOT_EXIT               = 2016;
    private static final int IMGR_ERR_REQUEST_UNSUPPORTED         = 2017;
    private static final int IMGR_ERR_DUPLICATE_FLOW              = 2018;
    private static final int IMGR_ERR_FLOW_RERUN_DELAY            = 2029;
	private static final int COMMON_ERR_PERMISSION_DENIED         = 7;
	private static final int SNAPSHOT_INPROCESS_NOTIFICATION      = 22;
	private static final int COMP_DEP_WORK_ITEM_NOT_FOUND         = 2034;
	private static final int COMP_DEP_EVENT_ALREADY_OCCURRED      = 2035;
	private static final int COMP_DEP_EVENT_NOT_FOUND             = 2036;
	private static final int COMP_DEP_FLOW_FINISHED               = 2038;
    private static final int FLOW_FINISHED                        = 2041;
    private static final int FLOW_HAS_FLOW_ARRAY                  = 2045;
    private static final int INVALID_START_POINT_TYPE             = 2046;
    private static final int ITEM_IS_NOT_A_START_POINT            = 2047;
    private static final int INVALID_STATUS_FOR_START_PONIT       = 2048;
    private static final int RERUN_KILLED_FLOW                    = 2057;
    private static final int FLOW_CANNOT_RERUN					  = 2058;
    private static final int NO_START_POINT						  = 2059;
    private static final int NO_EXITED_ITEM						  = 2060;
    private static final int RERUN_COMPLETED_FLOW_WITH_SINGLE_RUNNING_JOB = 2062;
    
	private static final int INVALID_USER_NAME                    = 37;
	/**
	 * Instantiates a JFFlowManager object and connects to the client API to
	 * the master host. 
	 */
	public JFFlowManager() throws JFException {
		instanceManagerInvoker = new JFServiceProxy("JFInstanceManager");
	}
	
	/**
	 * Maps a service status code to its localized message. Codes 2013 and 7 share one
	 * permission-denied text. Any code not listed here falls back to the IMGR_ERR_UNKNOWN message
	 * rather than failing.
	 */
	static String iMgrErrorToString (int status)
    {
        String str = null;
        
        switch (status)
        {
        case IMGR_ERR_NO_ERROR:
            str = JFResource.getString("IMGR_ERR_NO_ERROR");
            break;
        case IMGR_ERR_FILTER_SYNTAX:
            str = JFResource.getString("IMGR_ERR_FILTER_SYNTAX");
            break;
        case IMGR_ERR_UNKNOWN_STATE:
            str = JFResource.getString("IMGR_ERR_UNKNOWN_STATE");
            break;
        case IMGR_ERR_POLICY_FAILED:
            str = JFResource.getString("IMGR_ERR_POLICY_FAILED");
            break;
        case IMGR_ERR_NOT_FOUND:
            str = JFResource.getString("IMGR_ERR_NOT_FOUND");
            break;
        case IMGR_ERR_INVALID_OPERATION:
            str = JFResource.getString("IMGR_ERR_INVALID_OPERATION");
            break;
        case IMGR_ERR_OUT_OF_MEMORY:
            str = JFResource.getString("IMGR_ERR_OUT_OF_MEMORY");
            break;
        case IMGR_ERR_NOT_IMPLEMENTED:
            str = JFResource.getString("IMGR_ERR_NOT_IMPLEMENTED");
            break;
        case ENGINE_ERR_PERMISSION_DENIED:
        case COMMON_ERR_PERMISSION_DENIED:
            str = JFResource.getString("IMGR_ERR_COMMON_PERMISSION_DENIED");
            break;
        case IMGR_ERR_FLOW_STILL_ACTIVE:
            str = JFResource.getString("IMGR_ERR_FLOW_STILL_ACTIVE");
            break;
        case IMGR_ERR_FLOW_NOT_FOUND:
            str = JFResource.getString("IMGR_ERR_FLOW_NOT_FOUND");
            break;
        case IMGR_ERR_FLOW_NOT_EXIT:
            str = JFResource.getString("IMGR_ERR_FLOW_NOT_EXIT");
            break;
        case IMGR_ERR_REQUEST_UNSUPPORTED:
            str = JFResource.getString("IMGR_ERR_REQUEST_UNSUPPORTED");
            break;
        case IMGR_ERR_FLOW_RERUN_DELAY:
            str = JFResource.getString("IMGR_ERR_FLOW_RERUN_DELAY");
            break;
            case IMGR_ERR_DUPLICATE_FLOW:
                str = JFResource.getString("IMGR_ERR_DUPLICATE_FLOW");
            break;
        case SNAPSHOT_INPROCESS_NOTIFICATION:
            str = JFResource.getString("SNAPSHOT_INPROCESS_NOTIFICATION");
            break;
        case COMP_DEP_WORK_ITEM_NOT_FOUND:
            str = JFResource.getString("COMP_DEP_WORK_ITEM_NOT_FOUND");
            break;
        case COMP_DEP_EVENT_ALREADY_OCCURRED:
            str = JFResource.getString("COMP_DEP_EVENT_ALREADY_OCCURRED");
            break;
        case COMP_DEP_EVENT_NOT_FOUND:
            str = JFResource.getString("COMP_DEP_EVENT_NOT_FOUND");
            break;
        case COMP_DEP_FLOW_FINISHED:
            str = JFResource.getString("COMP_DEP_FLOW_FINISHED");
            break;
        case FLOW_FINISHED:
            str = JFResource.getString("FLOW_FINISHED");
            break;
        case FLOW_HAS_FLOW_ARRAY:
            str = JFResource.getString("FLOW_HAS_FLOW_ARRAY");
            break;
        case INVALID_START_POINT_TYPE:
            str = JFResource.getString("INVALID_START_POINT_TYPE");
            break;
        case ITEM_IS_NOT_A_START_POINT:
            str = JFResource.getString("ITEM_IS_NOT_A_START_POINT");
            break;
        case INVALID_STATUS_FOR_START_PONIT:
            str = JFResource.getString("INVALID_STATUS_FOR_START_PONIT");
            break;
        case RERUN_KILLED_FLOW:
            str = JFResource.getString("RERUN_KILLED_FLOW");
            break;
        case FLOW_CANNOT_RERUN:
        	str = JFResource.getString("FLOW_CANNOT_RERUN");
            break;
        case NO_START_POINT:
        	str = JFResource.getString("NO_START_POINT");
            break;
        case NO_EXITED_ITEM:
        	str = JFResource.getString("NO_EXITED_ITEM");
            break;
            case RERUN_COMPLETED_FLOW_WITH_SINGLE_RUNNING_JOB:
        	str = JFResource.getString("RERUN_COMPLETED_FLOW_WITH_SINGLE_RUNNING_JOB");
            break;
        case INVALID_USER_NAME:
            str = JFResource.getString("INVALID_USER_NAME");
            break;
        default:
            str = JFResource.getString("IMGR_ERR_UNKNOWN");
            break;
        }
        
        return str;
    }

	/**
	 * Gets brief information about the flow instances that match the specified filter. 
	 * If the user does not belong to the administrator group, only the user's own flows 
	 * will be returned. 
	 * 
	 * Returns a JFPseudoFlowInstance array, empty if no flow instance matched the filter.
	 */
	public JFPseudoFlowInstance [] getPseudoInstances (JFFilter filter)
	       throws JFException, IOException
	{
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_GetPseudoInstances");
		int errStatus;

		// A null filter sends no filter parameter at all.
		if (filter != null)
			invoker.inParams.addParam("filter", filter.toXML());

		invoker.invoke();

		errStatus = invoker.outParams.getParamInt("return");
		if (IMGR_ERR_NO_ERROR != errStatus)
		{
            // Not-found is not an error here. No match yields an empty array.
            if (IMGR_ERR_NOT_FOUND == errStatus)
            {
                // no flow matches the filter, return an empty array
                return new JFPseudoFlowInstance [0];
            }
			throw new JFException (iMgrErrorToString(errStatus));
		}
		
		return invoker.outParams.getParamPseudoFlowInstanceArray("pseudoInstances");
	}

	/**
	 * Gets information about the specified flow. 
	 * 
	 * Returns a JFFlowInstance object. 
	 */
	public JFFlowInstance getInstance (long id)
		   throws JFException, IOException
	{
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_GetInstanceInfo");

		invoker.inParams.addParam("id", id);

		// This path checks no status code itself. Errors surface only as exceptions from the SAX
		// read.
		return invoker.invokeBySAX().getFlowInstance();
	}

	/**
	 * Gets information about a flow instance element in a job/flow array. 
	 * The information is requested from the server and added to the given
	 * array instance.
	 *
	 * Returns the JFFlowInstance of the requested element.
	 */
	public JFFlowInstance getFlowArrayElementInstance(JFFlowArrayInstance instance, int index)
		   throws JFException, IOException
	{
		JFFlowInstance result;
		// The array instance must not be null. Its name, not an id, identifies the array to the
		// server.
		String arrayName = instance.getName();

		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_GetFlowArrayInstanceInfo");
		
		invoker.inParams.addParam("arrayName", arrayName);
		invoker.inParams.addParam("index", index);
		invoker.invoke();
		
		int errStatus = invoker.outParams.getParamInt("return");
		
		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (iMgrErrorToString(errStatus));
		
		result = invoker.outParams.getParamFlowInstance("flowInstance");
		// As a side effect, each successful call adds the fetched element to the caller's array
		// object.
		instance.addFlowInstance(result);
		
		return result;
	}

	/**
	 * Kills the flow that has the specified ID. 
	 */
	public void killInstance (long id)
		   throws JFException, IOException
	{
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_KillInstance");
		int errStatus;

		invoker.inParams.addParam("id", id);
		invoker.invoke();
		errStatus = invoker.outParams.getParamInt("return");
		
		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (iMgrErrorToString(errStatus));
	}
	
	/**
	 * Suspends the flow that has the specified ID.  The flow is suspended immediately.
	 * By suspending a flow, any job that is in the status RUN will continue to run.  The flow 
	 * status displayed in the GUI is maintained, even when flow is suspended.
	 */
	public void suspendInstance (long id)
		   throws JFException, IOException
	{
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_SuspendInstance");
		int errStatus;

		invoker.inParams.addParam("id", id);
		invoker.invoke();
		errStatus = invoker.outParams.getParamInt("return");
		
		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (iMgrErrorToString(errStatus));
	}

	/**
	 * Resumes the flow that has the specified ID. 
	 */
	public void resumeInstance (long id)
		   throws JFException, IOException
	{
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_ResumeInstance");
		int errStatus;

		invoker.inParams.addParam("id", id);
		invoker.invoke();
		errStatus = invoker.outParams.getParamInt ("return");
		
		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (iMgrErrorToString(errStatus));
	}

	/**
	 * Reruns the flow with the specified id and an empty variable list.
	 */
	public void rerunInstance (long id)
		   throws JFException, IOException
	{
		// Passes an empty string. The three-argument form would also send "" for null.
		rerunInstance(id, "");
	}

	/**
	 * Reruns a completed flow with the specified id and variable list. Reruns flow 
	 * from scratch, the execution of a flow is restarted from the beginning and 
	 * runs through the whole flow roughly as the original one. 
	 * 
	 * If the flow was killed by JF_KillFLow(), or reached the end time limit, 
	 * or the flow was not defined to allow rerun, this function returns error. 
	 * In addition, flow instantiation procedure is subject to failure.
	 * 
	 * The variable string must be in the following format:
     *   name=Value [&name=Value ...]
	 * 
	 * When supplying variables to a flow, do not include the variable $JF_NAME. 
	 * LSF JobFlow Engine sets this variable to the flow name automatically.
	 * 
	 * JF_RerunInstance() is asynchronous. It returns when the request has been 
	 * successfully sent to the master logging host. Any failure of the request on 
	 * the master logging host will NOT make JF_RerunInstance() fail, because 
	 * by then the function has already returned. Thus, to find out if a flow is 
	 * truly started, a user must actively poll the list of running flows either 
	 * by using JF_GetInstances() or JF_GetFlowInstanceInfo(). The flow with new id 
	 * appears in the output if it is truly started.
	 */

	public void rerunInstance (long id, String variableList)
		   throws JFException, IOException
	{
		rerunInstance(id, variableList, false);
	}

	/**
	 * Reruns a completed flow with the specified id and variable list. Reruns flow 
	 * from scratch, the execution of a flow is restarted from the beginning and 
	 * runs through the whole flow roughly as the original one. 
	 * If the flow was killed by JF_KillFLow(), or reached the end time limit, 
	 * or the flow was not defined to allow rerun, this function returns error. 
	 * In addition, flow instantiation procedure is subject to failure.
	 * 
	 * The variable string must be in the following format:
     *   name=Value [&name=Value ...]
	 * 
	 * JF_RerunInstance() is asynchronous. It returns when the request has been 
	 * successfully sent to the master logging host. Any failure of the request on 
	 * the master logging host will NOT make JF_RerunInstance() fail, because 
	 * by then the function has already returned. Thus, to find out if a flow is 
	 * truly started, a user must actively poll the list of running flows either 
	 * by using JF_GetInstances() or JF_GetFlowInstanceInfo(). The flow with new id 
	 * appears in the output if it is truly started.
	 *
	 * @param id -- The flow instance id
     * @param variableList -- The variable list
     * @param startPointsOnly -- Specifies if the flow should be rerun from starting points
	 */
	public void rerunInstance (long id, String variableList, boolean startPointsOnly)
		   throws JFException, IOException
	{
		// All checks run before any request is sent, in this order: server version for start-point
		// reruns, then the flow's state, then the variable text. A failure at any step throws, and
		// nothing is rerun.
		if (startPointsOnly) {
			JFConfigManager.checkServerVersionCompatible(new JFVersion("8.3"), 
					JFResource.getString("Rerun_From_Starting_Points_Only"));
		}

		/* check if it is to rerun an active flow and if the mbatchd version is compatible */
		if (getInstance(id).getState() != JFFlowInstance.FLOW_EXIT)
		{
			// Reaching this check costs a full remote lookup of the flow, and lookup errors stop
			// the rerun. For any state other than 3 the server must be 8.3 or newer.
			JFConfigManager.checkServerVersionCompatible(new JFVersion("8.3"), 
					JFResource.getString("Rerun_Active_Flow"));
		}
		
		/* check if variableList contains non ascii character. */
		if (JFCommon.containNonASCIIChar(variableList) ) {
			// Variable text with non-ASCII characters is rejected locally, with a formatted
			// message naming the rerun-with-variables action.
			Object[] msgArgs = new Object [1];
			msgArgs[0] = JFResource.getString("Rerun_flow_instance_with_var");
			String msgFormat = JFResource.getString("Localized_input_not_supported");
			MessageFormat format = new MessageFormat(msgFormat);
			throw new JFException(format.format(msgArgs));
		}

		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_RerunInstance");
		
		invoker.inParams.addParam("id", id);
		
		// A null list is sent as "", so the server always receives the parameter.
		if (variableList != null) {
			invoker.inParams.addParam("variableList", variableList);
		}
		else {
			invoker.inParams.addParam("variableList", "");
		}
		
		invoker.inParams.addParam("startPointsOnly", startPointsOnly);
		// As described above, success here means only that the request was accepted. The new flow
		// must be found by polling.
		invoker.invoke();
			
		int errStatus = invoker.outParams.getParamInt("return");
			
		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (iMgrErrorToString(errStatus));
			
	}

	/**
	 * Package-private. The signal id is passed through unchanged and is not checked here.
	 */
	void signalInstance (long id, int signalId)
		   throws JFException, IOException
	{
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_SignalInstance");
		int errStatus;

		invoker.inParams.addParam("id", id);
		invoker.inParams.addParam("signalId", signalId);
		invoker.invoke();
		errStatus = invoker.outParams.getParamInt ("return");

		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (iMgrErrorToString(errStatus));
	}

	/**
	 * Completes a dependency for the specified work item. 
	 */
	public void completeDependency (JFEvent event, String workItemName)
		   throws JFException, IOException
	{
		// Requires a server of version 5.5 or newer. The check throws before the work item name is
		// parsed.
		JFConfigManager.checkServerVersionCompatible(new JFVersion("5.5"), 
				JFResource.getString("Complete_dependency"));
		
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_CompleteDependency");
		int errStatus, id = 0;

		// extract the id
		int pos = workItemName.indexOf(':');
		
		// Work item names must begin with "<id>:". pos <= 0 rejects both a name with no colon and
		// one that starts with a colon. Example: "123:sub:job" gives id 123.
		if (pos <= 0)
		{
			throw new JFException (JFResource.getString("INVALID_WORK_ITEM_NAME"));
		}
		
		String idPrefix = workItemName.substring(0, pos);
		try {
			// The id must fit in an int. A larger or non-numeric prefix is reported as an invalid
			// work item name.
			id = Integer.parseInt(idPrefix);
		} 
		catch (NumberFormatException e) {
			throw new JFException (JFResource.getString("INVALID_WORK_ITEM_NAME"));
		}
		
		String eventParentName;
		// The parent is everything before the last colon: "123:sub:job" gives "123:sub".
		String workItemParentName = getParentName(workItemName);
		
		// The caller's event is modified below. A proxy event gets its Destination set to the id
		// prefix, e.g. "123". Any other event has its parent name replaced with the work item's
		// parent when the two differ.
		eventParentName = getParentName(event.getFullWorkItemName());
		if (event.isProxy()) {
			// if using JFProxyDependency, the destination is <id>:
			event.setAttribute("Destination", idPrefix);
		}
		else if (!workItemParentName.equals(eventParentName)) {
			event.setParentName(workItemParentName);
		}

		invoker.inParams.addParam("id", id);
		invoker.inParams.addParam("workItemName", workItemName);
		invoker.inParams.addParam("dependency", event);
		invoker.invoke();
		errStatus = invoker.outParams.getParamInt("return");
		
		// Failure messages here are prefixed with the COMP_DEP_FAIL text, unlike the other calls
		// in this class.
		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (JFResource.getString("COMP_DEP_FAIL") + iMgrErrorToString(errStatus));
	}

	/**
	 * Gets the current policy information from the server.
	 * 
	 * Returns null if the server does not support this call.
	 */
	public JFInstanceManagerPolicy getPolicyInfo ()
		   throws JFException, IOException
	{
		try {
			// An older server is not an error here. The version check's exception is swallowed and
			// null is returned, so callers must handle null.
			JFConfigManager.checkServerVersionCompatible(new JFVersion("6.2"), 
					JFResource.getString("Get_policy_info"));
		} catch (JFException e1) {
			// version not supported
			return null;
		}

		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_GetPolicyInfo");
		int errStatus;

		// The Kerberos ticket cache is attached only for non-external logins on systems other than
		// Windows. A missing os.name property, or a null or empty cache, sends no KRBTGT
		// parameter.
		String OSName = System.getProperty("os.name");
		if (!JFConfigManager.isExternalLogin() && 
			OSName != null && ! OSName.startsWith("Windows")) {
			String krbCache = JFSecurityUtils.getKRBCache();
			if (krbCache != null && !krbCache.isEmpty()) {
				invoker.inParams.addParam("KRBTGT", krbCache);
			}
		}

		invoker.invoke();
		errStatus = invoker.outParams.getParamInt ("return");
		if (IMGR_ERR_NO_ERROR != errStatus) {
			throw new JFException (JFResource.getString("JFCFG_GET_SERVER_POLICY_FAIL") + iMgrErrorToString(errStatus));
		}
		
		return invoker.outParams.getParamPolicyInfo("policy");
	}

	/**
	 * Returns everything before the last colon, or "" when there is none: "a:b:c" gives "a:b", and
	 * "abc" gives "".
	 */
	private String getParentName(String workItemName) 
	{
		int pos = workItemName.lastIndexOf(':');
		if (pos == -1) {
			return "";
		}
		
		return workItemName.substring(0, pos);
	}
	
	/**
	 * Expects "<id>:<x>:<y>:<name>" and returns <name>, which may itself contain colons. The id
	 * prefix must equal id.
	 */
	private String getRealJobName(long id, String jobname)
	           throws JFException
	{
		StringTokenizer st = null;
		long idTmp = 0;
		String realJobName = null;
		
		// StringTokenizer skips empty tokens, so a run of colons counts as one separator:
		// "42::a:b:job" is read like "42:a:b:job".
		st = new StringTokenizer(jobname, ":");
		try {
			// A non-numeric first token is reported as an invalid id. Missing tokens are reported
			// as an invalid name.
			idTmp = Long.parseLong(st.nextToken()); // token id
			st.nextToken();
			st.nextToken();
			// nextToken("") switches to an empty delimiter set and returns the rest of the string,
			// which starts with the colon after the third token; substring(1) drops that colon.
			// Example: "42:a:b:job:x" gives "job:x". A trailing colon, as in "42:a:b:", yields an
			// empty name. "42:a:b", which stops right after the third token, throws
			// NoSuchElementException and is reported as an invalid name.
			realJobName = st.nextToken("").substring(1);  //jobname
		}
		catch (NumberFormatException e)
		{
			throw new JFException(JFResource.getString("JOB_INVALID_ID"));
		}
		catch (NoSuchElementException e)
		{
			throw new JFException(JFResource.getString("JOB_INVALID_NAME"));
		} 
		
		if (realJobName == null)
		{
			throw new JFException(JFResource.getString("JOB_INVALID_NAME"));
		}
			
		// A well-formed name that belongs to another flow is rejected before any request is sent.
		if (idTmp != id)
		{
			throw new JFException(JFResource.getString("JOB_INVALID_ID"));
		}
			
		
		return realJobName;
	}
	
	/**
	 * Marks the named job as a rerun starting point in flow id. This needs a server of 8.0 or
	 * newer, and 8.3 or newer unless the flow is in state 3. Only the part of jobname after its
	 * third colon is sent. inallElements is passed to the server as is.
	 */
	public void setJobAsRerunStartingPoint(long id, String jobname, boolean inallElements)
		   throws JFException, IOException
	{
		String realJobName = null;
		
		JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"), 
				JFResource.getString("Set_Unset_Starting_Point"));
		
		/* check if the flow is active and if the mbatchd version is compatible */
		if (getInstance(id).getState() != JFFlowInstance.FLOW_EXIT)
		{
			JFConfigManager.checkServerVersionCompatible(new JFVersion("8.3"), 
					JFResource.getString("Set_Start_Point_For_Active_Flow"));
		}

		try {
			// The name is parsed only after the remote state lookup, so a malformed name still
			// costs one server round trip and may fail with a lookup error first.
			realJobName = getRealJobName(id, jobname);
		}
		catch (JFException e)
		{
			throw e;
		}
		
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_SetJobAsRerunStartingPoint");
		
		invoker.inParams.addParam("id", id);
		invoker.inParams.addParam("jobname", realJobName);
		invoker.inParams.addParam("inallelements", inallElements);
		invoker.invoke();
			
		int errStatus = invoker.outParams.getParamInt("return");
			
		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (iMgrErrorToString(errStatus));

	}
	
	/**
	 * Same version checks and name parsing as setJobAsRerunStartingPoint, but for a job array.
	 */
	public void setJobArrayAsRerunStartingPoint(long id, String jobname, boolean inallElements)
		   throws JFException, IOException
	{
		String realJobName = null;
		
		JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"), 
				JFResource.getString("Set_Unset_Starting_Point"));
		
		/* check if the flow is active and if the mbatchd version is compatible */
		if (getInstance(id).getState() != JFFlowInstance.FLOW_EXIT)
		{
			JFConfigManager.checkServerVersionCompatible(new JFVersion("8.3"), 
					JFResource.getString("Set_Start_Point_For_Active_Flow"));
		}
		
		try {
			realJobName = getRealJobName(id, jobname);
		}
		catch (JFException e)
		{
			throw e;
		}
		
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_SetJobArrayAsRerunStartingPoint");
		
		invoker.inParams.addParam("id", id);
		invoker.inParams.addParam("jobname", realJobName);
		invoker.inParams.addParam("inallelements", inallElements);
		invoker.invoke();
			
		int errStatus = invoker.outParams.getParamInt("return");
			
		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (iMgrErrorToString(errStatus));
	}
	
	/**
	 * Clears a starting point. Same version and name rules as setJobAsRerunStartingPoint, with no
	 * inallElements flag.
	 */
	public void unsetJobAsRerunStartingPoint(long id, String jobname)
		throws JFException, IOException
	{
		String realJobName = null;
		
		JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"), 
				JFResource.getString("Set_Unset_Starting_Point"));
		
		/* check if the flow is active and if the mbatchd version is compatible */
		if (getInstance(id).getState() != JFFlowInstance.FLOW_EXIT)
		{
			JFConfigManager.checkServerVersionCompatible(new JFVersion("8.3"), 
					JFResource.getString("Set_Start_Point_For_Active_Flow"));
		}
	
		try {
			realJobName = getRealJobName(id, jobname);
		}
		catch (JFException e)
		{
			throw e;
		}
		
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_unSetJobAsRerunStartingPoint");
		
		invoker.inParams.addParam("id", id);
		invoker.inParams.addParam("jobname", realJobName);
		invoker.invoke();
			
		int errStatus = invoker.outParams.getParamInt("return");
			
		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (iMgrErrorToString(errStatus));

	}
	
	/**
	 * Clears a job array starting point, with the same rules as unsetJobAsRerunStartingPoint.
	 */
	public void unsetJobArrayAsRerunStartingPoint(long id, String jobname)
		throws JFException, IOException
	{
		String realJobName = null;

		JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"), 
				JFResource.getString("Set_Unset_Starting_Point"));
		
		/* check if the flow is active and if the mbatchd version is compatible */
		if (getInstance(id).getState() != JFFlowInstance.FLOW_EXIT)
		{
			JFConfigManager.checkServerVersionCompatible(new JFVersion("8.3"), 
					JFResource.getString("Set_Start_Point_For_Active_Flow"));
		}
	
		try {
			realJobName = getRealJobName(id, jobname);
		}
		catch (JFException e)
		{
			throw e;
		}
		
		JFMethodInvoker invoker = new JFMethodInvoker (instanceManagerInvoker, "JF_unSetJobArrayAsRerunStartingPoint");
		
		invoker.inParams.addParam("id", id);
		invoker.inParams.addParam("jobname", realJobName);
		invoker.invoke();
			
		int errStatus = invoker.outParams.getParamInt("return");
			
		if (IMGR_ERR_NO_ERROR != errStatus)
			throw new JFException (iMgrErrorToString(errStatus));

	}
}
