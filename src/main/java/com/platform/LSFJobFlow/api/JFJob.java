package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class JFJob implements Cloneable {
    
    //JobDef types
    public static final String EXECUTION_TYPE_LSF = "lsf";
    public static final String EXECUTION_TYPE_SCRIPT = "script";
    public static final String EXECUTION_TYPE_MANUAL = "manual";
    public static final String EXECUTION_TYPE_LOCAL = "local";
    public static final String EXECUTION_TYPE_OTHER_BATCH = "otherbatch";
    public static final String EXECUTION_TYPE_VE = "variable";
    public static final String EXECUTION_TYPE_ALARM = "alarm";
    public static final String EXECUTION_TYPE_ORACLE = "oracle";
    public static final String EXECUTION_TYPE_ZOS = "zos";
    final static String EXECUTION_TYPE_LINK = "link";

    
    //Attributes
    public static final String SUBMISSION_CMD = "SubmissionCmd";
    public static final String JOB_CMD_LINE = "JobCmdLine";
    public static final String OTHER_BATCH_NAME = "BatchName";
    public static final String OTHER_BATCH_SUBMIT_OPTIONS = "SubmitOptions";
    public static final String JOB_INSTANCE_NAME = "JobInstanceName";
    public static final String RES_REQ_STR = "ResReqStr";
    public static final String STD_IN = "Stdin";
    public static final String STD_OUT = "Stdout";
    public static final String STD_OUT_CREATE = "CreateStdout";
    public static final String STD_OUT_OVERRIDE = "StdoutOverride";
    public static final String STD_ERR = "Stderr";
    public static final String STD_ERR_CREATE = "CreateStderr";
    public static final String STD_ERR_OVERRIDE = "StderrOverride";
    public static final String FILE_TRANSFER = "FileTransfer";
    public static final String URL_FILE_TRANSFER = "URLFileTransfer";
    public static final String TIME_EVENT = "TimeEvent";
    public static final String DEPEND_COND = "DependCond";
    public static final String EECEPT_HANDLER = "ExceptHandler";
    public static final String QUEUE_SELECT = "QueueSelect";
    public static final String APP_PROFILE_SELECT = "APPSelect";
    public static final String SERVICE_CLASS_SELECT = "SLASelect";
    public static final String JOB_ENV_VARS = "JobEnvVars";
    public static final String WORKING_DIRECTORY = "WorkingDirectory";
    public static final String HOST_SELECT = "HostSelect";
    public static final String HOST_DEPENDENT = "HostDependent";
    public static final String MIN_MAX_CPU = "MinMaxCPU";
    public static final String BEGIN_TIME = "BeginTime";
    public static final String FINISH_DEADLINE = "FinishDeadline";
    public static final String MAIL_DESTIMATION = "MailDestination";
    public static final String USER_PRE_EXEC_CMD = "UserPreExecCmd";
    public static final String CPU_TIME_LIMIT = "CPUTimeLimit";
    public static final String RUN_TIME_LIMIT = "RunTimeLimit";
    public static final String FILE_SIZE_LIMIT = "FileSizeLimit";
    public static final String PEAK_MEM_LIMIT = "PeakMemLimit";
    public static final String PEAK_SWAP_LIMIT = "PeakSwapLimit";
    public static final String DATA_SIZE_LIMIT = "DataSizeLimit";
    public static final String STACK_SIZE_LIMIT = "StackSizeLimit";
    public static final String CORE_SIZE_LIMIT = "CoreSizeLimit";
    public static final String LOGIN_SHELL = "LoginShell";
    public static final String PROJECT_NAME = "ProjectName";
    public static final String USER_GROUP = "UserGroup";
    public static final String JOB_PRIORITY = "JobPriority";
    public static final String USER_NAME = "UserName";
    public static final String COPY_CMD_BEFORE_SUBMIT = "CopyCmdBeforeSubmit";
    public static final String RUN_ON_OTHER_BATCH_AS = "RunOnOtherBatchAs";
    public static final String DESCRIPTION = "Description";
    public static final String ON_HOLD = "OnHold";
    public static final String JOB_TYPE_NAME = "JobTypeName";
    public static final String SUBMISSION_DIR = "SubmissionDir";
    public static final String ESTIMATED_CPU_TIME = "EstimatedCpuTime";
    public static final String ESTIMATED_RUN_TIME = "EstimatedRunTime";
    public static final String SUBMISSION_ENV = "SubmissionEnv";
    public static final String HOLD = "Hold";
    public static final String EXCLUSIVE_EXEC = "ExclusiveExec";
    public static final String RERUNABLE = "Rerunable";
    public static final String MAIL_WHEN_START = "MailWhenStart";
    public static final String MAIL_WHEN_FINISH = "MailWhenFinish";
    public static final String LOCAL_JOB_DISABLE_SUSPEND = "DisableSuspend";
    public static final String MANUAL_JOB_NOTIFICATION_ADDRESS = "NotificationAddress";
    public static final String MANUAL_JOB_NOTIFICATION_MESSAGE = "NotificationMessage";
    public static final String BOOLEAN_TRUE = "Yes";
    public static final String BOOLEAN_FALSE = "No";
    public static final String NON_ZERO_SUCCESS_EXIT_CODES = "NonZeroSuccessExitCodes";
    
    
    //Attribute for job copy
    protected Properties m_defProps = null;
    protected String m_curUser = null;
    protected String m_jobDefName = null;
    
    //ExecType
    protected String m_executionType = EXECUTION_TYPE_LSF;

    
    //Exception Handlers
    List m_handlerList = new LinkedList();
    
    //Indicate whether this Job is part of a master.
    protected boolean m_subObject = false;
    
    //Encryption
    private JFEncryptionINF m_encryption = null;
    private boolean m_bEncrypt = false;
    // Placeholder; supply the real 16-byte key.
    private static final byte[] key = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

    /**
     * use other option
     */
    public final static String OTHER_OPTIONS = "OtherOption";
    /**
     * use task available jobs
     */
    public final static String AVAILABLE_JOBS = "DependentJob";
    /**
     * preSubmit selected jobs
     */
    public final static String SELECTED_JOBS = "PreSubmitJob";

    /**
     * Job constructor
     */
    public JFJob() {
        m_executionType = EXECUTION_TYPE_LSF;
        m_defProps = new Properties();
    }

    /**
     * Define a job object of LSF execution type.
     * @param jobDefName - name of job definition
     * @exception NullPointerException : jobDefName is null
     *            IllegalArgumentException : jobDefName is an empty string
     */
    public JFJob(String jobDefName) {
        m_executionType = EXECUTION_TYPE_LSF;
        if (jobDefName == null)
            throw new NullPointerException(JFResource.getString("JOBNAME_NULL"));
        if (jobDefName.equals(""))
           throw new IllegalArgumentException(JFResource.getString("INVALID_NAME"));
        m_defProps = new Properties();
        m_jobDefName = jobDefName;
        // A missing login name is stored as "" because Properties cannot hold null values.
        m_curUser = JFLoginManager.getUserName();
        if (m_curUser == null) m_curUser = "";    
        m_defProps.setProperty(USER_NAME, m_curUser);
        try {
            // If no encryptor can be built, m_encryption stays null. Password calls then fail
            // inside their own catch blocks.
            m_encryption = JFEncryptor.getEncryptor(key);
        } catch (Exception ex) {
        }
    }

     /**
     * Define a job object
     * @param jobDefName - name of JobDef
     * @param execType - job definition types, such as"manual", "lsf", "script"
     * @exception NullPointerException : jobDefName is null
     *            IllegalArgumentException : jobDefName is an empty string
     */
    public JFJob(String jobDefName, String execType) {
        m_executionType = execType;
        if (jobDefName == null)
            throw new NullPointerException(JFResource.getString("JOBNAME_NULL"));
        if (jobDefName.equals(""))
           throw new IllegalArgumentException(JFResource.getString("INVALID_NAME"));
        m_defProps = new Properties();
        m_jobDefName = jobDefName;
        m_curUser = JFLoginManager.getUserName();
        if (m_curUser == null) m_curUser = "";
        m_defProps.setProperty(USER_NAME, m_curUser);
        if (m_executionType.equals(EXECUTION_TYPE_MANUAL)) {
            // Manual jobs start with their notification address set to the creating user's name.
            setAttribute(MANUAL_JOB_NOTIFICATION_ADDRESS, new JFUser(m_curUser).getName());
        }
        if (m_executionType.equals(EXECUTION_TYPE_LOCAL)) {
            // Local jobs start with DisableSuspend set to No.
            setAttribute(LOCAL_JOB_DISABLE_SUSPEND, BOOLEAN_FALSE);
        }
        try {
            m_encryption = JFEncryptor.getEncryptor(key);
        } catch (Exception ex) {
        }
    }

     /**
     * Set one job definition attribute.
     * @param key - property key e.g JOB_CMD_LINE = "JobCmdLine"
     * @param value - property value
     */
    public void setAttribute (String key, String value) {
        // Null keys or values are ignored, because Properties rejects nulls.
        if (key == null || value == null) 
            return;
        m_defProps.setProperty(key, value);
    }

    /**
     * Remove a job property.
     * @param key - property key
     */
    public void removeAttribute(String key) {
        if (key == null) 
            return;
        m_defProps.remove(key);       
    }

    /**
     * Set the user name of this job.
     * @param userName - account name
     * @return boolean - true if userName is changed
     */
    public boolean setUserName(String userName) {

        // Returns false without writing when the name is unchanged. A null userName reaches
        // setProperty, which throws NullPointerException.
        String oldUserName=m_defProps.getProperty(JFJob.USER_NAME);
        if(oldUserName != null){
            if(oldUserName.equals(userName)) return false;
            
            //Usernames should be case insensitive on Windows
            if(oldUserName.equalsIgnoreCase(userName)) {
                String serverType = JFUser.getServerType();
                if ((serverType != null) && (serverType.equals("WIN32")))
                    return false;
                else if ((serverType == null) && (userName.indexOf("\\") != -1))
                    return false;
            }
        }
        m_defProps.setProperty(USER_NAME, userName);
        
        return true;
    }

     /**
     * Get the user name of this job.
     * @return String - user name
     */
    public String getUserName() {
        return getAttribute(USER_NAME);
    }
    
    public void setUserPassword(String password) {
        try {
            // getBytes and new String in getUserPassword both use the platform default charset, so
            // a password only reads back correctly under the same charset.
            byte[] strblob = password.getBytes();
            String mstr = m_encryption.marshallChannel(strblob);
            // Any failure leaves the stored password unchanged.
            m_defProps.setProperty("PassWord", mstr);
        } catch (Exception ex) {

        }
    }

    public String getUserPassword() {
        String passwd = m_defProps.getProperty("PassWord");
        if (passwd != null && passwd.length()>0) {
            try {
                return new String(m_encryption.unmarshallChannel(passwd));

            } catch (Exception ex) {
                // A password that cannot be decoded reads as "", the same as no password.
                return "";
            }
        }
        return "";
    }
    
    

     
    /**
     * Get all the job properties
     * @return Properties -  a list of all the job properties.
     */
    public Properties getAttributes() {
        // Returns a copy, so callers cannot change this job's attributes through it.
        Properties p = new Properties();
        p.putAll(m_defProps);
        return p;
    }

     /**
     * Set all the job definition attributes.
     * @param props - all the job properties.
     */
    public void setAttributes(Properties props) {
        // The given object is kept as is, so later changes made by the caller show up in this job.
        m_defProps = props;
    }

     /**
     * Get the job property value for a specific property key.
     * @param key - job property key
     * @return String - property value of the key
     */
    public String getAttribute(String key) {      
        return m_defProps.getProperty(key);
    }

     /**
     * Remove all the job properties.
     */
    public void removeAllAttributes() {
        m_defProps = new Properties();
    }

     /**
     * Get the JobDef name
     * @return String - job definition name
     */
    public String getName() {
        return m_jobDefName;
    }

     /**
     * Set the job definition name
     * @param jobDefName - new name
     * @exception NullPointerException : jobDefName is null
     */
    public void setName(String jobDefName) {
        if (jobDefName == null)
            throw new NullPointerException(JFResource.getString("JOBNAME_NULL"));
        // Unlike the constructors, this accepts an empty name.
        m_jobDefName = jobDefName;
    }
    
  /**
   * add prefix for alarm job name
   * @param prefix - prefix of alarm job name
   * @throws NullPointerException : if the prefix is null
   */  
    public void addPrefix(String prefix) {
        
        if (prefix == null)
            throw new NullPointerException(JFResource.getString("JOBNAME_NULL"));
        
        JFHandler[] handlers = getHandlers();
        for (int i=0; i < handlers.length; i++) {
            JFHandler handler = handlers[i];
            // action 2: the handler runs an alarm job
            if (handler.getAction() != JFHandler.ALARM)
                continue;
            // Each call prepends the prefix again. Calling twice with "p_" turns alarm into
            // p_p_alarm.
            handler.getAlarmJob().setName(prefix + handler.getAlarmJob().getName());
        }
    }
    
    
    /**
     * set job definition of execType
     * @param execType - execution type, such as "lsf", "manual", "script"...
     */
    public void setExecutionType(String execType) {
        m_executionType = execType;
    }
    
    /**
     * get job definition of execType, such as "lsf", "manual", "script"...
     */
    public String getExecutionType() {
        return m_executionType;
    }
    
    
    /**
     * Generate the XML definition of the job which conforms to Flowchart schema definition.
     * @return String : XML definition of job as string
     */
    public String generateDefinition() {
        return toXML(null);
    }
    
    
    /**
     * Initiate job object from an XML definition which conforms to Flowchart schema definition.
     * @param file - XML definition string.
     * @return JFJob : The job object representing job detail of this XML.
     * @exception  JFException : invalid definition
     *             IOException : read error
     */
    public JFJob initFromDefinition(String file) throws JFException, IOException {
        // The execution type is not taken from the parsed job, so this object keeps its current
        // one.
        JFJob job = new JFXMLStringSource(file).createJob();

        m_jobDefName = job.m_jobDefName;
        m_curUser = job.m_curUser;
        m_defProps = (Properties) job.m_defProps.clone();
        
        // Handlers are cloned, so this job shares no handler objects with the parsed job.
        m_handlerList = new LinkedList();
        for (Iterator itr = job.m_handlerList.iterator(); itr.hasNext();) {
            JFHandler h = (JFHandler) itr.next();
            addHandler((JFHandler) h.clone());    
        }
        return this;
    } 
  
     /**
      * append the attribute to string buffer. 
      * @param sb - string buffer
      * @param key - attribute key
      * @param str - attribute of a given key.
      */
    protected void appendAttribute(StringBuffer sb, String key, String str) {
        if (key == null || str == null || str.length() == 0)
            return;
        
        if (sb == null)
            throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));    
        sb.append("\n" + "  <" + key);
        sb.append("  Value=\"" + str + "\"");
      
        sb.append("/>");
    }
   
    String toXML(String context) {

        StringBuffer sb = new StringBuffer(1024);
        
        //Add job name
        String jobName = getName();
        if (context != null) {
            // Inside a flow, names are qualified by the context. For example, context flow1 and
            // job j1 give flow1:j1.
            jobName = context + ":" + jobName;  
        }
        sb.append("\n<JobDef ExecutionType=\""+ m_executionType + "\" Name=\"" + jobName +"\"");
        sb.append(">");
        
        //Append all attributes except the position on the flow panel
        for (Iterator itr = m_defProps.keySet().iterator(); itr.hasNext();) {
            String key = (String) itr.next();
            if (key.equals("PositionX") || key.equals("PositionY"))
                continue;

            String value = m_defProps.getProperty(key);
            // Inside a flow, a host-dependent value is merged with the context.
            if (key.equals(HOST_DEPENDENT) && context != null)
                value = JFXMLSource.mergeName(context, value);
            // appendAttribute drops empty values, so an attribute set to "" does not appear in the
            // XML.
            appendAttribute(sb, key, JFXMLSource.convertToXMLAttrString(value));
        }
        
        // Handlers are written only for a standalone job, not when the job is written within a
        // context.
        if (context == null) {  //only a single job
            //Append Attributes of exception handlers
            JFHandler[] handlers = getHandlers();
            // getHandlers never returns null, so the Exceptions element is always written, even
            // when empty.
            if (handlers != null) {
                sb.append("\n  <Exceptions>");       
                for (int i=0; i < handlers.length; i++) {
                    sb.append(handlers[i].toXML());  
                }
                sb.append("\n  </Exceptions>");
            }    
        }
        sb.append("\n</JobDef>");
        
        return sb != null ? sb.toString() : null;
    }
    
    
    /**
     * Set this job to be a sub object of a master.
     */
    public void setAsSubObject() {
        m_subObject = true;
    }
    
    /**
     * Set the event object of all exception handlers of this job.
     * @param event : FlowChart or Job
     */
    public void setEventObject(Object event) {
        for (Iterator itr = m_handlerList.iterator(); itr.hasNext();) {
            JFHandler h = (JFHandler) itr.next();
            h.setEventObject(event);
        }
    }
 
    
    /**
     * Return a deep clone of current object.
     */
    public Object clone(){
        
        JFJob job = null;
        
        try {
            // super.clone gives a shallow copy. The properties and handler list are replaced below
            // so the two jobs do not share them.
            job = (JFJob)super.clone();
        } catch(CloneNotSupportedException ex) {
            // Cannot happen, since this class implements Cloneable.
            return null;
        }
        
        job.m_jobDefName= m_jobDefName;
        job.m_curUser = m_curUser;
        job.m_defProps = (Properties)m_defProps.clone();
        job.m_handlerList = new LinkedList();
        for(Iterator itr = m_handlerList.iterator(); itr.hasNext();){
            JFHandler h = (JFHandler)itr.next();
            JFHandler cloned_h = (JFHandler)h.clone();
            // In a standalone job, cloned handlers point to the new copy. For a sub-object, the
            // event object stays as h.clone() returned it, and setEventObject can set it later.
            if (!m_subObject)
                cloned_h.setEventObject(job);
            job.addHandler(cloned_h);
        }
        return job;
    }
   
    /**
     * Compare current Job with input job. 
     * @param job - another job to be compared with current job
     * @return boolean - true if two Jobs are equal; otherwise false.
     */
    public boolean equals(JFJob job) {
    
        // Handler lists are compared element by element, in order.
        if ((m_handlerList == null && job.m_handlerList == null) || (m_handlerList != null && m_handlerList.equals(job.m_handlerList))) {
            return 
                m_defProps.equals(job.m_defProps)&&
                m_jobDefName.equals(job.m_jobDefName)&&
                m_executionType.equals(job.m_executionType);
            }
        else 
            return false;   
    }

    /**
     * Add an alarm handler . 
     * @param handler : the alarm handler associated with current job.
     */
    public void addHandler(JFHandler  handler) {
        
        // Null handlers are skipped, so the list never holds null.
        if (handler == null) 
            return;
        
        m_handlerList.add(handler);
    }

    /**
     * Remove all the alarm handlers.
     */
    public void removeHandlers() {
        
        m_handlerList.clear();
    }

    /**
     * Get all associated Alarm handlers. 
     * @return JFHandler[] - a list of alarm handler.
     */
    public JFHandler[] getHandlers() {
        
        // The array is sized to the list, so toArray fills it without allocating a new one.
        JFHandler[] h = new JFHandler[m_handlerList.size()];       
        m_handlerList.toArray(h);
        return h;
    }
    
    /**
     * Set job alarm handlers
     * @param value - list of available handlers
     */
    public void setHandlers(JFHandler[] value) {
        
        // A null or empty array leaves the current handlers in place. Use removeHandlers to clear
        // them.
        if (value == null || value.length == 0)
            return;
        
        // Copying into a LinkedList keeps the list growable for addHandler and independent of the
        // caller's array.
        m_handlerList = new LinkedList(Arrays.asList(value)); 
    }

    
    /**
     * Validate the job properties
     * @exception JFException : the job has invalid properties
     */
    public void validate() throws JFException {
        // Command and attribute checks apply only to lsf and local jobs. Every other type gets
        // just the environment variable check, plus the type-specific checks below.
        if (!m_executionType.equals(EXECUTION_TYPE_LSF) && !m_executionType.equals(EXECUTION_TYPE_LOCAL)) {
            validateEnvVars();
            if (m_executionType.equals(EXECUTION_TYPE_MANUAL)) {
                if (JFCommon.containNonASCIIChar(getAttribute(MANUAL_JOB_NOTIFICATION_ADDRESS))) {
                    throw new JFException(getStringWithOneParam("Localized_input_not_supported", JFResource.getString("Manual_Job_MailDestination")));
                }
                return;
            }
            if (m_executionType.equals(EXECUTION_TYPE_OTHER_BATCH)) {
                try {
                    // Other-batch jobs need a server at 9.1 or later. If the version cannot be
                    // read, the IOException is ignored and the job passes.
                    if (JFConfigManager.getServerVersion(true).compareTo(new JFVersion("9.1")) < 0) {
                        throw new JFException(JFResource.getString("Not_Support_Other_Batch_System"));
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
            return;
        }
        
        String cmdLine;
        // A missing command line is checked as "", so the non-ASCII test below still runs.
        if (null != getAttribute(JFJob.JOB_CMD_LINE)) {
            cmdLine = getCommandFromCommandLine(getAttribute(JFJob.JOB_CMD_LINE).trim());
        } else {
            cmdLine = getCommandFromCommandLine("");
        }
        try {
            // Check job cmd line with nonASCII or not.
            if (cmdLine != null && (JFCommon.containNonASCIIChar(cmdLine)
                    && JFConfigManager.getServerVersion(true).compareTo(new JFVersion("6.2")) < 0)) {
                throw new JFException(getStringWithOneParam("Localized_input_not_supported", JFResource.getString("Job_Cmd_Line")));
            }
        } catch (IOException e) {
            // ignore
        }
        // Check other job properties for non-ASCII characters.
        String[][] checkContent = {
                { RES_REQ_STR, "Job_ResReqStr"   },
                { STD_IN, "Job_Stdin"  },
                { STD_OUT, "Job_Stdout"  },
                { STD_ERR, "Job_Stderr"  },
                { FILE_TRANSFER, "Job_FileTransfer"  },
                { URL_FILE_TRANSFER, "Job_URLFileTransfer"  },
                { HOST_SELECT, "Job_HostSelect"  },
                { HOST_DEPENDENT, "Job_HostDependent"  },
                { MAIL_DESTIMATION, "Job_MailDestination"  },
                { USER_GROUP, "Job_UserGroup"  },
                { USER_NAME, "Job_UserName"  },
                { WORKING_DIRECTORY, "Job_WorkingDirectory"  },
                { JOB_ENV_VARS, "Job_EnvVars"  },
            };
        // The first attribute holding non-ASCII text throws, and its localized label goes into the
        // message.
        for (int i = 0, length = checkContent.length; i < length; i++) {
            String attrValue = getAttribute(checkContent[i][0]);
            if (JFCommon.containNonASCIIChar(attrValue)) {
                throw new JFException(getStringWithOneParam("Localized_input_not_supported", JFResource.getString(checkContent[i][1])));
            }
        }
        validatePresubmit();

    }
    
    private void validatePresubmit() throws JFException {
        String preSubmitOptions = getAttribute(JFJob.OTHER_OPTIONS);
        if (preSubmitOptions == null || preSubmitOptions.trim().equals(""))
            return;
        
        // These interactive flags are rejected wherever they appear, even without a leading space,
        // and this check runs before any other option check.
        if (preSubmitOptions.matches(".*(-I|-Ip|-Is|-K).*")) {
            throw new JFException(JFResource.getString("Other_Options_Check1"));
        }
      
        String temp = "";
        // The leading space lets an option at the very start match the " -X" searches below.
        preSubmitOptions = " " + preSubmitOptions;
        // Every forbidden option found is collected so one message lists them all. For example,
        // "-q normal -J x" reports "-J -q ", in check order rather than input order.
        StringBuffer optsFound = new StringBuffer("");
        if (preSubmitOptions.indexOf(" -J") >= 0)               //1  -J 
              optsFound.append("-J ");
        if (preSubmitOptions.indexOf(" -R") >= 0)               //2  -R 
              optsFound.append("-R ");
        // The trailing space means -i counts only when followed by more text.
        if (preSubmitOptions.indexOf(" -i ") >= 0)              //3   -i 
              optsFound.append("-i ");
        if (preSubmitOptions.indexOf(" -o") >= 0)               //4   -o 
              optsFound.append("-o ");
        if (preSubmitOptions.indexOf(" -e") >= 0)                //5   -e 
              optsFound.append("-e ");
        if (preSubmitOptions.indexOf(" -f") >= 0)                //6   -f 
              optsFound.append("-f ");
        if (preSubmitOptions.indexOf(" -app") >= 0)              //7   -app 
              optsFound.append("-app ");
        if (preSubmitOptions.indexOf(" -sla") >= 0)              //8   -sla
              optsFound.append("-sla ");
        if (preSubmitOptions.indexOf(" -q") >= 0)                //9   -q 
              optsFound.append("-q ");
        if (preSubmitOptions.indexOf(" -m") >= 0)                //10   -m 
              optsFound.append("-m ");
        if (preSubmitOptions.indexOf(" -n") >= 0)                //11   -n 
              optsFound.append("-n ");
        if (preSubmitOptions.indexOf(" -u") >= 0)                //12   -u 
              optsFound.append("-u ");
        if (preSubmitOptions.indexOf(" -E ") >= 0)               //13   -E 
              optsFound.append("-E ");
        // -c counts only when followed by a digit, a space, "#{" or the end, so longer options
        // that begin with -c are not reported.
        if (preSubmitOptions.matches(".* -c(?=\\d| |#\\{|$).*"))// Note : different format with others 14   -c 
              optsFound.append("-c ");
        if (preSubmitOptions.matches(".* -W(?=\\d| |#\\{|$).*"))// Note : different format with others 15   -W 
              optsFound.append("-W ");
        if (preSubmitOptions.indexOf(" -F") >= 0)                //16   -F 
              optsFound.append("-F ");
        if (preSubmitOptions.indexOf(" -M") >= 0)                //17   -M 
              optsFound.append("-M ");
        if (preSubmitOptions.indexOf(" -D") >= 0)                //18   -D 
              optsFound.append("-D ");
        if (preSubmitOptions.indexOf(" -S") >= 0)                //19   -S 
              optsFound.append("-S ");
        if (preSubmitOptions.indexOf(" -C") >= 0)                //20   -C 
              optsFound.append("-C ");
        if (preSubmitOptions.indexOf(" -L ") >= 0)             //21   -L 
              optsFound.append("-L ");
        if (preSubmitOptions.indexOf(" -P") >= 0)                //22   -P 
              optsFound.append("-P ");
        if (preSubmitOptions.indexOf(" -G") >= 0)                //23   -G 
              optsFound.append("-G ");
        if (preSubmitOptions.indexOf(" -sp") >= 0)               //24   -sp 
              optsFound.append("-sp ");
        if (preSubmitOptions.indexOf(" -x") >= 0)                //25   -x 
              optsFound.append("-x ");
        if (preSubmitOptions.indexOf(" -B") >= 0)                //26   -B 
              optsFound.append("-B ");
        if (preSubmitOptions.indexOf(" -N") >= 0)                //27   -N 
              optsFound.append("-N ");
        temp=optsFound.toString();  
        if(!temp.equals("")) {               
                throw new JFException(getStringWithOneParam("Other_Options_Check2", temp));
        }
        String jobsExist = getAttribute(JFJob.SELECTED_JOBS);
        // 28 -w is rejected when pre-submit jobs are selected as well
        if (preSubmitOptions.indexOf(" -w") >= 0) {
              if (jobsExist != null && !jobsExist.trim().equals(""))
                  throw new JFException(JFResource.getString("Repeating_Other_Option_Warning"));
        }
    }
    
    private void validateEnvVars() throws JFException {
        String envVars = getAttribute(JFJob.JOB_ENV_VARS);
        // Jobs without environment variables pass.
        if (envVars == null) return;
        if (!JFCommon.checkEnvVars(envVars)) {
            throw new JFException(getStringWithOneParam("JOB_ENV_VARS_INVALID", this.getName()));
        }
    }
    
    private String getStringWithOneParam(String resourceKey, String paramValue) {
        Object[] arguments = { paramValue };
        String pattern = JFResource.getString(resourceKey);
        // MessageFormat puts paramValue into {0} of the resource pattern. Single quotes in the
        // pattern act as escape characters.
        return new MessageFormat(pattern).format(arguments);
    }

    
    /**
     * Returns the program part of a command line: text up to the first space that is not inside
     * double quotes. For example, "my prog" -a gives "my prog", a b gives a, and a line with no
     * space comes back whole.
     */
    private String getCommandFromCommandLine(String cmdLine) {
        if (cmdLine == null) {
            return null;
        }
        String restCommand = cmdLine;
        int pos = -1, count = 0;
        boolean found = false;
        // whether the white space is inside the quotation text ""
        do {
            pos = restCommand.indexOf(' ');
            if (pos == -1) { // no white space found, do nothing
                break;
            }
            found = false;
            int firstQuote = -1;
            // Consume each quoted span that opens at or before the current space. If it closes
            // after that space, the space was quoted and the search restarts past the closing
            // quote.
            while (((firstQuote = restCommand.indexOf('"')) != -1)
                    && (firstQuote <= pos)) { // quotation text contains
                // white space.
                int secondQuoteOffset = restCommand.substring(firstQuote + 1)
                        .indexOf('"');
                // An unmatched opening quote ends the quote handling, so the line is cut at the
                // space. For example, "ab cd gives "ab.
                if (secondQuoteOffset == -1) {
                    break;
                }
                int secondQuote = secondQuoteOffset + (firstQuote + 1);
                if (secondQuote > pos) {
                    // count always holds how many characters of cmdLine have been dropped from the
                    // front of restCommand.
                    count = count + secondQuote + 1;
                    found = true;
                    restCommand = restCommand.substring(secondQuote + 1);
                    break;
                }
                count = count + secondQuote + 1;
                restCommand = restCommand.substring(secondQuote + 1);
                // Rebase pos onto the shortened restCommand. For example, for "a"b c the space at
                // 4 becomes 1 after dropping 3 characters.
                pos = pos - (secondQuote + 1);
            }
        } while (found);
        if (pos == -1) { // no white space found, all string is command name.
            return cmdLine;
        }
        // count + pos maps the space in restCommand back to its index in cmdLine. For "a"b c that
        // is 3 + 1 = 4, giving "a"b.
        return cmdLine.substring(0, count + pos);
    }
   
}
