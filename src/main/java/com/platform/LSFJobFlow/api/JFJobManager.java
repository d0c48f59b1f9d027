package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Implements control functions that operate on running job flow instances
 *
 * <p>
 * Implements the following functions:
 * <ul>
 * <li> Run Job - run the specified job in a given instance
 * <li> Kill Job - kill the specified job in a given instance
 * </ul>
 *
 * <h2><a name="jobManagers">JobManager's why and where</a></h2>
 *
 * Unlike the functionality provided in JFInstanceManager
 * (running/suspending/resuming entire instances)
 * the JobManager contains the request calls which need to be
 * made to affect an individual job.
 *
 *
 */
public class JFJobManager {

    /**
     * Return codes of JFJobService calls, read from the "return" output parameter. Zero is success
     * and every other value is translated by generateError. They share no numbering with the
     * MANUAL_ERR_* codes.
     */
    private static final int JOB_SUCCESS    = 0;
    private static final int JOB_PERMISSION_DENIED = 100;
    private static final int JOB_SYSERR = 102;
    private static final int JOB_FAIL = 103;
    private static final int JOB_FLOW_NOT_ACTIVE = 104;
    private static final int JOB_FLOW_STILL_ACTIVE = 105;
    private static final int JOB_FLOW_RUNNING_JOB = 109;
    private static final int JOB_KILL_LOCAL_WINDOWS = 111;
    private static final int JOB_NOT_FOUND = 2025;
    private static final int SETJOBCOMPLETE_JOBDONE = 2026;
    private static final int JOB_NOT_EXIT  = 2016;
    private static final int JOB_NOT_EXEC  = 2028;
    private static final int FLOW_STILL_ACTIVE  = 2014;
    private static final int FLOW_RERUN_DELAY = 106;
    private static final int JOB_ON_HOLD = 107;
    private static final int JOB_ON_HOLD2 = 2031;
    private static final int JOB_FLOW_NOT_FOUND = 108;
    private static final int EXCLUSIVE_FLOW_RUNNING = 110;
    private static final int JOB_ALREADY_RUNNING = 2033;
    private static final int JOB_NOT_WAITING = 2100;
    private static final int JOBS_NOT_WAITING = 2101;
    private static final int JOB_NOT_HOLD = 2102;
    private static final int JOBS_NOT_HOLD = 2103;
    private static final int HOLD_INVALID_JOB_TYPE = 2104;
    private static final int JOB_FLOW_BEING_CLEANEDUP = 2063;
    private static final int JOB_NOT_FINISHED = 2064;

    /**
     * m_jobServiceInvoker carries every job-control call and manualInvoker only the manual-job
     * calls. Both are created once in the constructor and reused for every request.
     */
    private JFServiceProxy m_jobServiceInvoker = null;
    private JFServiceProxy manualInvoker = null;

    /**
     * Constructs a JobManager instance that may be used to control individual
     * jobs in job flow instances.
     *
     * @throws JFException  - if the service proxies cannot be created
     */
    public JFJobManager() throws JFException {
        m_jobServiceInvoker = new JFServiceProxy("JFJobService");
        manualInvoker = new JFServiceProxy("JFManual");
    }

    /**
     * Posts completion acknowledgement for a manual job. Manual jobs are pseudoX
     * mode jobs in which control is handed to a user for manual completion.
     *
     * @param jobId the id of the manual
     *              job whose completion is to be acknowledged.
     *              The id has the format:
     *              <flow-instance-id>:<job-name>.
     *              For link jobs the job-name has the format <link-job-name>:<linked-job-name>
     *              @see #getPseudoManualJobs(com.platform.LSFJobFlow.api.JFFilter);
     *
     * @param description message of text associated with error code to indicate
     *        reason for job completion.
     *
     * @throws JFException under a variety of conditions as described in MANUAL_ACK_MANUAL_JOB
     * @throws IOException if communications fail
     *
     */

    public void completeManualJob(String jobId, String description)
                 throws JFException, IOException {
        // Passing 0 keeps this overload clear of the 8.3 server requirement applied to non-zero
        // exit codes.
        completeManualJob(jobId, description, 0);
    }

    /**
     *
     * Posts completion acknowledgement for a manual job with a specified exit code.
     *
     * Manual jobs are pseudoX mode jobs in which control is handed to a user for manual
     * completion.
     *
     * @param jobId the id of the manual
     *              job whose completion is to be acknowledged.
     *              The id has the format:
     *              <flow-instance-id>:<job-name>.
     *              For link jobs the job-name has the format <link-job-name>:<linked-job-name>
     *
     * @param description message of text associated with error code to indicate
     *        reason for job completion.
     *
     * @param exitCode returned by completeJob.  The value must be between 0 and 255.
     *
     * @throws JFException under a variety of conditions as described in MANUAL_ERR_INVALID_EXITCODE
     * @throws IOException if communications fail
     *
     */

    public void completeManualJob(String jobId, String description, int exitCode)
                throws JFException, IOException {

        long flowId = 0L;
        String jobName = null;

        // A null jobId makes the tokenizer throw NullPointerException here, before any of the
        // checks below.
        StringTokenizer tokG = new StringTokenizer(jobId, ":");

        // Get the ids from the string

        try {
            // A first field that is not a decimal long, such as "abc:job", is reported as an
            // invalid id. Leading colons are skipped, so ":42:job" parses like "42:job".
            flowId = Long.parseLong(tokG.nextToken());
            // Switching the delimiter set to empty returns the whole rest of the id, still
            // starting with the colon left after the flow id, which substring(1) drops. Colons
            // inside a link job name survive, so "42:link:job" gives flow 42 and name "link:job".
            // An id that ends right after the flow id throws NoSuchElementException and is
            // reported as an invalid job name, while "42:" yields an empty name.
            jobName = (tokG.nextToken("")).substring(1);
        } catch (NumberFormatException nfe) {
            throw new JFException(JFResource.getString("MANUAL_ACK_MANUAL_JOB") +
                                    JFResource.getString("MANUAL_ERR_INVALID_ID"));
        } catch (NoSuchElementException nsee) {
            throw new JFException(JFResource.getString("MANUAL_ACK_MANUAL_JOB") +
                                    JFResource.getString("MANUAL_ERR_INVALID_JOBNAME"));
        }

        if (jobName == null) {
            throw new JFException(JFResource.getString("MANUAL_ACK_MANUAL_JOB") +
                                    JFResource.getString("MANUAL_ERR_INVALID_JOBNAME"));
        }

        // Verifies user supplied exit code is between 0-255 range.
        // If invalid, then throw a JFException.

        if((exitCode < 0 || exitCode > 255)) {
            throw new JFException(JFResource.getString("MANUAL_ACK_MANUAL_JOB") + JFResource.getString("MANUAL_ERR_INVALID_EXITCODE"));
        }

        // Only a non-zero exit code requires a server of version 8.3 or later.

        if(exitCode != 0) {
            // The range check above runs first, so an out-of-range code such as 256 or -1 fails
            // without a version query or a service call.
            JFConfigManager.checkServerVersionCompatible(new JFVersion("8.3"), JFResource.getString("Exit_Code_Manual_Job"));
        }


        // Manual-job acknowledgements go through the JFManual proxy, not the job service.
        JFMethodInvoker invoker = new JFMethodInvoker(manualInvoker,
                                                                "JF_AckManualJob");

        invoker.inParams.addParam("flowid", flowId);
        invoker.inParams.addParam("name", jobName);
        invoker.inParams.addParam("description", description);

        invoker.inParams.addParam("exitcode", exitCode);
        invoker.invoke();
        int retval = invoker.outParams.getParamInt("return");

        // JFManual return codes use their own numbering (the MANUAL_ERR_* values), not the
        // job-service codes handled by generateError, so they are translated by
        // manualErrorToString. An unrecognised code adds nothing after the prefix text.
        if (retval != MANUAL_ERR_NO_ERROR) {
            throw new JFException(JFResource.getString("MANUAL_ACK_MANUAL_JOB")+
                                    manualErrorToString(retval));
        }

    }

    /**
     * Gets information about all currently active pseudo-manual job instances.
     *
     * @param filter specifies the user whose pseudo-manual jobs are to be listed;
     *               only <username> must be specified. This may be input as
     *               null, in which case all active pseudo-manual jobs are
     *               returned.
     *
     * @return all active pseudo-manual jobs of the matching user.
     * @throws JFException under a variety of conditions as described in MANUAL_GET_MANUAL_JOBS
     * @throws IOException if communications fail
     *
     *
     */

    public JFPseudoManualJobInstance[] getPseudoManualJobs(JFFilter filter)
        throws JFException, IOException {

        JFMethodInvoker invoker = new JFMethodInvoker(manualInvoker,
                                                                "JF_GetManualJobs");

        // userName is sent only when a filter names a user. A filter without a user behaves like
        // null and lists the active pseudo-manual jobs of every user.
        if (filter != null) {
            String user = null;

            if (filter.getUser() != null) {
                user = filter.getUser();
            }

            if (user != null) {
                invoker.inParams.addParam("userName", user);
            }
        }

        invoker.invoke();

        int retval = invoker.outParams.getParamInt("return");
        if (retval != MANUAL_ERR_NO_ERROR) {
            throw new JFException( JFResource.getString("MANUAL_GET_MANUAL_JOBS") + manualErrorToString(retval));
        }

        return  invoker.outParams.getParamManualJobs("manualJobs");
    }

    /**
     * Gets information about all currently active pseudo-manual job instances.
     * Internally calls getPseudoManualJobs(filter).
     *
     * @return all active pseudo-manual jobs.
     * @throws JFException  under a variety of conditions as described in MANUAL_GET_MANUAL_JOBS
     * @throws IOException if communications fail
     *
     */

    public JFPseudoManualJobInstance[] getPseudoManualJobs()
        throws JFException, IOException {

           return getPseudoManualJobs(null);

    }

    /**
     * Runs a job.
     *
     * @param jobName  the internal name of the job to run, as defined in the
     *                 job flow instance. The format of <JobName> is:
     *
     *                 <pre>
     *                 Instancename:Jobname:Jobid
     *                 </pre>
     * @throws NullPointerException if jobName is null
     * @throws JFException  under a variety of conditions
     * @throws IOException if communications fail @see com.platform.LSFJobFlow.api.JFJobInstance#getName()
     *
     */
    public void runJob(String jobName) throws JFException, IOException {
        // The null guard runs before any request is built, so the caller gets a
        // NullPointerException with a localized message instead of a request with no job name.
        if (jobName == null) {
            throw new NullPointerException(JFResource.getString("JOB_UNAME_NULL"));
        }
        JFMethodInvoker invoker = new JFMethodInvoker(m_jobServiceInvoker,
                                                      "JF_RunJobInstance");
        invoker.inParams.addParam("JobName", jobName);
        invoker.invoke();

        int retval = invoker.outParams.getParamInt("return");

        // generateError throws for every non-zero code, so returning normally means the server
        // reported success.
        if (retval != JOB_SUCCESS) {
            generateError(retval);
        }
    }

    /**
     * Runs an entire job array.
     *
     * @param name  the internal name of the job array to re-run, as defined in
     *              the job flow instance.
     *              The format of <Name> is:
     *
     *              <pre>
     *              Instancename:Jobname:Jobid
     *              </pre>
     *
     * @param runExitedElements indicates the re-run behavior, passed to the
     *              server as <code>RunExitedElements</code>.
     *
     * @throws NullPointerException if name is null
     * @throws JFException  under a variety of conditions
     * @throws IOException if communications fail @see com.platform.LSFJobFlow.api.JFJobInstance#getName()
     *
     */
    public void runJobArray(String name, boolean runExitedElements)
            throws JFException, IOException {
        if (name == null) {
            throw new NullPointerException(JFResource.getString("JOB_UNAME_NULL"));
        }

        // Job-array control needs a 5.5 or later server. The check runs after the null guard and
        // before the request is built.
        JFConfigManager.checkServerVersionCompatible(new JFVersion("5.5"), JFResource.getString("Job_array_control"));

        JFMethodInvoker invoker = new JFMethodInvoker(m_jobServiceInvoker,
                                                      "JF_RunJobArrayInstance");
        invoker.inParams.addParam("Name", name);
        invoker.inParams.addParam("RunExitedElements", runExitedElements);
        invoker.invoke();

        int retval = invoker.outParams.getParamInt("return");

        if (retval != JOB_SUCCESS) {
            generateError(retval);
        }
    }

    /**
     * Kills a job.
     *
     * @param jobName  the internal name of the job to kill, as defined in the
     *                 job flow instance. The format of <JobName> is:
     *
     *                 <pre>
     *                 Instancename:Jobname:Jobid
     *                 </pre>
     * @throws NullPointerException if jobName is null
     * @throws JFException  under a variety of conditions
     * @throws IOException if communications fail @see com.platform.LSFJobFlow.api.JFJobInstance#getName()
     *
     */
    public void killJob(String jobName) throws JFException, IOException {
        if (jobName == null) {
            throw new NullPointerException(JFResource.getString("JOB_UNAME_NULL"));
        }

        JFMethodInvoker invoker = new JFMethodInvoker(m_jobServiceInvoker,
                                                      "JF_KillJobInstance");
        invoker.inParams.addParam("JobName", jobName);
        invoker.invoke();

        int retval = invoker.outParams.getParamInt("return");
        if (retval != JOB_SUCCESS) {
            generateError(retval);
        }
    }

    /**
     * Notify the server that a job has been completed.
     *
     * @param jobId the id of the job whose completion is to be setJobComplete
     *              The id has the format:
     *              <flow-instance-id>:<field>:<field>:<job-name>; the second
     *              and third fields are skipped.
							 *              For link jobs the job-name has the format <link-job-name>:<linked-job-name>.
							 * @throws JFException for one of following reasons:
							 *	<ul>
							 *	<li>the job is not found
							 *	<li>the job can not be handled by this method
							 *	<li>the job is not in the correct state for setJobComplete
							 *	</ul>
							 *
							 * @throws IOException if communications fail
							 *
							 */

  public void setJobComplete(String jobId)
                 throws JFException, IOException {

    long flowId = 0L;
    String jobName = null;

    // A null jobId makes the tokenizer throw NullPointerException here. A non-numeric first field
    // is reported as JOB_INVALID_ID.
    StringTokenizer tokG = new StringTokenizer(jobId, ":");

    // Get the ids from the string

    try {
      flowId = Long.parseLong(tokG.nextToken());

      // Other tokens aren't required
      tokG.nextToken();
      tokG.nextToken();

      // As in completeManualJob, the empty delimiter returns the rest of the id with its leading
      // colon, and substring(1) removes it. "42:a:b:link:job" gives flow 42 and name "link:job".
      // An id that ends after the third field throws NoSuchElementException, reported as
      // JOB_INVALID_NAME.
      jobName = (tokG.nextToken("")).substring(1);
    }
    catch (NumberFormatException nfe) {
      throw new JFException(JFResource.getString("JOB_INVALID_ID"));
    }
    catch (NoSuchElementException nsee) {
      throw new JFException(JFResource.getString("JOB_INVALID_NAME"));
    }

    if (jobName == null) {
      throw new JFException(JFResource.getString("JOB_INVALID_NAME"));
    }

    JFMethodInvoker invoker = new JFMethodInvoker(m_jobServiceInvoker,
                                                                "JF_SetJobComplete");

    // These keys are lower case ("jobname", "flowid"), unlike the "JobName" key used by the other
    // job-service calls, and they are sent exactly as written.
    invoker.inParams.addParam("jobname", jobName);
    invoker.inParams.addParam("flowid", flowId);

    invoker.invoke();

    int retval = invoker.outParams.getParamInt("return");
    if (retval != JOB_SUCCESS) {
        generateError(retval);
    }
  }


    /**
     * Maps a JFJobService return code to a localized JFException. Every code except JOB_SUCCESS
     * throws, and codes not listed get the same generic message as JOB_SYSERR. Some codes share a
     * message: JOB_ON_HOLD with JOB_ON_HOLD2, and JOB_FLOW_STILL_ACTIVE with FLOW_STILL_ACTIVE.
     */
    private void generateError(int ret) throws JFException {
        switch (ret) {
         case JOB_SUCCESS:
            return;
        case JOB_PERMISSION_DENIED:
            throw new JFException(JFResource.getString("JOB_CNTRL_PERMISSION"));
        case JOB_SYSERR:
            throw new JFException(JFResource.getString("JOB_CNTRL_ERROR"));
        case JOB_FAIL:
            throw new JFException(JFResource.getString("JOB_CNTRL_FAIL"));
        case JOB_FLOW_NOT_ACTIVE:
            throw new JFException(JFResource.getString("JOB_FLOW_NOT_ACTIVE"));
        case JOB_FLOW_STILL_ACTIVE:
            throw new JFException(JFResource.getString("JOB_FLOW_STILL_ACTIVE"));
        case FLOW_RERUN_DELAY:
            throw new JFException(JFResource.getString("JOB_FLOW_RERUN_DELAY"));
        case JOB_ON_HOLD:
            throw new JFException(JFResource.getString("JOB_ON_HOLD"));
        case JOB_FLOW_NOT_FOUND:
            throw new JFException(JFResource.getString("JFERROR_FLOW_NOTFOUND"));
        case JOB_FLOW_RUNNING_JOB:
            throw new JFException(JFResource.getString("JOB_FLOW_RUNNING_JOB"));
        case EXCLUSIVE_FLOW_RUNNING:
            throw new JFException(JFResource.getString("JOB_CNTRL_EXCLUSIVE_FLOW_RUNNING"));
         case JOB_ALREADY_RUNNING:
            throw new JFException(JFResource.getString("JOB_ALREADY_RUNNING"));
        case JOB_KILL_LOCAL_WINDOWS:
            throw new JFException(JFResource.getString("JOB_LOCAL_WINDOW_KILL"));
        case JOB_NOT_FOUND:
            throw new JFException(JFResource.getString("JOB_NOT_FOUND"));
        case SETJOBCOMPLETE_JOBDONE:
            throw new JFException(JFResource.getString("SETJOBCOMPLETE_JOBDONE"));
        case JOB_NOT_EXIT:
            throw new JFException(JFResource.getString("JOB_NOT_EXIT"));
        case JOB_NOT_EXEC:
            throw new JFException(JFResource.getString("JOB_NOT_EXEC"));
        case JOB_NOT_FINISHED:
            throw new JFException(JFResource.getString("JOB_NOT_FINISHED"));
        case FLOW_STILL_ACTIVE:
            throw new JFException(JFResource.getString("JOB_FLOW_STILL_ACTIVE"));
         case JOB_NOT_WAITING:
            throw new JFException(JFResource.getString("JOB_NOT_WAITING"));
        case JOBS_NOT_WAITING:
            throw new JFException(JFResource.getString("JOBS_NOT_WAITING"));
        case JOB_NOT_HOLD:
            throw new JFException(JFResource.getString("JOB_NOT_HOLD"));
        case JOBS_NOT_HOLD:
            throw new JFException(JFResource.getString("JOBS_NOT_HOLD"));
        case HOLD_INVALID_JOB_TYPE:
            throw new JFException(JFResource.getString("HOLD_INVALID_JOB_TYPE"));
        case JOB_ON_HOLD2:
             throw new JFException(JFResource.getString("JOB_ON_HOLD"));
        case JOB_FLOW_BEING_CLEANEDUP:
             throw new JFException(JFResource.getString("JOB_FLOW_BEING_CLEANEDUP"));
        default:
            throw new JFException(JFResource.getString("JOB_CNTRL_ERROR"));
        }
    }
    /**
     * Variant for calls that may return server-written error text. That text becomes the message
     * only for JOBS_NOT_WAITING and JOBS_NOT_HOLD. Any other code that comes with text gets the
     * generic JOB_CNTRL_ERROR message, not its own. Null or empty text falls through to the
     * code-only mapping.
     */
    private void generateError(int ret, String errorMessages) throws JFException {
        if ((errorMessages != null) && (errorMessages.length() != 0)) {

            switch (ret) {
                case JOBS_NOT_WAITING:
                    throw new JFException(errorMessages);
                case JOBS_NOT_HOLD:
                    throw new JFException(errorMessages);
                default:
                    throw new JFException(JFResource.getString("JOB_CNTRL_ERROR"));
           }
        }
        generateError(ret);
    }

    // ack manual jobs other than success;

    static final int MANUAL_ERR_NO_ERROR           = 0;
    /**
     * Codes 1 to 8 are JFManual failures. MANUAL_ERR_NO_ERROR (0) is the only success value.
     */
    static final int MANUAL_ERR_INSTANCE_NOT_FOUND = 1;
    static final int MANUAL_ERR_JOB_NOT_FOUND      = 2;
    static final int MANUAL_ERR_EXCEPTION  = 3;
    static final int MANUAL_ERR_PERMISSION_DENIED  = 4;
    static final int MANUAL_ERR_INSTANCE_SUSPENDED = 5;
    static final int MANUAL_ERR_JOB_NOT_RUNNING    = 6;
    static final int MANUAL_ERR_INVALID_USERNAME   = 7;
    static final int MANUAL_ERR_INVALID_EXITCODE   = 8;

        /**
         * Translates a JFManual return code to its localized text. An unknown code gives "", so
         * the caller's exception carries only its prefix.
         */
        private String manualErrorToString(int ret) {
            switch(ret) {
                case MANUAL_ERR_NO_ERROR:
                    return JFResource.getString("MANUAL_ERR_NO_ERROR");
                case MANUAL_ERR_INSTANCE_NOT_FOUND:
                    return JFResource.getString("MANUAL_ERR_INSTANCE_NOT_FOUND");
                case MANUAL_ERR_JOB_NOT_FOUND:
                    return JFResource.getString("MANUAL_ERR_JOB_NOT_FOUND");
                case MANUAL_ERR_EXCEPTION:
                    return JFResource.getString("MANUAL_ERR_EXCEPTION");
                case MANUAL_ERR_PERMISSION_DENIED:
                    return JFResource.getString("MANUAL_ERR_PERMISSION_DENIED");
                case MANUAL_ERR_INSTANCE_SUSPENDED:
                    return JFResource.getString("MANUAL_ERR_INSTANCE_SUSPENDED");
                case MANUAL_ERR_INVALID_USERNAME:
                    return JFResource.getString("MANUAL_ERR_INVALID_USERNAME");
                case MANUAL_ERR_JOB_NOT_RUNNING:
                    return JFResource.getString("MANUAL_ERR_JOB_NOT_RUNNING");
                case MANUAL_ERR_INVALID_EXITCODE:
                    return JFResource.getString("MANUAL_ERR_INVALID_EXITCODE");
            } // switch
            return "";
        }


    /**
     * Gets var info for a job.
     *
     * @param jobName  the internal name of the job, as defined in the
     *                 job flow instance. The format of <JobName> is:
     *
     *                 <pre>
     *                 Instancename:Jobname:Jobid
     *                 </pre>
     * @return the var info, or null if the server reports an error
							 * @throws JFException  under a variety of conditions
							 * @throws IOException if communications fail @see com.platform.LSFJobFlow.api.JFJobInstance#getName()
							 * @see com.platform.LSFJobFlow.api.JFVarInfo
							 * @see com.platform.LSFJobFlow.api.JFVarsInfo
							 */

							public JFVarsInfo getJobVarsInfo(String jobName) throws JFException, IOException {

								JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"),JFResource.getString("Display_Var_Info"));

								JFMethodInvoker jobvar = new JFMethodInvoker(m_jobServiceInvoker,
										"JF_GetJobVarsInfo");

								jobvar.inParams.addParam("name", jobName);
								jobvar.invoke();

								int retval = jobvar.outParams.getParamInt("return");

								// Any non-zero return, including permission or not-found codes,
								// yields null rather than an exception. The job-array variant
								// below throws through generateError instead.
								if (retval!=JOB_SUCCESS)  {
									return null;
								}
								return jobvar.outParams.getParamVarsInfo("varsInfo");
							}

							/**
							 * Gets var info for a job array.
							 *
							 * @param name  the internal name of the job array, as defined in the
							 *              job flow instance. The format of <JobName> is:
							 *
							 *              <pre>
							 *              Instancename:Jobname:Jobid
							 *              </pre>
							 *
							 * @throws JFException  under a variety of conditions
							 * @throws IOException if communications fail @see com.platform.LSFJobFlow.api.JFJobInstance#getName()
							 * @see com.platform.LSFJobFlow.api.JFVarInfo
							 * @see com.platform.LSFJobFlow.api.JFVarsInfo
							 */
							public JFVarsInfo getJobArrayVarsInfo(String name) throws JFException, IOException {

								JFConfigManager.checkServerVersionCompatible(new JFVersion("8.0"), JFResource.getString("Display_Var_Info"));
								JFMethodInvoker joba_var =
										new JFMethodInvoker(m_jobServiceInvoker,"JF_GetJobArrayVarsInfo");

								joba_var.inParams.addParam("name", name);
								joba_var.invoke();


								int retval = joba_var.outParams.getParamInt("return");

								if (retval != JOB_SUCCESS) {
									generateError(retval);
								}

								return joba_var.outParams.getParamVarsInfo("varsInfo");
							}

							/**
							 * Sets the status of a regular job to HOLD.
							 * @param jobName  the internal name of the job to hold, as defined in the
							 *                 job flow instance.  The format of <JobName> is:
							 *
							 *                 <pre>
							 *                 Instancename:Jobname:Jobid
							 *                 </pre>
							 * @throws NullPointerException if jobName is null
							 * @throws JFException  under a variety of conditions
							 * @throws IOException if communications fail @see com.platform.LSFJobFlow.api.JFJobInstance#getName()
							 *
							 */
							public void holdJob(String jobName) throws JFException, IOException {
								if (jobName == null) {
									throw new NullPointerException(JFResource.getString("JOB_UNAME_NULL"));
								}
								// Hold and release need an 8.2 or later server. The check runs
								// after the null guard and before the request is built.
								JFConfigManager.checkServerVersionCompatible(new JFVersion("8.2"),JFResource.getString("Hold_Job"));
								JFMethodInvoker invoker = new JFMethodInvoker(m_jobServiceInvoker, "JF_HoldJob");
								invoker.inParams.addParam("JobName", jobName);
								invoker.invoke();

								int retval = invoker.outParams.getParamInt("return");

								if (retval != JOB_SUCCESS) {
									String errmsg = null;
									// The errormessages value is read only on failure. Any
									// exception while reading it is treated as no text, so the
									// error still goes through the code-only mapping instead of
									// escaping as a different exception.
									try {
										errmsg = invoker.outParams.getParamString("errormessages");
									}catch (Exception e) {
										errmsg = null;
									}
									generateError(retval, errmsg);
								}
							}

							/**
							 * Releases a job in hold state back to waiting.
							 * @param jobName  the internal name of the job to release, as defined in the
							 *                 job flow instance.  The format of <JobName> is:
							 *
							 *                 <pre>
							 *                 Instancename:Jobname:Jobid
							 *                 </pre>
							 * @throws NullPointerException if jobName is null
							 * @throws JFException  under a variety of conditions
							 * @throws IOException if communications fail @see com.platform.LSFJobFlow.api.JFJobInstance#getName()
							 *
							 */
							public void releaseJob(String jobName) throws JFException, IOException {
								if (jobName == null) {
									throw new NullPointerException(JFResource.getString("JOB_UNAME_NULL"));
								}
								JFConfigManager.checkServerVersionCompatible(new JFVersion("8.2"),JFResource.getString("Release_Job"));
								JFMethodInvoker invoker = new JFMethodInvoker(m_jobServiceInvoker, "JF_ReleaseJob");
								invoker.inParams.addParam("JobName", jobName);
								invoker.invoke();

								int retval = invoker.outParams.getParamInt("return");

								if (retval != JOB_SUCCESS) {
									String errmsg = null;
									// Same fallback as holdJob: an errormessages value that cannot
									// be read becomes null.
									try {
										errmsg = invoker.outParams.getParamString("errormessages");
									}catch (Exception e) {
										errmsg = null;
									}
									generateError(retval, errmsg);
								}
							}

							/**
							 * Sets all job status in the array to HOLD.
							 * @param jobName  the internal name of the job array to hold, as defined in the
							 *                 job flow instance.  The format of <JobName> is:
							 *
							 *                 <pre>
							 *                 Instancename:Jobarrayname:Jobid
							 *                 </pre>
							 * @throws NullPointerException if jobName is null
							 * @throws JFException  under a variety of conditions
							 * @throws IOException if communications fail @see com.platform.LSFJobFlow.api.JFJobInstance#getName()
							 *
							 */
							public void holdJobArray(String jobName) throws JFException, IOException {
								if (jobName == null) {
									throw new NullPointerException(JFResource.getString("JOB_UNAME_NULL"));
								}
								JFConfigManager.checkServerVersionCompatible(new JFVersion("8.2"),JFResource.getString("Hold_Job"));
								JFMethodInvoker invoker = new JFMethodInvoker(m_jobServiceInvoker, "JF_HoldJobArray");
								invoker.inParams.addParam("JobName", jobName);
								invoker.invoke();

								int retval = invoker.outParams.getParamInt("return");

								if (retval != JOB_SUCCESS) {
									String errmsg = null;
									// Same fallback as holdJob: an errormessages value that cannot
									// be read becomes null.
									try {
										errmsg = invoker.outParams.getParamString("errormessages");
									}catch (Exception e) {
										errmsg = null;
									}
									generateError(retval, errmsg);
								}
							}

							/**
							 * Releases all job array elements in hold state back to waiting.
							 * @param jobName  the internal name of the job array to release, as defined in the
							 *                 job flow instance.  The format of <JobName> is:
							 *
							 *                 <pre>
							 *                 Instancename:Jobarrayname:Jobid
							 *                 </pre>
							 * @throws NullPointerException if jobName is null
							 * @throws JFException  under a variety of conditions
							 * @throws IOException if communications fail @see com.platform.LSFJobFlow.api.JFJobInstance#getName()
							 *
							 */
							public void releaseJobArray(String jobName) throws JFException, IOException {
								if (jobName == null) {
									throw new NullPointerException(JFResource.getString("JOB_UNAME_NULL"));
								}
								JFConfigManager.checkServerVersionCompatible(new JFVersion("8.2"),JFResource.getString("Release_Job"));
								JFMethodInvoker invoker = new JFMethodInvoker(m_jobServiceInvoker, "JF_ReleaseJobArray");
								invoker.inParams.addParam("JobName", jobName);
								invoker.invoke();

								int retval = invoker.outParams.getParamInt("return");

								if (retval != JOB_SUCCESS) {
									String errmsg = null;
									// Same fallback as holdJob: an errormessages value that cannot
									// be read becomes null.
									try {
										errmsg = invoker.outParams.getParamString("errormessages");
									}catch (Exception e) {
										errmsg = null;
									}
									generateError(retval, errmsg);
								}
							}

}
