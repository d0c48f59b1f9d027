/*
 * Client-side manager that turns flow-definition work (submit, duplicate, update, run, trigger,
 * version, publish, hold, release, remove, query) into named remote calls on a scheduler service
 * proxy. Each remote operation builds a fresh JFMethodInvoker for one remote method name, adds
 * input parameters, invokes it and reads the integer "return" output. Failure codes become a
 * JFException carrying localized text from one of two code-to-text tables; the version-history
 * query and a not-found pseudo-flow query return empty arrays instead. The full submit variants
 * share one fixed order: reject guests, prefix the flow name with owner or user, validate, check
 * feature support against the server version, stamp time zone data, attach an encrypted
 * credential, then send the flow, so the caller's JFFlow object comes back renamed and modified.
 * The only state shared between calls is the service proxy made in the constructor and a lazily
 * created encryptor.
 */
package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Node;

/**
* <p> This class defines a flow definition manager that supports various
*      flow management tasks like creating a flow, removing a flow and so on.
*
*</p>
*/
public class JFFlowDefinitionManager
{
    /**
     * Proxy for the remote service named "JFScheduler", created once per manager; every remote
     * operation wraps it in a new JFMethodInvoker, so calls share this proxy but never share
     * parameter or result state.
     */
    private JFServiceProxy schedulerInvoker = null;
    /**
     * Encryptor used by addFlowCredential; it is created on the first non-empty credential and
     * then reused by every later submission through this same manager instance.
     */
    private JFEncryptionINF      m_encryption = null;
    /**
     * Key bytes handed to JFEncryptor.getEncryptor when the encryptor is first built; static, so
     * every manager instance uses the same key.
     */
    private static
    final byte[] KEY =
                { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                  0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * Constructor
     */
    public
    JFFlowDefinitionManager()
    throws JFException
    {
        // The constructor's only work, so any JFException it declares can only come from building
        // this proxy, before any remote call is attempted.
        schedulerInvoker = new JFServiceProxy("JFScheduler");
    }

    /* Error code related to pseudo flow functionalities */
    private static final int IMGR_ERR_NO_ERROR                = 0;
    /**
     * Result codes from the pseudo-flow and proxy calls, decoded by iMgrErrorToString. They sit in
     * a different numeric space from the SCHED_ERR codes below, so a code must be decoded with the
     * table that matches the remote call that produced it.
     */
    private static final int IMGR_ERR_FILTER_SYNTAX           = 8001;
    private static final int IMGR_ERR_UNKNOWN_STATE           = 8002;
    private static final int IMGR_ERR_POLICY_FAILED           = 8003;
    private static final int IMGR_ERR_NOT_FOUND               = 8004;
    private static final int IMGR_ERR_INVALID_OPERATION       = 8005;
    private static final int IMGR_ERR_OUT_OF_MEMORY           = 8006;
    private static final int IMGR_ERR_NOT_IMPLEMENTED         = 8007;
    private static final int ENGINE_ERR_PERMISSION_DENIED     = 2013;
    private static final int IMGR_ERR_FLOW_STILL_ACTIVE       = 2014;
    private static final int IMGR_ERR_FLOW_NOT_FOUND          = 2015;
    private static final int IMGR_ERR_FLOW_NOT_EXIT           = 2016;
    private static final int IMGR_ERR_REQUEST_UNSUPPORTED     = 2017;
    private static final int IMGR_ERR_DUPLICATE_FLOW          = 2018;
    private static final int IMGR_ERR_FLOW_RERUN_DELAY        = 2029;
    /**
     * 22 is also listed in schedulerErrorToString, so both decoders give this code the same text.
     */
    private static final int SNAPSHOT_INPROCESS_NOTIFICATION  = 22;
    private static final int INVALID_USER_NAME                = 37;

    /**
     * Convert arch error code to Strings character
     */
    private
    String
    iMgrErrorToString(int errorCode)
    {
        // Picks a localized message for a code from the pseudo-flow and proxy calls. Every code
        // without a case, for example 8000 or 2019, falls to the generic IMGR_ERR_UNKNOWN text, so
        // the caller always gets a resource lookup rather than an empty string.
        switch (errorCode)
        {
            case IMGR_ERR_NO_ERROR:
                return JFResource.getString("IMGR_ERR_NO_ERROR");
            // COMMON_ERR_PERMISSION_DENIED is 7, declared further down, and shares one message
            // with ENGINE_ERR_PERMISSION_DENIED (2013). The value 7 equals
            // SCHED_ERR_PERMISSION_DENIED, but the two decoders are separate switches, so each
            // keeps its own text for 7.
            case COMMON_ERR_PERMISSION_DENIED:
            case ENGINE_ERR_PERMISSION_DENIED:
                return JFResource.getString("IMGR_ERR_COMMON_PERMISSION_DENIED");
            case SNAPSHOT_INPROCESS_NOTIFICATION:
                return JFResource.getString("SNAPSHOT_INPROCESS_NOTIFICATION");
            case INVALID_USER_NAME:
                return JFResource.getString("INVALID_USER_NAME");
            case IMGR_ERR_FLOW_STILL_ACTIVE:
                return JFResource.getString("IMGR_ERR_FLOW_STILL_ACTIVE");
            case IMGR_ERR_FLOW_NOT_FOUND:
                return JFResource.getString("IMGR_ERR_FLOW_NOT_FOUND");
            case IMGR_ERR_FLOW_NOT_EXIT:
                return JFResource.getString("IMGR_ERR_FLOW_NOT_EXIT");
            case IMGR_ERR_REQUEST_UNSUPPORTED:
                return JFResource.getString("IMGR_ERR_REQUEST_UNSUPPORTED");
            case IMGR_ERR_DUPLICATE_FLOW:
                return JFResource.getString("IMGR_ERR_DUPLICATE_FLOW");
            case IMGR_ERR_FLOW_RERUN_DELAY:
                return JFResource.getString("IMGR_ERR_FLOW_RERUN_DELAY");
            case IMGR_ERR_FILTER_SYNTAX:
                return JFResource.getString("IMGR_ERR_FILTER_SYNTAX");
            case IMGR_ERR_UNKNOWN_STATE:
                return JFResource.getString("IMGR_ERR_UNKNOWN_STATE");
            case IMGR_ERR_POLICY_FAILED:
                return JFResource.getString("IMGR_ERR_POLICY_FAILED");
            case IMGR_ERR_NOT_FOUND:
                return JFResource.getString("IMGR_ERR_NOT_FOUND");
            case IMGR_ERR_INVALID_OPERATION:
                return JFResource.getString("IMGR_ERR_INVALID_OPERATION");
            case IMGR_ERR_OUT_OF_MEMORY:
                return JFResource.getString("IMGR_ERR_OUT_OF_MEMORY");
            case IMGR_ERR_NOT_IMPLEMENTED:
                return JFResource.getString("IMGR_ERR_NOT_IMPLEMENTED");
            default:
                return JFResource.getString("IMGR_ERR_UNKNOWN");
        }
    }

    /**
     * Get pseudo flow definitions based on the JFFilter.
     *
     * @param filter the filter to select pseudo flow definitions.
     * @return an array of JFPseudoFlow objects
     */
    public JFPseudoFlow[]
    getPseudoFlows(JFFilter filter)
    throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        JFMethodInvoker
        invoker = new JFMethodInvoker(schedulerInvoker,
                                      "JF_GetPseudoFlowDef");

        if (null != filter)
        {
            /* We are just interested in user filter */
            String filterString = null;
            // Only the user criterion of JFFilter is forwarded, written as "user=" plus the name;
            // user "u1" becomes "user=u1". A non-null filter whose user is null therefore sends no
            // filter parameter, exactly like passing null.
            if (null != filter.getUser())
                filterString = "user=" + filter.getUser();

            if (null != filterString)
            {
                invoker.inParams.addParam("filter",
                                          filterString);
            }
        }
        // Input parameters must all be added before this call, since the outputs read below come
        // from this single invocation.
        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        if (IMGR_ERR_NO_ERROR != returnCode)
        {
            // Not-found is turned into a zero-length array, so callers see "no pseudo flows"
            // rather than an exception; every other non-zero code throws.
            if (IMGR_ERR_NOT_FOUND == returnCode)
            {
                return new JFPseudoFlow[0];
            } else
            {
                // The message is the decoded text alone, with no operation prefix, unlike the
                // scheduler operations further down.
                throw new com.platform.LSFJobFlow.api.JFException(iMgrErrorToString(returnCode));
            }
        }

        // Read only on success, so the array output is never touched after a failing return code.
        return invoker.outParams.getParamPseudoFlowDefArray("pseudoFlowDef");
    }

    /**
     * Result codes from the scheduler's flow operations, decoded by schedulerErrorToString; 0 is
     * success and is the value every flow operation compares against. Code 10
     * (SCHED_ERR_NOT_SAS_FLOW) is examined by the submit methods before any decoding happens.
     */
    private static final int SCHED_ERR_NO_ERROR               = 0;
    private static final int SCHED_ERR_FLOW_NOT_FOUND         = 1;
    private static final int SCHED_ERR_DUPLICATE_FLOW         = 2;
    private static final int SCHED_ERR_INVALID_FILTER         = 3;
    private static final int SCHED_ERR_FLOW_PARSE             = 4;
    private static final int SCHED_ERR_PERSIST                = 5;
    private static final int SCHED_ERR_EXCEPTION              = 6;
    private static final int SCHED_ERR_PERMISSION_DENIED      = 7;
    private static final int SCHED_ERR_DUPLICATE_JOBNAME      = 8;
    private static final int SCHED_ERR_SUB_JOBNAME_INVALID    = 9;
    private static final int SCHED_ERR_NOT_SAS_FLOW           = 10;
    private static final int SCHED_ERR_GUEST_ACCESS_DENIED    = 11;
    private static final int SCHED_ERR_INVALID_TRIGGER_EVENTS = 12;
    private static final int SCHED_ERR_FAIL_TO_LOCATE_TARGET_FLOW = 13;
    private static final int SCHED_ERR_TARGET_FLOW_NOT_PUBLISHED  = 14;
    private static final int SCHED_ERR_MAX_DYNAMIC_FLOWS_DEPTH_REACHED = 15;
    private static final int SCHED_ERR_FLOW_IS_NOT_DYNAMIC_FLOW= 16;
    private static final int SCHED_ERR_LIMIT_GROUP_ADMIN       = 17;
    private static final int SCHED_ERR_JOB_PERMISSION_DENIED   = 18;
    private static final int SCHED_ERR_FLOW_OWNER_IS_VAR       = 19;
    private static final int SCHED_ERR_JOBARRAY_ELEMENT_DEPENDENCY = 20;
    private static final int SCHED_ERR_FLOW_VERSION_NOT_FOUND  = 21;
    /**
     * 4002 lies outside the small sequential range but is decoded by the same table as codes 0 to
     * 21.
     */
    private static final int SCHED_ERR_PROXY_EXISTS           = 4002;

    // Completion dependency error strings
    private static final int COMP_DEP_WORK_ITEM_NOT_FOUND     = 2034;
    /**
     * Codes returned by the completion-dependency call; completeDependency passes them through
     * schedulerErrorToString, which has a case for each of 2034 to 2037.
     */
    private static final int COMP_DEP_EVENT_ALREADY_OCCURRED  = 2035;
    private static final int COMP_DEP_EVENT_NOT_FOUND         = 2036;
    private static final int COMP_DEP_FLOW_ONHOLD             = 2037;

    // Common error codes
    private static final int COMMON_ERR_PERMISSION_DENIED     = 7;

    /**
     * Convert numeric error code to Strings character
     */
    private
    String
    schedulerErrorToString(int errorCode)
    {
        // Maps a scheduler result code to localized text that callers append after an operation
        // prefix. Unlike iMgrErrorToString, a code without a case yields an empty string, so the
        // exception message is then the prefix alone; code 10, for instance, has no case here.
        switch (errorCode)
        {
            case SCHED_ERR_NO_ERROR:
                return JFResource.getString("SCHED_ERR_NO_ERROR");
            case SCHED_ERR_FLOW_NOT_FOUND:
                return JFResource.getString("SCHED_ERR_FLOW_NOT_FOUND");
            case SCHED_ERR_DUPLICATE_FLOW:
                return JFResource.getString("SCHED_ERR_DUPLICATE_FLOW");
            case SCHED_ERR_INVALID_FILTER:
                return JFResource.getString("SCHED_ERR_INVALID_FILTER");
            case SCHED_ERR_FLOW_PARSE:
                return JFResource.getString("SCHED_ERR_FLOW_PARSE");
            case SCHED_ERR_PERSIST:
                return JFResource.getString("SCHED_ERR_PERSIST");
            case SCHED_ERR_EXCEPTION:
                return JFResource.getString("SCHED_ERR_EXCEPTION");
            case SCHED_ERR_PERMISSION_DENIED:
                return JFResource.getString("SCHED_ERR_PERMISSION_DENIED");
            case SCHED_ERR_DUPLICATE_JOBNAME:
                return JFResource.getString("SCHED_ERR_DUPLICATE_JOBNAME");
            case SCHED_ERR_SUB_JOBNAME_INVALID:
                return JFResource.getString("SCHED_ERR_SUB_JOBNAME_INVALID");
            case SCHED_ERR_GUEST_ACCESS_DENIED:
                return JFResource.getString("SCHED_ERROR_GUEST_ACCOUNT_DENIED");
            case SCHED_ERR_INVALID_TRIGGER_EVENTS:
                return JFResource.getString("SCHED_ERR_INVALID_TRIGGER_EVENTS");
            case SCHED_ERR_FAIL_TO_LOCATE_TARGET_FLOW:
                return JFResource.getString("SCHED_ERR_FAIL_TO_LOCATE_TARGET_FLOW");
            case SCHED_ERR_MAX_DYNAMIC_FLOWS_DEPTH_REACHED:
                return JFResource.getString("SCHED_ERR_MAX_DYNAMIC_FLOWS_DEPTH_REACHED");
            case SCHED_ERR_TARGET_FLOW_NOT_PUBLISHED:
                return JFResource.getString("SCHED_ERR_TARGET_FLOW_NOT_PUBLISHED");
            case SCHED_ERR_FLOW_IS_NOT_DYNAMIC_FLOW:
                return JFResource.getString("SCHED_ERR_FLOW_IS_NOT_DYNAMIC_FLOW");
            case SCHED_ERR_LIMIT_GROUP_ADMIN:
                return JFResource.getString("SCHED_ERR_LIMIT_GROUP_ADMIN");
            // The shared SNAPSHOT_INPROCESS_NOTIFICATION constant (22) gives this table and
            // iMgrErrorToString the same text for that code.
            case SNAPSHOT_INPROCESS_NOTIFICATION:
                return JFResource.getString("SNAPSHOT_INPROCESS_NOTIFICATION");
            case SCHED_ERR_FLOW_OWNER_IS_VAR:
                return JFResource.getString("SCHED_ERR_FLOW_OWNER_IS_VAR");
            case SCHED_ERR_PROXY_EXISTS:
                return JFResource.getString("SCHED_ERR_PROXY_EXISTS");
            case COMP_DEP_WORK_ITEM_NOT_FOUND:
                return JFResource.getString("COMP_DEP_WORK_ITEM_NOT_FOUND");
            case COMP_DEP_EVENT_ALREADY_OCCURRED:
                return JFResource.getString("COMP_DEP_EVENT_ALREADY_OCCURRED");
            case COMP_DEP_EVENT_NOT_FOUND:
                return JFResource.getString("COMP_DEP_EVENT_NOT_FOUND");
            case COMP_DEP_FLOW_ONHOLD:
                return JFResource.getString("COMP_DEP_FLOW_ONHOLD");
            // Job-level permission denial (18) reads the same resource key as flow permission
            // denial (7), so the two codes produce identical messages.
            case SCHED_ERR_JOB_PERMISSION_DENIED:
            {
                return JFResource.getString("SCHED_ERR_PERMISSION_DENIED");
            }
            case SCHED_ERR_JOBARRAY_ELEMENT_DEPENDENCY:
            {
                return JFResource.getString("SCHED_ERR_JOBARRAY_ELEMENT_DEPENDENCY");
            }
            case SCHED_ERR_FLOW_VERSION_NOT_FOUND:
            {
                return JFResource.getString("SCHED_ERR_FLOW_VERSION_NOT_FOUND");
            }
            default:
                // An empty string rather than a generic message: callers concatenate this after a
                // prefix such as the SCHED_SUBMIT_FLOW text, so the prefix stands alone.
                return "";
        }
    }

    /**
     * Add the encrypted credential, together with the flow name,
     * to the flow.
     */
    private void addFlowCredential(JFFlow flow, String credential)
    throws JFException
    {
        // A null or empty credential returns before anything else, so no APP_AUTH attribute is set
        // and no encryptor is created.
        if (credential==null || credential.equals(""))
            return;

        // The plain text joins the credential and the flow's current name, Unicode-escaped, with a
        // comma: credential "c" gives "c," followed by the escaped name. Callers run this after
        // the name has been prefixed, so the name bound into the credential is the final one the
        // scheduler stores.
        String raw_cred = credential + "," + JFUTFConverter.toUnicodeEscape(flow.getName());

        // The encryptor is built on first use and cached in the field, so later credentials on
        // this manager reuse it instead of calling getEncryptor again.
        if (m_encryption == null) {
            try {
                m_encryption = JFEncryptor.getEncryptor(KEY);
            } catch (Exception ex) { }
        }

        // String.getBytes() with no argument encodes using the JVM's default charset before
        // marshallChannel produces the string form stored on the flow.
        String encrypted_cred = m_encryption.marshallChannel(raw_cred.getBytes());

        // The encrypted value travels inside the flow definition as its APP_AUTH attribute; each
        // caller runs this before adding the flow as the "xmlFlowDef" parameter.
        flow.setAttribute("APP_AUTH", encrypted_cred);
    }

    /**
     * Submit flow definition to scheduler daemon.
     *
     * @param flow the flow to be submitted
     * @param comments a string as flow version's comments.
     * @param exec_now whether to execute flow immediately
     * @param credential credential attached to the flow, may be null
     */
    public void
    submitFlow(JFFlow flow, String comments, boolean exec_now, String credential)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // The acting user comes from the login manager. Guests are rejected first, before any
        // version check, renaming or remote call, so a rejected submission leaves the caller's
        // flow unchanged.
        JFUser user = new JFUser(JFLoginManager.getUserName());
        if (user.isGuest()) // we do not allow guest to manage flow
        {
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                                              JFResource.getString("SCHED_ERR_GUEST_ACCOUNT_DENIED"));
        }

        // Only non-empty comments trigger the 8.0 server-version check; null and "" skip it, which
        // is what the overloads without a comments argument rely on by passing "".
        if (comments != null   &&
            comments.length() > 0)
        {
           JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"),
                                                        JFResource.getString("Submit_with_comments"));
        }

        // Three names drive the prefix rule below: the flow's current name, the user name in the
        // form returned by toJSUserName, and the optional Owner attribute.
        String flowname = flow.getName();
        String username = user.toJSUserName();
        String flowowner = flow.getAttribute("Owner");

        // A non-empty Owner runs two server-version checks, 9.12 through checkServerVersionInvalid
        // and then 9.107 through checkServerVersionCompatible, both before the name is rewritten.
        if (flowowner != null && flowowner.length() > 0) {
            JFConfigManager.checkServerVersionInvalid(new JFVersion("9.12"),
                                                      JFResource.getString("Flow_owner"));
            JFConfigManager.checkServerVersionCompatible(new JFVersion("9.107"),
                                                         JFResource.getString("Flow_owner"));
        }

        // Prefixes are applied in place on the caller's flow. With owner "ops" and user "u1":
        // "ops:f" is kept, "u1:f" becomes "ops" plus ":f", giving "ops:f", and "f" becomes
        // "ops:f". With no owner, "f" becomes "u1:f" and "u1:f" stays. A name with some other
        // prefix gains the new one in front: "x:f" becomes "ops:x:f", or "u1:x:f" without an
        // owner.
        if (flowowner!=null && (!flowowner.equals(""))) {
            if (!flowname.startsWith(flowowner+":")) {
                if (flowname.startsWith(username+":"))
                    flow.setName(flowowner+flowname.substring(username.length()));
                else
                    flow.setName(flowowner+":"+flowname);
            }
        } else {
            if (!flowname.startsWith(username+":"))
                flow.setName(username+":"+flowname);
        }

        // Validation runs on the renamed flow, so any name rules it applies see the final prefixed
        // form.
        flow.validate();

        // Feature-by-feature server-version checks; they run after validation and before anything
        // is sent.
        checkFlowBackwardCompat(flow);

        // Stamps time zone name and offset onto the flow according to the configured mode, before
        // the flow is serialized into the request.
        setTimeZoneInfo(flow);

        // Remote method JF_SubmitFlow. The credential is attached after the invoker exists but
        // before the flow is added as a parameter.
        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_SubmitFlow");

        addFlowCredential(flow, credential);

        invoker.inParams.addParam("xmlFlowDef", flow);
        // exec_now is sent under the name "ready"; comments go through as given and may be null
        // when the four-argument overload is called directly.
        invoker.inParams.addParam("ready", exec_now);
        invoker.inParams.addParam("comments", comments);

        invoker.invoke();

        int returnCode =
        invoker.outParams.getParamInt("return");
        // Code 10 with no credential gets a dedicated license message. With a credential it falls
        // through to the generic path, where schedulerErrorToString has no case for 10 and returns
        // "".
        if (SCHED_ERR_NOT_SAS_FLOW == returnCode && null == credential)
            throw new JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                  JFResource.getString("ERR_REQUIRE_FULL_LICENSE"));

        // On failure the service may also return structured error records under "errormessages".
        // If reading them throws, a plain message is thrown instead, so the failure is reported
        // either way.
        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            JFDaemonExceptionData[] excetpionArray = null;
            try
            {
                excetpionArray =
                invoker.outParams.getParamExceptions("errormessages");
            } catch (Exception e)
            {
                throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                                                  schedulerErrorToString(returnCode));
            }
            // Carries both the decoded text and the records read above.
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW") +
                                                              schedulerErrorToString(returnCode),
                                                              excetpionArray);
        }
    }

    /**
     * Submit flow definition to scheduler daemon.
     *
     * @param flow the flow to be submitted
     * @param comments a string as flow version's comments.
     * @param exec_now whether to execute flow immediately
     */
    public void
    submitFlow(JFFlow flow, String comments, boolean exec_now)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // A null credential means no APP_AUTH attribute, and lets code 10 produce the license
        // message.
        submitFlow(flow, comments, exec_now, null);
    }

    /**
     * Submit flow definition to scheduler daemon.
     *
     * @param flow the flow to be submitted
     * @param exec_now whether to execute flow immediately
     * @param credential credential attached to the flow, may be null
     */
    public void
    submitFlow(JFFlow flow, boolean exec_now, String credential)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Empty comments skip the 8.0 comments check.
        submitFlow(flow, "", exec_now, credential);
    }

    /**
     * Submit flow definition to scheduler daemon.
     *
     * @param flow the flow to be submitted
     * @param exec_now whether to execute flow immediately
     */
    public void
    submitFlow(JFFlow flow, boolean exec_now)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Empty comments and no credential: no comments check and no encryption.
        submitFlow(flow, "", exec_now, null);
    }

    /**
     * Submit a duplicated flow based off an existing flow.
     *
     * @param flow the flow to be submitted
     * @param comments a string as flow version's comments.
     * @param exec_now whether to execute flow immediately
     * @param credential credential attached to the flow, may be null
     * @return the name of the duplicated flow
     */

    public String
    submitDuplicateFlow(JFFlow flow, String comments, boolean exec_now, String credential)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Same guest rejection, naming, validation, compatibility and time-zone steps as
        // submitFlow, but comments trigger no version check here; they are sent to the service as
        // given.
        JFUser user = new JFUser(JFLoginManager.getUserName());
        if (user.isGuest()) // we do not allow guest to manage flow
        {
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                                              JFResource.getString("SCHED_ERR_GUEST_ACCOUNT_DENIED"));
        }

        String flowname = flow.getName();
        String username = user.toJSUserName();
        String flowowner = flow.getAttribute("Owner");

        if (flowowner != null && flowowner.length() > 0) {
            JFConfigManager.checkServerVersionInvalid(new JFVersion("9.12"),
                                                      JFResource.getString("Flow_owner"));
            JFConfigManager.checkServerVersionCompatible(new JFVersion("9.107"),
                                                         JFResource.getString("Flow_owner"));
        }

        // Same prefix rule as submitFlow: owner "ops", user "u1" and name "u1:f" give "ops:f".
        if (flowowner!=null && (!flowowner.equals(""))) {
            if (!flowname.startsWith(flowowner+":")) {
                if (flowname.startsWith(username+":"))
                    flow.setName(flowowner+flowname.substring(username.length()));
                else
                    flow.setName(flowowner+":"+flowname);
            }
        } else {
            if (!flowname.startsWith(username+":"))
                flow.setName(username+":"+flowname);
        }

        flow.validate();

        checkFlowBackwardCompat(flow);

        setTimeZoneInfo(flow);
        // The duplicate feature needs 5.5. This check comes after renaming, validation and
        // time-zone stamping, so if it throws the caller's flow is already renamed and stamped.
        JFConfigManager.checkServerVersionCompatible(new JFVersion("5.5"),
                                                     JFResource.getString("Duplicated_flow"));

        // JF_SubmitDuplicateFlow; the service assigns the duplicate's name and returns it under
        // "duplicateName".
        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_SubmitDuplicateFlow");

        addFlowCredential(flow, credential);

        invoker.inParams.addParam("xmlFlowDef", flow);
        invoker.inParams.addParam("ready", exec_now);
        invoker.inParams.addParam("comments", comments);

        invoker.invoke();

        int returnCode =
        invoker.outParams.getParamInt("return");
        // Same license special case as submitFlow when no credential is supplied.
        if (SCHED_ERR_NOT_SAS_FLOW == returnCode && null == credential)
            throw new JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                  JFResource.getString("ERR_REQUIRE_FULL_LICENSE"));

        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            JFDaemonExceptionData[] excetpionArray = null;
            try
            {
                excetpionArray =
                invoker.outParams.getParamExceptions("errormessages");
            } catch (Exception e)
            {
                throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                                                  schedulerErrorToString(returnCode));
            }
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW") +
                                                              schedulerErrorToString(returnCode),
                                                              excetpionArray);
        }

        // The name the service gave the duplicate, read only on success.
        return invoker.outParams.getParamString("duplicateName");
    }

    /**
     * Submit a duplicated flow based off an existing flow.
     *
     * @param flow the flow to be submitted
     * @param comments a string as flow version's comments.
     * @param exec_now whether to execute flow immediately
     * @return the name of the duplicated flow
     */

    public String
    submitDuplicateFlow(JFFlow flow, String comments, boolean exec_now)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
    	// Delegates with a null credential.
    	return submitDuplicateFlow(flow, comments, exec_now, null);
    }

    /**
     * Empty comments and a null credential.
     */
    public String
    submitDuplicateFlow(JFFlow flow, boolean exec_now)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        return submitDuplicateFlow(flow, "", exec_now, null);
    }

    /**
     * Empty comments with the caller's credential.
     */
    public String
    submitDuplicateFlow(JFFlow flow, boolean exec_now, String credential)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        return submitDuplicateFlow(flow, "", exec_now, credential);
    }

     /**
     * Submit flow definition to scheduler daemon and update the flow.
     *
     * @param flow the flow to be submitted
     * @param comments a string as flow version's comments.
     * @param exec_now whether to execute flow immediately
     * @param credential credential attached to the flow, may be null
     * @return version str returns version number for updated flow
     */

    public String
    submitAndUpdateFlow(JFFlow flow, String comments, boolean exec_now, String credential)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Guest rejection uses the same message as submitFlow. The steps that follow mirror
        // submitFlow, except that the 8.0 check is tied to the update feature rather than to
        // non-empty comments.
        JFUser user = new JFUser(JFLoginManager.getUserName());
        if (user.isGuest()) // we do not allow guest to manage flow
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                                              JFResource.getString("SCHED_ERR_GUEST_ACCOUNT_DENIED"));

        String flowname = flow.getName();
        String username = user.toJSUserName();
        String flowowner = flow.getAttribute("Owner");

        if (flowowner != null && flowowner.length() > 0) {
            JFConfigManager.checkServerVersionInvalid(new JFVersion("9.12"),
                                                      JFResource.getString("Flow_owner"));
            JFConfigManager.checkServerVersionCompatible(new JFVersion("9.107"),
                                                         JFResource.getString("Flow_owner"));
        }

        // Renames the caller's flow in place before validation, with the same cases as submitFlow.
        if (flowowner!=null && (!flowowner.equals(""))) {
            if (!flowname.startsWith(flowowner+":")) {
                if (flowname.startsWith(username+":"))
                    flow.setName(flowowner+flowname.substring(username.length()));
                else
                    flow.setName(flowowner+":"+flowname);
            }
        } else {
            if (!flowname.startsWith(username+":"))
                flow.setName(username+":"+flowname);
        }

        flow.validate();

        checkFlowBackwardCompat(flow);

        setTimeZoneInfo(flow);

        // Update always needs 8.0, whatever the comments; checked after renaming, validation and
        // time-zone stamping, so a failure leaves those changes on the flow.
        JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"),
                                                     JFResource.getString("Update_Flow"));

        // JF_SubmitAndUpdateFlow returns the new version string under "version" on success.
        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_SubmitAndUpdateFlow");

        addFlowCredential(flow, credential);

        invoker.inParams.addParam("xmlFlowDef", flow);
        invoker.inParams.addParam("ready", exec_now);
        invoker.inParams.addParam("comments", comments);

        invoker.invoke();

        int returnCode =
        invoker.outParams.getParamInt("return");
        if (SCHED_ERR_NOT_SAS_FLOW == returnCode && null == credential)
            throw new JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                  JFResource.getString("ERR_REQUIRE_FULL_LICENSE"));

        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            JFDaemonExceptionData[] excetpionArray = null;
            try
            {
                excetpionArray =
                invoker.outParams.getParamExceptions("errormessages");
            } catch (Exception e)
            {
                throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                                                  schedulerErrorToString(returnCode));
            }
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW") +
                                                              schedulerErrorToString(returnCode),
                                                              excetpionArray);
        }

        // Version string of the stored definition after the update.
        return invoker.outParams.getParamString("version");
    }

    /**
     * Submit flow definition to scheduler daemon and update the flow.
     *
     * @param flow the flow to be submitted
     * @param comments a string as flow version's comments.
     * @param exec_now whether to execute flow immediately
     * @return version str returns version number for updated flow
     */

    public String
    submitAndUpdateFlow(JFFlow flow, String comments, boolean exec_now)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Delegates with a null credential.
        return submitAndUpdateFlow(flow, comments, exec_now, null);
    }

    public String
    submitAndUpdateFlow(JFFlow flow, boolean exec_now)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Empty comments and a null credential.
        return submitAndUpdateFlow(flow, "", exec_now, null);
    }

    public String
    submitAndUpdateFlow(JFFlow flow, boolean exec_now, String credential)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Empty comments with the caller's credential.
        return submitAndUpdateFlow(flow, "", exec_now, credential);
    }

    /**
     * Submit flow definition to scheduler daemon and run a flow instance.
     *
     * @param flow the flow to be submitted
     * @return instance id if successful
     */

    public long
    submitAndRunFlow(JFFlow flow)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Empty variable list and no credential.
        return submitAndRunFlow(flow, "");
    }

    /**
     * Submit flow definition to scheduler daemon and run a flow instance.
     *
     * @param flow the flow to be submitted
     * @param variableList the list of variable settings
     * @return instance id if successful
     */

    public long
    submitAndRunFlow(JFFlow flow, String variableList)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
    	// Delegates with a null credential.
    	return submitAndRunFlow(flow, variableList, null);
    }

    /**
     * Submits the definition and starts a run in one remote call, following the submitFlow
     * sequence, and returns the new instance id. No comments parameter is sent and no comments
     * check runs.
     */
    public long
    submitAndRunFlow(JFFlow flow, String variableList, String credential)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        JFUser user = new JFUser(JFLoginManager.getUserName());
        if (user.isGuest()) // we do not allow guest to manage flow
            throw new JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                  JFResource.getString("SCHED_ERR_GUEST_ACCOUNT_DENIED"));

        String flowname = flow.getName();
        String username = user.toJSUserName();
        String flowowner = flow.getAttribute("Owner");

        if (flowowner != null && flowowner.length() > 0) {
            JFConfigManager.checkServerVersionInvalid(new JFVersion("9.12"),
                                                      JFResource.getString("Flow_owner"));
            JFConfigManager.checkServerVersionCompatible(new JFVersion("9.107"),
                                                         JFResource.getString("Flow_owner"));
        }

        if (flowowner!=null && (!flowowner.equals(""))) {
            if (!flowname.startsWith(flowowner+":")) {
                if (flowname.startsWith(username+":"))
                    flow.setName(flowowner+flowname.substring(username.length()));
                else
                    flow.setName(flowowner+":"+flowname);
            }
        } else {
            if (!flowname.startsWith(username+":"))
                flow.setName(username+":"+flowname);
        }

        flow.validate();

        checkFlowBackwardCompat(flow);

        setTimeZoneInfo(flow);

        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_SubmitAndRunFlow");

        // Credential attached before the flow is added as xmlFlowDef.
        addFlowCredential(flow, credential);

        invoker.inParams.addParam("xmlFlowDef", flow);
        // A null variable list is sent as "", so the parameter is always present. Non-ASCII text
        // is rejected on the client with the Localized_input_not_supported pattern, formatted by
        // MessageFormat with the Run_flow_now_with_var label as its first argument. By then the
        // flow has already been renamed, stamped and given any credential, but nothing is sent.
        if (variableList != null)
        {
            if (JFCommon.containNonASCIIChar(variableList))
            {
                Object[] valueObject = {JFResource.getString("Run_flow_now_with_var")};
                String pattern = JFResource.getString("Localized_input_not_supported");
                MessageFormat formatter = new MessageFormat(pattern);
                throw new com.platform.LSFJobFlow.api.JFException(formatter.format(valueObject));
            }

            invoker.inParams.addParam("variableList", variableList);
        }
        else
            invoker.inParams.addParam("variableList", "");

        invoker.invoke();

        int returnCode =
        invoker.outParams.getParamInt("return");
        // Same license special case as submitFlow.
        if (SCHED_ERR_NOT_SAS_FLOW == returnCode && null == credential)
            throw new JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                  JFResource.getString("ERR_REQUIRE_FULL_LICENSE"));

        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            JFDaemonExceptionData[] excetpionArray = null;
            try
            {
                excetpionArray =
                invoker.outParams.getParamExceptions("errormessages");
            } catch (Exception e)
            {
                throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW")+
                                                                  schedulerErrorToString(returnCode));
            }
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SUBMIT_FLOW") +
                                                              schedulerErrorToString(returnCode),
                                                              excetpionArray);
        }

        // Instance id of the run the service started, read only on success.
        return invoker.outParams.getParamLong("instanceId");
    }

    /**
     * Get flow version history. An empty array is returned
     * if the scheduler reports an error.
     *
     * @param flowName the flow name
     * @return an array of JFFlowVersion corresponding to the
     *           flow version history
     */
    public JFFlowVersion[]
    getFlowVersionHistory(String flowName)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Any exception from the 8.0 check propagates, while a failing return code further down
        // does not throw.
        JFConfigManager.
        checkServerVersionCompatible(new JFVersion("8.0"),
                                     JFResource.getString("Get_Flow_Ver_History"));

        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_GetFlowVersionHistory");

        // Short names are qualified with the login user: "f" becomes "u1:f".
        invoker.inParams.addParam("flowName", getFullFlowName(flowName));
        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        // Any non-zero code, including not-found or permission errors, yields an empty array, so
        // callers cannot tell an error from a flow with no history.
        if (SCHED_ERR_NO_ERROR == returnCode)
        {
            return invoker.outParams.
            getParamFlowVersionArray("flowVersionHistory");
        }
        return new JFFlowVersion[0]; // empty array
    }

    /**
     * Makes newVersion the default version of the named flow. Needs 8.0 and qualifies short names
     * like the other name-based calls.
     */
    public void
    setDefaultVersionForFlow(String flowName, String newVersion)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"),
                                                     JFResource.getString("Set_Default_Ver"));

        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_SetDefaultVersionForFlow");

        invoker.inParams.addParam("flowName", getFullFlowName(flowName));
        // newVersion is sent as given, with no client-side check of its form.
        invoker.inParams.addParam("newVersion", newVersion);
        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        // Error messages name the flow exactly as the caller passed it, before qualification: "f",
        // not "u1:f".
        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            JFDaemonExceptionData[] excetpionArray = null;
            try
            {
                excetpionArray =
                invoker.outParams.getParamExceptions("errormessages");
            } catch (Exception e)
            {
                throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SET_VERSION", new
                                                                                       Object[]{flowName})+": "+
                                                                  schedulerErrorToString(returnCode));
            }
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SET_VERSION", new
                                                                                   Object[]{flowName})+": "+
                                                              schedulerErrorToString(returnCode),
                                                              excetpionArray);
        }
    }

    /**
     * Sets how an item follows updates of its target flow definition. The 8.0 check and invoker
     * creation run before the arguments are checked, so the version check still happens when a
     * null argument is later rejected with NULL_PARAM.
     */
    public void
    setUpdateType(String itemName, String targetFlowDefName,
                  String newUpdateType, boolean updateNow)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"),
                                                     JFResource.getString("Set_Update_Type"));

        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_SetUpdateTypeForItem");

        if (itemName != null && newUpdateType != null)
        {
            // Only the exact, case-sensitive values "Automatic" and "Manual" pass; "automatic" is
            // rejected before any remote call.
            if (!newUpdateType.equals("Automatic") &&
                !newUpdateType.equals("Manual"))
            {
                throw new
                        com.platform.LSFJobFlow.api.JFException(JFResource.getString("INVALID_UPDATE_TYPE"));
            }

            invoker.inParams.addParam("itemName", itemName);
            // targetFlowDefName is neither null-checked nor qualified and goes to the service as
            // given.
            invoker.inParams.
            addParam("targetFlowDefName", targetFlowDefName);
            invoker.inParams.
            addParam("newUpdateType", newUpdateType);
            // updateNow goes through the boolean form of addParam, whereas removeFlow sends its
            // force flag as text.
            invoker.inParams.addParam("updateNow", updateNow);

            invoker.invoke();

            int returnCode =
            invoker.outParams.getParamInt("return");
            if (SCHED_ERR_NO_ERROR != returnCode)
            {
                JFDaemonExceptionData[] excetpionArray = null;
                try
                {
                    excetpionArray =
                    invoker.outParams.
                    getParamExceptions("errormessages");
                } catch (Exception e)
                {
                    throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SET_UPDATE_TYPE",
                                                                                           new Object[]{itemName})+
                                                                      ": "+schedulerErrorToString(returnCode));
                }
                throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_SET_UPDATE_TYPE",
                                                                                       new Object[]{itemName})+
                                                                  ": "+schedulerErrorToString(returnCode),
                                                                  excetpionArray);
            }
        }
        else
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("NULL_PARAM"));
    }

    /**
     * Remove flow definition.
     *
     * @param flowName the flow name
     */
    public void
    removeFlow(String flowName)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
    	// Delegates with force set to false.
    	removeFlow (flowName, false);
    }

    /**
     * Remove flow definition.
     *
     * @param flowName the flow name
     * @param force whether to force the removal
     */
    public void
    removeFlow(String flowName, boolean force)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // JF_RemoveFlow; the flow name is qualified with the login user when it contains no colon.
        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_RemoveFlow");

        invoker.inParams.addParam("flowName", getFullFlowName(flowName));
        // force travels as the string "true" or "false", not as a boolean parameter.
        invoker.inParams.addParam("force", force ? "true" : "false");
        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        // Failure messages use the unqualified name and carry any structured records the service
        // returns.
        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            JFDaemonExceptionData[] excetpionArray = null;
            try
            {
                excetpionArray =
                invoker.outParams.getParamExceptions("errormessages");
            } catch (Exception e)
            {
	            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_REMOVE_FLOW", new Object[]{flowName})+
										      				  ": "+schedulerErrorToString(returnCode));
            }
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_REMOVE_FLOW", new Object[]{flowName})+
												   			  ": "+schedulerErrorToString(returnCode),
										       				  excetpionArray);
        }
    }

    /**
     * Release a flow.
     *
     * @param flowName the flow name
     */
    public void
    releaseFlow(String flowName)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // No server-version gate and no structured error records: a failure becomes one message,
        // the SCHED_RELEASE_FLOW text for the caller's name, then ": ", then the decoded code.
        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_ReleaseFlow");

        invoker.inParams.addParam("flowName", getFullFlowName(flowName));

        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_RELEASE_FLOW",
                                                                                   new Object[]{flowName})+
                                                              ": "+schedulerErrorToString(returnCode));
        }
    }

    /**
     * Hold a flow.
     *
     * @param flowName the flow name
     */
    public void
    holdFlow(String flowName)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Same shape as releaseFlow: no version gate, and failures carry only the decoded text.
        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_HoldFlow");

        invoker.inParams.addParam("flowName", getFullFlowName(flowName));

        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_HOLD_FLOW", new
                                                                                   Object[]{flowName})+": "+
                                                              schedulerErrorToString(returnCode));
        }
    }

    /**
     * Publish flow
     *
     * @param flowName the name of flow to be published
     */
    public void
    publishFlow(String flowName)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Publishing needs 8.0, checked before the invoker is built, so an older server is
        // reported without any remote call to JF_PublishFlow.
        JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"),
                                                     JFResource.getString("Publish_Flow"));
        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_PublishFlow");

        invoker.inParams.addParam("flowName", getFullFlowName(flowName));

        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_PUBLISH_FLOW", new
                                                                                   Object[]{flowName})+": "+
                                                              schedulerErrorToString(returnCode));
        }
    }

    /**
     * Unpublish flow
     *
     * @param flowName the name of flow to be unpublished
     */
    public void
    unpublishFlow(String flowName)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Unpublishing has the same 8.0 gate and the same single-message failure as publishFlow.
        JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"),
                                                     JFResource.getString("Unpublish_Flow"));
        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_UnpublishFlow");

        invoker.inParams.addParam("flowName", getFullFlowName(flowName));

        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_UNPUBLISH_FLOW", new
                                                                                   Object[]{flowName})+": "+
                                                              schedulerErrorToString(returnCode));
        }
    }

    /**
     * Trigger a flow.
     *
     * @param flowName the flow name
     * @return the instance id
     */
    public long
    triggerFlow(String flowName)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Empty variable list and empty version, so the 9.13 version check is skipped.
        return triggerFlow(flowName, "", "");
    }

    /**
     * Trigger a flow with the given variable settings.
     *
     * @param flowName the flow name
     * @param variableList the list of variable settings
     * @return the instance id
     */
    public long
    triggerFlow(String flowName, String variableList)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // An empty version skips the 9.13 check.
        return triggerFlow(flowName, variableList, "");
    }

    /**
     * Starts an instance of an existing flow, optionally with variables and a specific version,
     * and returns the instance id. Only a non-empty version needs 9.13; null and "" both skip the
     * check and are sent as "".
     */
    public long
    triggerFlow(String flowName, String variableList, String version)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {

        if (version != null   &&
            version.length() > 0)
        {
           JFConfigManager.checkServerVersionCompatible(new JFVersion("9.13"),
                                                        JFResource.getString("Trigger_with_version"));
        }

        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_TriggerFlow");

        invoker.inParams.addParam("flowName", getFullFlowName(flowName));
        // Null becomes "" so variableList is always sent. Non-ASCII text, such as a value
        // containing "é", is rejected on the client before the remote call.
        if (variableList != null)
        {
            if (JFCommon.containNonASCIIChar(variableList))
            {
                Object[] valueObject = {JFResource.getString("Trig_flow_with_var")};
                String pattern = JFResource.getString("Localized_input_not_supported");
                MessageFormat formatter = new MessageFormat(pattern);
                throw new com.platform.LSFJobFlow.api.JFException(formatter.format(valueObject));
            }
            invoker.inParams.addParam("variableList", variableList);
        }
        else
            invoker.inParams.addParam("variableList", "");

        if (version != null)
            invoker.inParams.addParam("version", version);
        else
            invoker.inParams.addParam("version", "");

        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        // Success returns right away; every other code reaches one of the two throws below, so the
        // method never returns without an instance id.
        if (SCHED_ERR_NO_ERROR == returnCode)
        {
            return invoker.outParams.getParamLong("instanceId");
        }

        // Structured records are optional: if reading them fails, the message alone is thrown.
        JFDaemonExceptionData[] exceptionArray = null;
        try
        {
            exceptionArray =
            invoker.outParams.getParamExceptions("errormessages");
        } catch (Exception e)
        {
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_TRIGGER_FLOW", new
                                                                                   Object[]{flowName})+": "+
                                                              schedulerErrorToString(returnCode));
        }
        throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_TRIGGER_FLOW", new
                                                                               Object[]{flowName})+": "+
                                                          schedulerErrorToString(returnCode), exceptionArray);

    }

    /**
     * Retreive a flow given its name
     *
     * @param flowName the flow name
     * @return the JFFlow object corresponding to the given flow name
     */
    public JFFlow
    getFlow(String flowName)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Fetches the stored definition as an XML node and rebuilds a JFFlow from it through
        // JFXMLSource.
        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_QueryFlow");

        invoker.inParams.addParam("flowName", getFullFlowName(flowName));

        invoker.invoke();

        int returnCode =
        invoker.outParams.getParamInt("return");
        // Unlike the name-based operations above, this error text does not include the flow name.
        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_QUERY_FLOW")+
                                                              schedulerErrorToString(returnCode));
        }

        Node node =
        invoker.outParams.getParamNode("flow");
        // The XML node returned under "flow" is turned into a JFFlow by JFXMLSource.createFlow.
        return (new JFXMLSource(node)).createFlow();
    }

    /**
     * Return a flow given flow name and version.
     */
    public JFFlow
    getFlowByVersion(String flowName, JFFlowVersion version)
        throws IOException, com.platform.LSFJobFlow.api.JFException
    {
        // Needs 9.105. The version argument must be non-null, since getVersion() is called on it.
        JFConfigManager.
        checkServerVersionCompatible(new JFVersion("9.105"),
                                     JFResource.getString("Get_Flow_By_Version"));

        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_QueryFlowByVersion");

        invoker.inParams.addParam("flowName", getFullFlowName(flowName));
        // Only the version string from JFFlowVersion is sent, such as an entry returned by
        // getFlowVersionHistory.
        invoker.inParams.addParam("flowVersion", version.getVersion());

        invoker.invoke();

        int returnCode =
        invoker.outParams.getParamInt("return");
        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            throw new com.platform.LSFJobFlow.api.JFException(JFResource.getString("SCHED_QUERY_FLOW")+
                                                              schedulerErrorToString(returnCode));
        }

        Node node =
        invoker.outParams.getParamNode("flow");
        return (new JFXMLSource(node)).createFlow();
    }

    /**
     * Get the dependants of a proxy source.
     */
    public JFProxyDependant[]
    getProxyDependants(String proxySource)
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Needs 5.5. Failures are decoded with iMgrErrorToString, so messages come from that table
        // and carry no operation prefix; not-found throws here, unlike in getPseudoFlows.
        JFConfigManager.checkServerVersionCompatible(new JFVersion("5.5"),
                                                     JFResource.getString("Navigate_flows"));

        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_GetProxyDependants");

        // proxySource is sent as given, without user qualification.
        invoker.inParams.addParam("proxySource", proxySource);

        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        if (IMGR_ERR_NO_ERROR != returnCode)
        {
            throw new com.platform.LSFJobFlow.api.JFException(iMgrErrorToString(returnCode));
        }

        return invoker.outParams.
        getParamProxyDependantsArray("proxyDependants");
    }

    /**
     * Get the proxy locations.
     */
    public JFProxyLocation[]
    getProxyLocations()
        throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // Takes no inputs and uses the same 5.5 gate and iMgr decoding as getProxyDependants.
        JFConfigManager.checkServerVersionCompatible(new JFVersion("5.5"),
                                                     JFResource.getString("Global_view"));

        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_GetProxyLocations");

        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        if (IMGR_ERR_NO_ERROR != returnCode)
        {
            throw new com.platform.LSFJobFlow.api.JFException(iMgrErrorToString(returnCode));
        }

        return invoker.outParams.
        getParamProxyLocationsArray("proxyLocations");
    }

    /**
     * Mark a dependency of the given flow as complete.
     */
    public void
    completeDependency(JFEvent event, String jobName)
        throws com.platform.LSFJobFlow.api.JFException, java.io.IOException
    {
        // Needs 5.5, checked before the invoker is built.
        JFConfigManager.checkServerVersionCompatible(new JFVersion("5.5"),
                                                     JFResource.getString("Complete_dependency"));

        JFMethodInvoker invoker = new JFMethodInvoker(schedulerInvoker,
                                                      "JF_SchedCompleteDependency");

        // Proxy events are changed in place on the caller's object: Destination is set to jobName
        // and both position attributes to "1" before the event is added as the dependency
        // parameter.
        if (event.isProxy())
        {
            event.setAttribute("Destination", jobName);
            event.setAttribute("PositionX", "1");
            event.setAttribute("PositionY", "1");
        }

        // jobName is sent as the flow name without qualification, so callers supply the full name,
        // "u1:f" rather than "f".
        invoker.inParams.addParam("flowName", jobName);
        invoker.inParams.addParam("dependency", event);

        invoker.invoke();

        int returnCode = invoker.outParams.getParamInt("return");
        // Failures get the COMP_DEP_FAIL prefix followed by the decoded text, which has cases for
        // the completion codes 2034 to 2037.
        if (SCHED_ERR_NO_ERROR != returnCode)
        {
            throw new
                    com.platform.LSFJobFlow.api.JFException(JFResource.getString("COMP_DEP_FAIL")+
                                                            schedulerErrorToString(returnCode));
        }
    }

    
    /**
     * Adds the login user as a prefix only when the name has no colon: "f" with user "u1" gives
     * "u1:f", while "ops:f" comes back unchanged. A null name, or a null login user, returns the
     * input as is. It uses JFLoginManager.getUserName directly, not JFUser.toJSUserName as the
     * submit methods do.
     */
    private String
    getFullFlowName(String flowName)
    {
        if (null != flowName && -1 == flowName.indexOf(':'))
        {
            String userprefix = JFLoginManager.getUserName();
            if (null == userprefix)
                return flowName;
            return userprefix + ":" + flowName;
        }
        return flowName;
    }
    
    /**
     * Chooses time zone data from the configured flag; a null flow returns without any check or
     * change.
     */
    private void
    setTimeZoneInfo(JFFlow flow)
    throws com.platform.LSFJobFlow.api.JFException ,
           java.io.IOException
    {
        if (flow == null)
            return;

        int tz_flag = JFConfigManager.getTimeZoneFlag();

        // Client and UTC modes both need 5.5; any other flag value skips the check.
        if (tz_flag ==JFConfigManager.CLIENT_TIME ||// client time zone
            tz_flag ==JFConfigManager.UTC_TIME   // GMT
           ) {
            JFConfigManager.checkServerVersionCompatible(
                new JFVersion("5.5"),
                JFResource.getString("Full_time_zone"));
        }

        if (tz_flag == JFConfigManager.CLIENT_TIME) { // client time zone
            // The JVM default zone's offset is taken for the current instant, so daylight saving
            // in force at submission time is included, and divided by 1000 to give seconds. An
            // offset of 19800000 ms gives "19800", and five hours west gives "-18000".
            Date now = new Date();
            TimeZone tz = TimeZone.getDefault();
            String tz_name = JFTime.getClientTimeZone();
            String tz_offset = Integer.toString(tz.getOffset(now.getTime())/1000);
            flow.setTimeZoneInfo(tz_name, tz_offset);
        } else if (tz_flag == JFConfigManager.UTC_TIME) { // GMT mode
            // UTC mode sends the fixed pair "GMT" and "0".
            flow.setTimeZoneInfo("GMT", "0");
        } else {
            // Any other flag passes null for both name and offset.
            flow.setTimeZoneInfo(null, null);
        }
    }
    
    /**
     * Check the features used by the flow against the server version.
     *
     * when checking server version,
     * make sure to use version string
     * with least number of dots:
     * "5.1" is right; "5.1.0" is wrong.
     */
    void checkFlowBackwardCompat(JFFlow flow)
    throws com.platform.LSFJobFlow.api.JFException , IOException
    {
        // alarm as build in exception
        if (flow.hasAlarmHandler())
            JFConfigManager.checkServerVersionCompatible(
                new JFVersion("5.5"),
                JFResource.getString("Alarm_as_build_in_exception"));

        // exclusive flow
        if (flow.hasExclusiveSet())
            JFConfigManager.checkServerVersionCompatible(
                new JFVersion("5.5"),
                JFResource.getString("Exclusive_flow"));

        // latch event
        if (flow.hasProxyEventTimeDuration())
            JFConfigManager.checkServerVersionCompatible(
                new JFVersion("5.5"),
                JFResource.getString("Latch_event"));
        
        
        // working directory
        if (flow.hasWorkingDir())
            JFConfigManager.checkServerVersionCompatible(
                new JFVersion("6.1"),
                JFResource.getString("Working_dir"));
        
        // job env vars
        if (flow.hasJobEnvVars())
            JFConfigManager.checkServerVersionCompatible(
                new JFVersion("6.1"),
                JFResource.getString("Job_env_vars"));

        // zOS job
        if (flow.hasZOSJob())
            JFConfigManager.checkServerVersionCompatible(
                new JFVersion("6.1"),
                JFResource.getString("zOS"));

        // script job
        if (flow.hasScriptJob())
            JFConfigManager.checkServerVersionCompatible(
                 new JFVersion("6.2"),
                 JFResource.getString("Job_submission_script"));

        // flow env vars
        if (flow.hasFlowEnvVars())
            JFConfigManager.checkServerVersionCompatible(
                 new JFVersion("6.2"),
                 JFResource.getString("Flow_env_vars"));

        // Time event number of occurrences
        if (flow.hasTimeEventNumOccurrences())
            JFConfigManager.checkServerVersionCompatible(
                 new JFVersion("7.1"),
                 JFResource.getString("Time_event_num_occurrences"));

        // Multiple time zones
        if (flow.hasMultipleTimeZones())
            JFConfigManager.checkServerVersionCompatible(
                 new JFVersion("7.1"),
                 JFResource.getString("Multple_time_zone"));

        // Variable evaluator
        if (flow.hasVariableEvaluator())
        {
            // A variable evaluator runs two checks in this order: checkServerVersionInvalid with
            // 7.1, then checkServerVersionCompatible with 7.01. Local jobs and flow arrays below
            // use the same pair.
            JFConfigManager.
            checkServerVersionInvalid(new JFVersion("7.1"),
                                      JFResource.getString("Variable_evaluator"));
            JFConfigManager.
            checkServerVersionCompatible(new JFVersion("7.01"),
                                         JFResource.getString("Variable_evaluator"));
        }

        // Local job
        if (flow.hasLocalJob())
        {
            // Same two-check pair as the variable evaluator.
            JFConfigManager.
            checkServerVersionInvalid(new JFVersion("7.1"),
                                      JFResource.getString("Local_job"));
            JFConfigManager.
            checkServerVersionCompatible(new JFVersion("7.01"),
                                         JFResource.getString("Local_job"));
        }

        // Flow array
        if (flow.hasFlowArray())
        {
            // Same two-check pair, here for flow arrays.
            JFConfigManager.
            checkServerVersionInvalid(new JFVersion("7.1"),
                                      JFResource.getString("Flow_array"));

            JFConfigManager.
            checkServerVersionCompatible(new JFVersion("7.01"),
                                         JFResource.getString("Flow_array"));
        }
        
        
        // Dynamic Flow/FlowArray
        if (flow.hasDynamicFlow() || flow.hasDynamicFlowArray())
            JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"),
                                                         JFResource.getString("Dynamic_Subflow"));

        //Flow work directory structre
        if (flow.hasFlowWorkingDir())
            JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"),
                                                         JFResource.getString("Flow_working_dir"));

        //Job Other Options
        if (flow.hasOtherOptions())
            JFConfigManager.checkServerVersionCompatible(new JFVersion("8.2"),
                                                         JFResource.getString("Job_Other_Options"));

        //Job Pre Submit Option
        if (flow.hasPreSubmitOption())
            JFConfigManager.checkServerVersionCompatible(new JFVersion("8.2"),
                                                         JFResource.getString("Job_Pre_Submit_Option"));

        //extended user variable support
        if (flow.hasExtUsrVar())
            JFConfigManager.checkServerVersionCompatible(new JFVersion("8.3"),
                                                         JFResource.getString("Extended_user_variable_support"));

        //sequential flow array
        if (flow.hasSequentialFlowArray())
            JFConfigManager.checkServerVersionCompatible(new JFVersion("8.3"),
                                                         JFResource.getString("Sequential_flow_array"));

        // The following dependency types require server version 8.3
        int ret = flow.hasSubmittedOrFailDepType();
        // hasSubmittedOrFailDepType reports one dependency type as a code from 1 to 5, each
        // needing 8.3 with its own label; 0 or any other value skips the check, and only one type
        // is checked per flow.
        if (ret != 0)
        {
            switch (ret)
            {
                case 1:
                    // Is Submitted Event
                    JFConfigManager.checkServerVersionCompatible( new JFVersion("8.3"), JFResource.getString("Is_Submitted_Event"));
                    break;
                case 2:
                    // Fails Event
                    JFConfigManager.checkServerVersionCompatible( new JFVersion("8.3"), JFResource.getString("Fails_Event"));
                    break;
                // Cases 3 and 4 pass Manual_Jobs, and case 5 passes Subflows, as a second label to
                // the three-argument form of the check.
                case 3:
                    // Ends with Any Exit Code Event
                    JFConfigManager.checkServerVersionCompatible( new JFVersion("8.3"), JFResource.getString("Ends_with_Any_Exit_Code_Event"), JFResource.getString("Manual_Jobs"));
                    break;
                case 4:
                    // Ends with Exit Code Event
                    JFConfigManager.checkServerVersionCompatible( new JFVersion("8.3"), JFResource.getString("Ends_with_Exit_Code_Event"), JFResource.getString("Manual_Jobs"));
                    break;
                case 5:
                    // Completes Successfully with Exit Code Event
                    JFConfigManager.checkServerVersionCompatible( new JFVersion("8.3"), JFResource.getString("Complete_Successfully_with_Exit_Code_Event"), JFResource.getString("Subflows"));
                    break;
                default:
                    break;
            }
        }

        //job array element dependency
        if (flow.hasJobArrayElementDependencyType()!=0) {
            // Any non-zero result from hasJobArrayElementDependencyType requires 9.13, whatever
            // the specific value.
            JFConfigManager.checkServerVersionCompatible(new JFVersion("9.13"),
                                                         JFResource.getString("Job_array_element_to_element_dependency"));
        }

        // ret is reused for a second code: 1 selects the non-zero success exit code check and 2
        // the flow exit code rule check, both 8.3; other values skip.
        ret = flow.hasNonZeroExitCodesOrExitCodeRule();
        if (ret != 0)
        {
            switch (ret)
            {
                case 1:
                    // Setting Non-Zero Success Exit Codes
                    JFConfigManager.checkServerVersionCompatible( new JFVersion("8.3"), JFResource.getString("Setting_Non_Zero_Success_Exit_Code"));
                    break;
                case 2:
                    // Determine Flow Exit Code from the Last Done or Failed Item
                    JFConfigManager.checkServerVersionCompatible( new JFVersion("8.3"), JFResource.getString("Determine_Flow_Exit_Code_from_the_Last_Done_or_Failed_Item"));
                    break;
                default:
                    break;
            }
        }

        //Job Dependency on Multiple Exit Codes
        if (flow.hasMultiExitCodeJobDep()) {
            JFConfigManager.checkServerVersionCompatible(new JFVersion("8.3"),
                                                         JFResource.getString("Job_Dep_Multi_Exit_Code"));
        }

        //Disabled Suspension of Local Job
        if (flow.hasLocalJobDisabledSuspension())
        {
            // Disabling suspension of a local job needs 8.5.
            JFConfigManager.checkServerVersionCompatible(new JFVersion("8.5"),
                                                         JFResource.getString("Local_Job_Disabled_Suspend"));
        }

        //Local Job Output File
        if (flow.hasLocalJobOutputFile())
        {
            // Per-job and global output files both need 9.12, checked separately so each gets its
            // own label.
            JFConfigManager.checkServerVersionCompatible(new JFVersion("9.12"),
                                                         JFResource.getString("Local_Job_Output_File"));
        }

        if (flow.hasGlobalStdoutStderr()) {
            JFConfigManager.checkServerVersionCompatible(new JFVersion("9.12"),
                                                         JFResource.getString("Global_Output_File"));
        }

        // Stop flow and kill running items
        String endBehaviour = flow.getAttribute("EndBehaviour");
        // Only the exact EndBehaviour value "FlowStopKill" needs 9.13; a missing attribute or any
        // other value skips the check.
        if (endBehaviour != null && endBehaviour.equals("FlowStopKill"))
            JFConfigManager.checkServerVersionCompatible(new JFVersion("9.13"),
                                                         JFResource.getString("Stop_flow_and_kill_running_itmes"));

        // Ignore work items not run
        if (flow.hasExitConditionIgnoreWaitingActivities())
            JFConfigManager.checkServerVersionCompatible(new JFVersion("9.13"),
                                                         JFResource.getString("Ignore_work_items_not_run"));
    }

}
