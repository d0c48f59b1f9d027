package com.platform.LSFJobFlow.api;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is used for defining a collection of Jobs arranged in a flow.
 */
public final class JFFlow implements Cloneable {
    /**
     * The current flow name.
     */
    private String m_flowDefName = null;
    /**
     * All attributes of this flow.
     */
    private Properties m_defProps = null;
    /**
     * All activities of this flow.
     */
    List m_activities = null;
    /**
     * The terminal link job which carries the exit condition.
     */
    JFJob m_termJob = null;
    /**
     * The names of the activities used by the exit condition.
     */
    List m_termActivities = null;
    /**
     * All trigger events for this flow.
     */
    private List m_triggerEvents = null;
    /**
     * The trigger event combination type.
     */
    private int m_triggerCombinationOp = 0;
    /**
     * A array of trigger events which have been triggered for starting the flow instance.
     */
    private JFEventInstance[] m_triggeredEventInstances;

    /**
     * flow version information
     */
    private JFFlowVersion m_flowVersion = new JFFlowVersion();

    /** A counter which is used to create unique name for the link job for each link event. */
    private int m_linkInstanceCnt = 0;

    /** The list of exception handlers */
    List m_handlerList = new LinkedList();

    /** The link events which already have link activities */
    private Vector m_eventActivities = new Vector();

    /**
     * LSF MultiCluster Proxy locations list for specific job clusters.
     *
     * Each element of the Map is in the format of clusterName=>proxyHostList(colon ":" separated).
     * e.g clusterA=>proxyHost1:proxyHost2:proxyHost3...
     */
    private Map m_proxyLocations = new Hashtable();

    /**
     * Written as the DTDVersion attribute of JobFlowReq.
     */
    static final String DTD_VERSION = "3.0";
    /**
     * COMB_AND equals the default of an int field, so a flow whose triggers were never set counts
     * as AND.
     */
    public static final int COMB_AND = 0;
    public static final int COMB_OR = 1;
    public static final String EXIT_CONDITION_IGNORE_WAITING_ACTIVITIES = "ExitConditionIgnoreWaitingActivities";
    /**
     * End behavior type "FlowStop".
     */
    public static final String END_BEHAVIOUR_FLOW_STOP = "FlowStop";

    /**
     * End behavior type "FlowStopKill".
     */
    public static final String END_BEHAVIOUR_FLOW_STOP_KILL = "FlowStopKill";

    /**
     * End behavior type "FlowContinue".
     */
    public static final String END_BEHAVIOUR_FLOW_CONTINUE = "FlowContinue";

    /**
     * End behavior type "FlowContinueDelay".
     */
    public static final String END_BEHAVIOUR_FLOW_CONTINUE_DELAY = "FlowContinueDelay";

    /**
     * Flow level environment variables.
     */
    public static final String FLOW_ENV_VARS = "FlowEnvVars";

    /**
     * Flow level working directory.
     */
    public static final String FLOW_WORKING_DIR = "FlowWorkingDir";

    /**
     * Update type
     */
    public static final String UPDATE_TYPE = "UpdateType";

    /**
     * Update automatically
     */
    public static final String AUTOMATIC = "Automatic";

    /**
     * Update manually
     */
    public static final String MANUAL = "Manual";

    /**
     * Exit code rule
     */
    public static final String EXIT_CODE_RULE = "ExitCodeRule";

    /**
     * Exit code rule FromLastItem
     */
    public static final String FROM_LAST_ITEM = "FromLastItem";

    /**
     * Exit code rule FromSumOfItems
     */
    public static final String FROM_SUM_OF_ITEMS = "FromSumOfItems";

    /**
     * The owner of a definition. This is only valid if we are scheduling on behalf of another user.
     */
    public static final String MAIN_FLOW_OWNER = "Owner";

    /**
     * The client version.
     */
    public static final String CLIENT_VERSION = "ClientVersion";

    /** Auto generating the standard out definition file for each job of a flow */
    public static final String STD_OUT_CREATE = "FlowCreateStdout";

    /** Overriding the existing standard out definition file for each job of a flow */
    public static final String STD_OUT_OVERRIDE = "FlowOverrideStdout";

    /** Path of the directory where the standard out definition files are to be generated for each job of a flow */
    public static final String STD_OUT_DIR = "FlowStdoutDir";

    /** Standard out definition */
    public static final String STD_OUT = "FlowStdout";

    /**
     * Automatically append job array index to the standard output file name when creating the file for the job
     * array type job.
     */
    public static final String STD_OUT_AUTO_JOB_ARRAY_INDEX = "FlowStdoutAutoIndex";

    /** Auto generating the standard err definition file for each job of a flow */
    public static final String STD_ERR_CREATE = "FlowCreateStderr";

    /** Overriding the existing standard err definition file for each job of a flow */
    public static final String STD_ERR_OVERRIDE = "FlowOverrideStderr";

    /** Path of the directory where the standard err definition files are to be generated for each job of a flow */
    public static final String STD_ERR_DIR = "FlowStderrDir";

    /** Standard err definition */
    public static final String STD_ERR = "FlowStderr";

    /**
     * Automatically append job array index to the standard error file name when creating the file for
     * the job array type job.
     */
    public static final String STD_ERR_AUTO_JOB_ARRAY_INDEX = "FlowStderrAutoIndex";

    /** Maximum length of job name with namespace pre-pended */
    private static final int MAX_JOB_NAME_LENGTH = 510;

    /**
     * Maximum length of a job instance ID.
     */
    private static final int MAX_JOB_INSTANCE_ID_LENGTH = 20;

    /**
     * Error prefix reported by dependentCheck when the user names of dependent jobs differ.
     */
    public static final String PRE_SUMIT_USER_ERROR = "pre_submit_user_error";

    /**
     * Error prefix reported by dependentCheck when the dependency type is not allowed.
     */
    public static final String PRE_SUMIT_DEPENDENT_ERROR = "pre_submit_dependent_error";

    /**
     * The constructor.
     * @param flowDefName The Flow name.
     */
    public JFFlow(String flowDefName) {
        // Null and empty names are rejected here. clear() then builds the empty activity list and
        // attribute set that the other methods rely on.
        if(null == flowDefName) {
            throw new NullPointerException(JFResource.getString("FLOWNAME_NULL"));
        }

        if(flowDefName.equals("")) {
            throw new IllegalArgumentException(JFResource.getString("INVALID_NAME"));
        }

        m_flowDefName = flowDefName;
        clear();
    }

    public void addJob(JFJob job) {
        addJob(job, null);
    }

    public void addJob(JFJob job, JFEvent evt) {
        if(job == null) {
            throw new NullPointerException(JFResource.getString("JOB_NULL"));
        }
        if ((evt != null) && (evt.getEventGeneratorType().equals("link"))) {
            // The link event is expanded before the activity is added, so its link jobs come
            // earlier in m_activities than the activity that waits on them.
            addLinkEvent((JFLinkEvent)evt);
        }
        // A null event is dropped by initializeEvents, so an activity added without an event has
        // an empty event list rather than none, and getEvents then returns an empty iterator, not
        // null.
        m_activities.add(new Activity(
            job.getName(), job, new JFEvent[]{evt}, JFFlow.COMB_AND));
    }

    public void addJobArray(JFJobArray jobArray) {
        addJobArray(jobArray, null);
    }

    public void addJobArray(JFJobArray jobArray, JFEvent evt) {
        if(jobArray == null) {
            throw new NullPointerException(JFResource.getString("JOB_NULL"));
        }
        if ((evt != null) && (evt.getEventGeneratorType().equals("link"))) {
            addLinkEvent((JFLinkEvent)evt);
        }
        m_activities.add(new Activity(
            jobArray.getName(), jobArray, new JFEvent[]{evt}, JFFlow.COMB_AND));
    }

    public void addFlow(JFFlow flow) {
        addFlow(flow, null);
    }

    public void addFlow(JFFlow flow, JFEvent evt) {
        if(flow == null) {
            throw new NullPointerException(JFResource.getString("FLOW_NULL"));
        }
        if ((evt != null) && (evt.getEventGeneratorType().equals("link"))) {
            addLinkEvent((JFLinkEvent)evt);
        }
        m_activities.add(new Activity(
            flow.getName(), flow, new JFEvent[]{evt}, JFFlow.COMB_AND));
    }

    public void addDynamicFlow(JFDynamicFlow dFlow) {
        addDynamicFlow(dFlow, null);
    }

    public void addDynamicFlow(JFDynamicFlow dFlow, JFEvent evt) {
        if(dFlow == null) {
            throw new NullPointerException(JFResource.getString("FLOW_NULL"));
        }
        if ((evt != null) && (evt.getEventGeneratorType().equals("link"))) {
            addLinkEvent((JFLinkEvent)evt);
        }

        m_activities.add(new Activity(
            dFlow.getName(), dFlow, new JFEvent[]{evt}, JFFlow.COMB_AND));
    }

    public void addFlowArray(JFFlowArray flowArray) {
        addFlowArray(flowArray, null);
    }

    public void addFlowArray(JFFlowArray flowArray, JFEvent evt) {
        if ((evt != null) && (evt.getEventGeneratorType().equals("link"))) {
            addLinkEvent((JFLinkEvent)evt);
        }
        m_activities.add(new Activity(
            flowArray.getName(), flowArray, new JFEvent[]{evt}, JFFlow.COMB_AND));
    }

    public void addDynamicFlowArray(JFDynamicFlowArray dFlowArray) {
        addDynamicFlowArray(dFlowArray, null);
    }

    public void addDynamicFlowArray(JFDynamicFlowArray dFlowArray, JFEvent evt) {
        if ((evt != null) && (evt.getEventGeneratorType().equals("link"))) {
            addLinkEvent((JFLinkEvent)evt);
        }

        m_activities.add(new Activity(
            dFlowArray.getName(), dFlowArray, new JFEvent[]{evt}, JFFlow.COMB_AND));
    }

    /**
     * Set the user name for the jobs of this flow and its sub flows.
     * @param userName The owner userName.
     * @return true if the user name of any job was changed.
     */
    public boolean setUserName(String userName) {
        boolean changed = false;
        // Dynamic flows and dynamic flow arrays are left unchanged. A flow array passes the name
        // on to its flow definition, and subflows recurse.
        for(int i = 0; i < m_activities.size(); i++) {
            Activity theActivity = (Activity)m_activities.get(i);

            switch(theActivity.getType()) {
                case Activity.JF_JOB:
                    if (theActivity.getJob().setUserName(userName)) {
                        changed = true;
                    }
                    break;
                case Activity.JF_FLOW:
                    if (theActivity.getFlow().setUserName(userName)) {
                        changed = true;
                    }
                    break;
                case Activity.JF_DYNAMICFLOW:
                    break;
                case Activity.JF_JOBARRAY:
                    if (theActivity.getJobArray().setUserName(userName)) {
                        changed = true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    if (theActivity.getFlowArray().getFlowDefinition().setUserName(userName)) {
                        changed = true;
                    }
                    break;
                case Activity.JF_DYNAMICFLOWARRAY:
                    break;
            }
        }
        return changed;
    }

    /**
     * Remove the named activity. The name is also dropped from the exit condition activities.
     * @param flowActivityName The name activity to be removed.
     */
    public void remove(String flowActivityName) {
        if (flowActivityName == null) {
            throw new NullPointerException(JFResource.getString("FLOW_NAME_NULL"));
        }
        int typeOfActivity = 0;
        boolean activityFound = false;

        if (m_termActivities != null){
           for(int i = 0; i < m_termActivities.size(); i++){
             if (m_termActivities.get(i).equals(flowActivityName)){
               m_termActivities.remove(i);
             }
           }
        }

        for(int i = 0; i < m_activities.size(); i++) {
            Activity currAct = (Activity)(m_activities.get(i));
            if(currAct.getName().equals(flowActivityName)) {
                activityFound = true;
                typeOfActivity = currAct.getType();
                m_activities.remove(i);

                for (int x = 0; x < m_activities.size(); x++){
                    Iterator iter;
                    if (((Activity)(m_activities.get(x))).getEvents() != null
                        && ((Activity)(m_activities.get(x))).getEvents().hasNext())
                    {
                        iter = ((Activity)(m_activities.get(x))).getEvents();
                        while(iter.hasNext()) {
                            JFEvent theEvent = (JFEvent)iter.next();
                            switch (typeOfActivity) {
                                case Activity.JF_JOB:
                                    if ((theEvent.getEventGeneratorType().equals("lsf")
                                        || theEvent.getEventGeneratorType().equals("local")
                                        || theEvent.getEventGeneratorType().equals("manual")
                                        || theEvent.getEventGeneratorType().equals("otherbatch"))
                                        && (((JFJobEvent)theEvent).getEventJob().getName().equals(flowActivityName))) {
                                        iter.remove();
                                    }
                                    break;
                                case Activity.JF_JOBARRAY:
                                    break;
                                case Activity.JF_FLOW:
                                    if (theEvent.getEventGeneratorType().equals("flow")
                                        && (((JFFlowEvent)theEvent).getFlowName().equals(flowActivityName))) {
                                        iter.remove();
                                    }
                                    break;
                                case Activity.JF_DYNAMICFLOW:
                                    break;
                                case Activity.JF_FLOWARRAY:
                                    break;
                                case Activity.JF_DYNAMICFLOWARRAY:
                                    break;
                            }
                        }
                    }
                }
            }
        }

        if(activityFound == false) {
            throw new IllegalArgumentException(JFResource.getString("JOB_NOT_FOUND"));
        }

    }

    /**
     * Set the value for an attribute.
     * @param name The name of the attribute to set.
     * @param value The value to set.
     */
    public void setAttribute(String name,String value) {

        // Properties rejects a null name or value with NullPointerException.
        m_defProps.setProperty(name, value);

    }
    /**
     * Get the value for an attribute.
     * @param name The name of the attribute to get.
     * @return String The string value of an attribute.
     */
    public String getAttribute(String name) {
        return m_defProps.getProperty(name);
    }

    /**
     * Remove a single attribute from the flow.
     * @param name The name of the attribute to remove.
     */
    public void removeAttribute(String name) {
        if (name == null)
            return;

        m_defProps.remove(name);
    }

    /**
     * Remove all attributes from the flow.
     */
    public void removeAllAttributes() {
        // A new Properties object replaces the old one, so a reference obtained earlier from
        // getAttributes no longer affects this flow.
        m_defProps = new Properties();
    }

    /**
     * Get all attributes of the flow.
     * @return Properties All attributes of the flow.
     */
    Properties getAttributes() {
        return m_defProps;
    }

    /**
     * Set properties for flow.
     * @param attrs The attributes to set for the flow.
     */
    void setAttributes(Properties attrs) {
        // The given object is kept, not copied, so later changes by the caller show in the flow.
        m_defProps = attrs;
    }

    /**
     * Set the version information for this flow
     * @param v JFFlowVersion object
     */
    public void setFlowVersion(JFFlowVersion v) {
        m_flowVersion = v;
    }

    /**
     * Get the version information of this flow
     * @return jobflowVersion JFFlowVersion object
     */
    public JFFlowVersion getFlowVersion() {
        return m_flowVersion;
    }

    /**
     * Set a list of trigger events of the flow.
     * @param events An array of events to set.
     * @param combinationOp The combination operation type for all of this flow's trigger events
     */
    public void setTriggerEvents(JFEvent[] events, int combinationOp) {
        // Null or empty input clears the triggers but leaves the combination operation as it was.
        if(events == null || events.length == 0) {
            m_triggerEvents = null;
            return;
        }
        m_triggerEvents = new LinkedList();
        for (int i=0; i<events.length; i++) {
            if (events[i] != null) {
                // Link events are dropped without notice, as are null entries, so the stored list
                // may end up empty.
                if (!events[i].getEventGeneratorType().equals("link")) {
                    m_triggerEvents.add(events[i]);
                }
            }
        }

        m_triggerCombinationOp = combinationOp;
    }

    /**
     * Get a list of trigger events of the flow.
     * @return JFEvent[] An array of events.
     */
    public JFEvent[] getTriggerEvents() {
        if(m_triggerEvents == null)
            return new JFEvent[0];

        JFEvent[] list = new JFEvent[m_triggerEvents.size()];
        m_triggerEvents.toArray(list);
        return list;
    }

    /**
     * Get the combination operation type of the trigger events for this flow.
     * @return int The combination operation type for trigger events. Valid values are:
     *         <ul>
     *         <li><code>COMB_AND</code></li>
     *         <li><code>COMB_OR</code></li>
     *         </ul>
     */
    public int getTriggerEventsCombinationOp() {
        return m_triggerCombinationOp;
    }

    /**
     * Remove all of the flow's trigger events.
     */
    public void removeTriggerEvents() {
        // Removing the triggers also resets the combination to COMB_AND.
        m_triggerEvents = null;
        m_triggerCombinationOp = COMB_AND;
    }

    /**
     * Set trigger events which have been triggered for starting the flow instance.
     * @param eventInstances A array of event instances.
     */
    void setTriggeredEvents(JFEventInstance[] eventInstances) {
        m_triggeredEventInstances = eventInstances;
    }

    /**
     * Get the trigger events which have been triggered for starting the flow instance.
     * @return JFEventInstance[] The event instances.
     */
    public JFEventInstance[] getTriggeredEvents() {
        return m_triggeredEventInstances;
    }

    /**
     * Sets the ExitConditionIgnoreWaitingActivities attribute of the flow.
     *
     * @param ignoreWaitingActivities
     *            Set to <code>true</code> if the flow should terminate even if there still are waiting activities running.
     *            Set to <code>false</code> if the flow should wait until all paths of all other activities completed.
     */
    public void setExitConditionIgnoreWaitingActivities(boolean ignoreWaitingActivities) {
        // False stores an empty string instead of removing the attribute. Activity.toXML therefore
        // still writes the attribute, with an empty value.
        setAttribute(EXIT_CONDITION_IGNORE_WAITING_ACTIVITIES, ignoreWaitingActivities ? "Yes" : "");
    }
    /**
     * Sets the exit condition of this flow.
     *
     * @param activities
     *            The names of the activities the exit condition refers to.
     * @param exitCondition
     *            Defines the criteria for the flow to be considered completed.
     */
    public void setExitCondition(String[] activities, JFEvent exitCondition) {
        if ((activities == null) || (exitCondition == null)){
            throw new NullPointerException(JFResource.getString("NULL_PARAM"));
        }

        // A previous exit condition is removed with its terminal job. Each call creates a new
        // terminal job from the link counter. Directly after clear() and with no link events added,
        // the name is "Terminal_Link_Inst_0".
        removeExitCondition();
        m_termJob = new JFJob("Terminal_" + createUniqueLinkName(),"link");
        StringBuffer comStr = new StringBuffer(64);
        if (activities.length < 1){
            throw new IllegalArgumentException();
        }
        // The names are copied into a list of their own, so remove can drop a name from it.
        m_termActivities = new LinkedList(Arrays.asList(activities));
        // The terminal job's activity waits on the exit condition event. A link event given as the
        // condition is expanded into link jobs like any other.
        addJob(m_termJob, exitCondition);
        // Setting an exit condition always resets the ignore-waiting flag, so a caller who wants
        // it must set it afterwards.
        setExitConditionIgnoreWaitingActivities(false);

    }

    /**
     * Get the activities for exit condition.
     * @return String[] The activity names for exit condition
     */
    public String[] getExitActivities() {
         if(m_termActivities == null)
            return new String[0];

        String[] list = new String[m_termActivities.size()];
        m_termActivities.toArray(list);
        return list;
    }

    /**
     * Get the activities of the exit condition labelled with their activity type.
     * @return The sorted exit condition activities, each in the form Type[name].
     */
    public String[] getExitActivitiesWithType(){
        if(m_termActivities == null)
            return new String[0];

        // The result is sorted. A name that matches no activity stays without a label.
        String[] list = new String[m_termActivities.size()];
        m_termActivities.toArray(list);
        for (int i=0; i<m_activities.size(); i++){
            Activity currAct = (Activity)m_activities.get(i);
            Arrays.sort(list);
            int index = Arrays.binarySearch(list,currAct.getName());
            if (index >= 0){
                int jobType = currAct.getType();

               if (jobType == Activity.JF_JOB){
                   list[index] = "Job[" + list[index] + "]";
               }
               else if (jobType == Activity.JF_JOBARRAY){
                   list[index] = "Job Array[" + list[index] + "]";
               }
               else if (jobType == Activity.JF_FLOW){
                   list[index] = "Subflow[" + list[index] + "]";
               }
               else if (jobType == Activity.JF_DYNAMICFLOW){
                   list[index] = "Dynamic Subflow[" + list[index] + "]";
               }
               else if (jobType == Activity.JF_FLOWARRAY){
                   list[index] = "Flow Array[" + list[index] + "]";
               }
               else if (jobType == Activity.JF_DYNAMICFLOWARRAY){
                   list[index] = "Dynamic Flow Array[" + list[index] + "]";
               }
            }
        }

        return list;
    }

    /**
     * Get both all activities added into this flow instance and
     * <br>their corresponding activity type.
     *<br><br>
     * Job type manual activity has been added into returned array:
     * <br>Manual Job[<var>activity_name</var>]
     *<br>
     * @return Both all activities added into the flow and their corresponding activity (job) type.
     */
    public String[] getAllActivitiesWithType(){
       // Link, alarm and variable jobs are left out. Manual and otherbatch jobs get their own
       // labels, for example "Manual Job[A]".
       if(m_activities == null)
          return new String[0];
        ArrayList list = new ArrayList();
        for (int i=0; i<m_activities.size(); i++){
            Activity currAct = (Activity)m_activities.get(i);
            int jobType = currAct.getType();
           if ((jobType == Activity.JF_JOB)
                  && (currAct.getJob().getExecutionType().equals("manual"))){
               list.add("Manual Job[" + currAct.getName() +"]");
            }
           else if ((jobType == Activity.JF_JOB)
                  && (currAct.getJob().getExecutionType().equals("otherbatch"))){
               list.add("OtherBatch Job[" + currAct.getName() +"]");
           }
           else if ((jobType == Activity.JF_JOB)
              && (!currAct.getJob().getExecutionType().equals("link"))
              && (!currAct.getJob().getExecutionType().equals("alarm"))
              && (!currAct.getJob().getExecutionType().equals("variable"))
           ) {
               list.add("Job[" + currAct.getName() +"]");
           }
           else if (jobType == Activity.JF_JOBARRAY){
               list.add("Job Array[" + currAct.getName() +"]");
           }
           else if (jobType == Activity.JF_FLOW){
               list.add("Subflow[" + currAct.getName() + "]");
           }
           else if (jobType == Activity.JF_DYNAMICFLOW){
               list.add("Dynamic Subflow[" + currAct.getName() + "]");
           }
           else if (jobType == Activity.JF_FLOWARRAY){
               list.add("Flow Array[" + currAct.getName() + "]");
           }
           else if (jobType == Activity.JF_DYNAMICFLOWARRAY){
               list.add("Dynamic Flow Array[" + currAct.getName() + "]");
           }
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * Get activities which are not in the exit condition
     *
     * @return Activities which are not in the exit condition, in the order of the flow's activities.
     */
    public String[] getAvailActivitiesWithType(){
       String[] allActivities = getAllActivitiesWithType();
       String[] exitActivities = getExitActivitiesWithType();

       ArrayList list = new ArrayList();
       for (int i=0; i<allActivities.length; i++){
          int index;
          Arrays.sort(exitActivities);
          // Entries are compared as labelled strings, so an activity is left out only when the
          // exit list gives it exactly the same label.
          index = Arrays.binarySearch(exitActivities,allActivities[i]);
          if (index < 0){
             list.add(allActivities[i]);
          }
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }
    /**
     * Gets the ExitConditionIgnoreWaitingActivities attribute of the flow.
     *
     * @return Returns <code>true</code> if the flow will terminate even if there still are waiting activities running.
     *         Returns <code>false</code> if the flow will wait until all paths of all other activities completed.
     */
    public boolean getExitConditionIgnoreWaitingActivities() {
        // The comparison ignores case, so "yes" also counts. Anything else, including an absent
        // attribute, is false.
        return "Yes".equalsIgnoreCase(getAttribute(EXIT_CONDITION_IGNORE_WAITING_ACTIVITIES));
    }

    /**
     * Gets the exit condition in this flow.
     * @return JFEvent the exit condition
     */
    public JFEvent getExitCondition() {
        // The terminal job's event is returned only while the terminal job is still an activity
        // and has exactly one event.
        if(m_termJob == null)
            return null;

        if(getJob(m_termJob.getName()) != null) {
            return getEvent(m_termJob.getName());
        }

        return null;
    }

    /**
     * Removes the current exit condition.
     */
    public void removeExitCondition() {
        if(m_termJob == null)
            return;

        // If the terminal job has already been removed by name, the exit condition fields are left
        // as they are.
        if(getJob(m_termJob.getName()) != null) {
            remove(m_termJob.getName());
            m_termJob = null;
            m_termActivities = null;
        }
    }

    /**
     * Get the Flow name.
     * @return String The name of the Flow.
     */
    public String getName() {
        return m_flowDefName;
    }

    /**
     * Changes the Flow name.
     * @param newFlowName The new name.
     */
    public void setName(String newFlowName) {
        if(newFlowName == null) {
            throw new java.lang.NullPointerException(JFResource.getString("FLOWNAME_NULL"));
        }
        m_flowDefName = newFlowName;
    }

    /**
     * Pre-pend a prefix to the names of the alarm jobs of this flow's exception handlers.
     * @param prefix The prefix.
     */
    public void addPrefix(String prefix) {

        String newName = null;
        String oldName = null;

        if(prefix == null) {
            throw new java.lang.NullPointerException(JFResource.getString("JOBNAME_NULL"));
        }

        JFHandler[] handlers = getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            JFHandler h = handlers[i];
            // Action 2 is the alarm action, as toXML maps it. Only the alarm jobs of this flow's
            // own handlers are renamed. Each call prepends again, so calling twice with "P_" turns
            // "A1" into "P_P_A1".
            if (h.getAction() == JFHandler.ALARM) {

                oldName = h.getAlarmJob().getName();
                newName = prefix + oldName;
                h.getAlarmJob().setName(newName);
            }
        }
    }

    /**
     * Get the reference to the Job with the specified name.
     * Any changes made to this object will reflect in
     * job added to the Flow.
     * If job does not exist, null will be returned.
     * @param refName The name of the Job to retrieve.
     * @return JFJob Job retrieved.
     */
    public JFJob getJob(String refName) {
        JFJob flowJob = null;

        Activity activity = null;

        // refName passes through JFXMLSource.getName before comparing. The first job with that
        // name is returned.
        String jobName = JFXMLSource.getName(refName);

        Iterator iter = m_activities.iterator();
        while(iter.hasNext()) {
            activity = (Activity)iter.next();
            if ((activity.getType() == Activity.JF_JOB)
                && (activity.getJob().getName().equals(jobName))) {
                flowJob = activity.getJob();
                break;
            }
        }
        return flowJob;
    }

    /**
     * Returns a list of Jobs for this Flow.
     * @return JFJob An array of Jobs defined in this flow.
     */
    public JFJob[] getJobs() {
        JFJob flowJob = null;
        Activity activity = null;

        List jobList = new LinkedList();

        Iterator iter = m_activities.iterator();
        while(iter.hasNext()) {
            activity = (Activity)iter.next();
            if ((activity.getType() == Activity.JF_JOB)
                && (activity.getJob().getExecutionType().equals("link") == false)) {
                flowJob = activity.getJob();
                jobList.add(flowJob);
            }
        }
        JFJob[] jobs = new JFJob[jobList.size()];
        jobList.toArray(jobs);
        return jobs;
    }

    public JFFlow getFlow(String refName) {
        Iterator iter = m_activities.iterator();
        String flowName = JFXMLSource.getName(refName);

        while(iter.hasNext()) {
            Activity activity = (Activity)iter.next();
            if ((activity.getType() == Activity.JF_FLOW)
                && (activity.getFlow().getName().equals(flowName))) {
                return activity.getFlow();
            }
        }
        return null;
    }

    /**
     * Returns a list of Flows for this Flow.
     * @return JFFlow An array of subflows defined in this flow.
     */
    public JFFlow[] getFlows() {
        JFFlow flow = null;
        Activity activity = null;

        List flowList = new LinkedList();

        Iterator iter = m_activities.iterator();
        while(iter.hasNext()) {
            activity = (Activity)iter.next();
            if (activity.getType() == Activity.JF_FLOW) {
                flow = activity.getFlow();
                flowList.add(flow);
            }
        }
        JFFlow[] flows = new JFFlow[flowList.size()];
        flowList.toArray(flows);
        return flows;
    }

    public JFDynamicFlow getDynamicFlow(String refName) {
        Iterator iter = m_activities.iterator();
        String flowName = JFXMLSource.getName(refName);

        while(iter.hasNext()) {
            Activity activity = (Activity)iter.next();
            if ((activity.getType() == Activity.JF_DYNAMICFLOW)
                && (activity.getDynamicFlow().getName().equals(flowName))) {
                return activity.getDynamicFlow();
            }
        }
        return null;
    }

    /**
     * Returns a list of Dynamic Flows for this Flow.
     * @return JFDynamicFlow An array of subflows defined in this flow.
     */
    public JFDynamicFlow[] getDynamicFlows() {
        JFDynamicFlow flow = null;
        Activity activity = null;

        List flowList = new LinkedList();

        Iterator iter = m_activities.iterator();
        while(iter.hasNext()) {
            activity = (Activity)iter.next();
            if (activity.getType() == Activity.JF_DYNAMICFLOW) {
                flow = activity.getDynamicFlow();
                flowList.add(flow);
            }
        }
        JFDynamicFlow[] flows = new JFDynamicFlow[flowList.size()];
        flowList.toArray(flows);
        return flows;
    }

     public JFFlowArray getFlowArray(String refName) {
        Iterator iter = m_activities.iterator();
        String flowArrayName = JFXMLSource.getName(refName);

        while(iter.hasNext()) {
            Activity activity = (Activity)iter.next();
            if ((activity.getType() == Activity.JF_FLOWARRAY)
                && (activity.getFlowArray().getName().equals(flowArrayName))) {
                return activity.getFlowArray();
            }
        }
        return null;
    }

    /**
     * Returns a list of Flow Arrays for this Flow.
     * @return JFFlowArray An array of subflows defined in this flow.
     */
    public JFFlowArray[] getFlowArrays() {
        JFFlowArray flowArray = null;
        Activity activity = null;

        List flowArrayList = new LinkedList();

        Iterator iter = m_activities.iterator();
        while(iter.hasNext()) {
            activity = (Activity)iter.next();
            if (activity.getType() == Activity.JF_FLOWARRAY) {
                flowArray = activity.getFlowArray();
                flowArrayList.add(flowArray);
            }
        }
        JFFlowArray[] flowArrays = new JFFlowArray[flowArrayList.size()];
        flowArrayList.toArray(flowArrays);
        return flowArrays;
     }

    public JFDynamicFlowArray getDynamicFlowArray(String refName) {
        Iterator iter = m_activities.iterator();
        String dynamicFlowArrayName = JFXMLSource.getName(refName);

        while(iter.hasNext()) {
            Activity activity = (Activity)iter.next();
            if ((activity.getType() == Activity.JF_DYNAMICFLOWARRAY)
                && (activity.getDynamicFlowArray().getName().equals(dynamicFlowArrayName))) {
                return activity.getDynamicFlowArray();
            }
        }
        return null;
    }

    /**
     * Returns a list of Dynamic Flow Arrays for this Flow.
     * @return JFDynamicFlowArray An array of subflows defined in this flow.
     */
    public JFDynamicFlowArray[] getDynamicFlowArrays() {
        JFDynamicFlowArray flowArray = null;
        Activity activity = null;

        List flowArrayList = new LinkedList();

        Iterator iter = m_activities.iterator();
        while(iter.hasNext()) {
            activity = (Activity)iter.next();
            if (activity.getType() == Activity.JF_DYNAMICFLOWARRAY) {
                flowArray = activity.getDynamicFlowArray();
                flowArrayList.add(flowArray);
            }
        }
        JFDynamicFlowArray[] flowArrays = new JFDynamicFlowArray[flowArrayList.size()];
        flowArrayList.toArray(flowArrays);
        return flowArrays;
    }

    public JFJobArray getJobArray(String refName) {
        Iterator iter = m_activities.iterator();
        String jobArrayName = JFXMLSource.getName(refName);

        while(iter.hasNext()) {
            Activity activity = (Activity)iter.next();
            if ((activity.getType() == Activity.JF_JOBARRAY)
                && (activity.getJobArray().getName().equals(jobArrayName))) {
                return activity.getJobArray();
            }
        }
        return null;
    }

     /**
     * Returns a list of Job Arrays for this Flow.
     * @return JFJobArray An array of jobArrays defined in this flow.
     */
    public JFJobArray[] getJobArrays() {
        JFJobArray jobArray = null;
        Activity activity = null;

        List jobArrayList = new LinkedList();

        Iterator iter = m_activities.iterator();
        while(iter.hasNext()) {
            activity = (Activity)iter.next();
            if (activity.getType() == Activity.JF_JOBARRAY) {
                jobArray = activity.getJobArray();
                jobArrayList.add(jobArray);
            }
        }
        JFJobArray[] jobArrays = new JFJobArray[jobArrayList.size()];
        jobArrayList.toArray(jobArrays);
        return jobArrays;

    }

    /**
     * Returns a reference to the event defined for the named flow activity.
     * Any changes made to this object will reflect in
     * the flow activity definition because it references the same object.
     * If the activity does not exist or does not have exactly one event, null will be returned.
     * @param eventName The activity name.
     * @return JFEvent Event retrieved.
     */
    public JFEvent getEvent(String eventName) {
        if (eventName == null) {
            throw new java.lang.NullPointerException(JFResource.getString("FLOW_NAME_NULL"));
        }
        Iterator iter = m_activities.iterator();

        while(iter.hasNext()) {
            Activity activity = (Activity)iter.next();
            if ((activity.getName().equals(eventName))) {
                // Null comes back both when the named activity has zero or several events and when
                // no activity matches. Unlike getEvents, the name is compared as given.
                return activity.getEvent();
            }
        }
        return null;
    }

    /** Get the events which trigger the activity specified by the name.*/
    Iterator getEvents(String name) {
        if (name == null) {
            throw new java.lang.NullPointerException(JFResource.getString("FLOW_NAME_NULL"));
        }

        // Unlike getEvent, the name here passes through JFXMLSource.getName first. Null means that
        // no activity matched.
        String activityName = JFXMLSource.getName(name);

        Iterator iter = m_activities.iterator();
        while(iter.hasNext()) {
            Activity activity = (Activity)iter.next();
            if ((activity.getName().equals(activityName))) {
                return activity.getEvents();
            }
        }
        return null;
    }

    /**
     * Generates the XML definition for the flow including reference embedded jobs or flows
     * for schedule operation. The embedded object names are full path names.
     * @return The XML for the flow for schedule operation.
     */
    String getScheduleRequestXML() throws JFException {
        StringBuffer xml = new StringBuffer(4098);

        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<!--XML Jobflow definition -->\n");
        xml.append("<!--This file has been generated with Process Manager");
        xml.append(".");
        xml.append(" \n");
        xml.append("    Modify at your own risk.  Changes may render the");
        xml.append(" definition unusable.   \n");
        xml.append("    The definition format may change in future versions");
        xml.append(" of Process Manager");
        xml.append(".");
        xml.append("    -->\n");
        xml.append("<!DOCTYPE JobFlowReq SYSTEM \"JobFlowDef30.dtd\">");

        // Exclusive is normalised on this flow's own attributes. Any value but "Yes" is replaced
        // by "No" and stays so after the call.
        if (!"Yes".equals(m_defProps.getProperty("Exclusive")))
            m_defProps.setProperty("Exclusive", "No");

        // The client version is stored as an attribute, so every schedule request, clone, toXML or
        // save leaves ClientVersion set on the flow.
        setAttribute(CLIENT_VERSION, JFConfigManager.getClientVersion().getVersion());
        xml.append("<JobFlowReq  DTDVersion=\"" + DTD_VERSION + "\"");
        xml.append("  MainEntry=\"" + getName() + "\"");
        // Attributes are written in Properties enumeration order, which is not insertion order, so
        // attribute order in the output is not fixed. Keys are written unescaped and values
        // escaped.
        Enumeration keyList = m_defProps.propertyNames();
        while(keyList.hasMoreElements()) {
            String key = (String)keyList.nextElement();
            String value = m_defProps.getProperty(key);
            xml.append("  " + key + "=\"" + JFXMLSource.convertToXMLAttrString(value) + "\"" );
        }

        xml.append("  " + "Operation" + "=\"Schedule\" >");

        // Set master name with "Owner" if needed
        String theOwner = getOwner();
        // A non-empty owner is passed down as the user name for link and terminal jobs at every
        // level. Otherwise no user name is set on them.
        if ((theOwner != null) && (!theOwner.equals(""))) {
            xml.append(toXML("", theOwner));
        } else {
            xml.append(toXML("", null));
        }
        xml.append("\n</JobFlowReq>");
        return xml.toString();
    }

    /**
     * Generates the XML definition of the flow and its embedded objects.
     * @param parent The full path name of the parent flow; empty for the main flow.
     * @return The XML definition.
     */
    String toXML(String parent) throws JFException {
        return toXML(parent, null);
    }

    /**
     * Generates the XML definition of the flow and its embedded objects.
     * @param parent The full path name of the parent flow; empty for the main flow.
     * @param userName The user name to set on link and terminal jobs, or null.
     * @return The XML definition.
     * @exception JFException Raised if embedded objects have duplicate names.
     */
    String toXML(String parent, String userName) throws JFException {
        // Full names are colon-joined paths. Parent "" with name "Main" gives "Main", and parent
        // "Main" with name "Sub" gives "Main:Sub". Nested flows receive this value as their
        // parent.
        String fullName = parent + (parent.equals("") ? "" : ":") + getName();
        StringBuffer xml = new StringBuffer(1024);
        // This map holds activity names and alarm job names of this flow level. A repeat of either
        // throws FLOW_DUPLICATE_NAME. Each call starts a fresh map, so the same name may appear
        // again inside a nested flow.
        Map usedNames = new Hashtable();

        // embedded object definitions first
        Iterator iter = m_activities.iterator();
        while(iter.hasNext()) {
            Activity activity = (Activity)iter.next();
            if (activity == null) {
                continue;
            }
            if (usedNames.get(activity.getName()) != null) {
                throw new JFException(JFResource.getString("FLOW_DUPLICATE_NAME"));
            }
            usedNames.put(activity.getName(), "Used");

            JFJob job = activity.getJob();
            if (job != null) {
                if (!isEmbeddedObjectNameListValid(activity.getJob(), usedNames)) {
                    throw new JFException(JFResource.getString("FLOW_DUPLICATE_NAME"));
                }
                // Link jobs, including the terminal job, take the given user name when one is
                // non-empty. Other jobs keep their own user name.
                if (job.getExecutionType().equals("link") && userName != null && !userName.equals("")) {
                    job.setUserName(userName);
                }
            }

            // The terminal job's ExitCodeValue lists the exit condition activities by full name.
            // For fullName "Main" and activities ["A", "B"] the value is "Main:A,Main:B". It is
            // set just before the job's definition is generated below, so it follows the current
            // flow name.
            if (job != null && job == m_termJob) {
                StringBuffer exitActivities = new StringBuffer(64);
                if (m_termActivities.get(0) != null) {
                    exitActivities.append(fullName + ":" + m_termActivities.get(0));
                }
                for (int i = 1; i < m_termActivities.size(); i++) {
                    if (m_termActivities.get(i) != null) {
                        exitActivities.append("," + fullName + ":" + m_termActivities.get(i));
                    }
                }
                m_termJob.setAttribute("ExitCodeValue", exitActivities.toString());
                if (userName != null && !userName.equals("")) {
                    m_termJob.setUserName(userName);
                }
            }
            // Definitions of embedded objects are emitted before this flow's JobFlowDef element.
            // Nested flows recurse through getDefinitionXML with fullName as their parent.
            xml.append(activity.getDefinitionXML(fullName, userName));
        }

        xml.append("\n<JobFlowDef  Name=\"" + fullName + "\">");

        // A trigger list that setTriggerEvents left empty, for example because every given event
        // was a link, writes no Events element.
        if (m_triggerEvents != null && m_triggerEvents.size() > 0) {
            xml.append("<Events CombinationType=\"");
            // Any combination value other than COMB_AND is written as "Or".
            if (m_triggerCombinationOp == COMB_AND) {
                xml.append("And");
            } else {
                xml.append("Or");
            }
            xml.append("\">");
            Iterator eventIter = m_triggerEvents.iterator();
            while (eventIter.hasNext()) {
                JFEvent theEvent = (JFEvent)eventIter.next();
                xml.append("<Event GeneratorType=\"" + theEvent.getEventGeneratorType() + "\""
                        + attributesToXML(theEvent.getAttributes()) + " >");
                xml.append(JFXMLSource.convertToXMLAttrString(theEvent.generateDefinition()) + "</Event>");
            }
            xml.append("</Events>");
        }

        // exception handlers are written for the main flow only
        if (m_handlerList != null && m_handlerList.size() > 0 && parent.equals("")) {
            xml.append("<Exceptions>");
            Iterator handlerIter = m_handlerList.iterator();
            while (handlerIter.hasNext()) {
                JFHandler handlerObject = (JFHandler)handlerIter.next();
                JFEvent theEvent = handlerObject.getEvent();
                if (theEvent == null) {
                    continue;
                }
                JFJob alarmJob = handlerObject.getAlarmJob();
                String action;
                // Action 2 writes an alarm with an embedded alarm job, 1 a rerun, and any other
                // value a kill. The alarm job name shares the duplicate check with the activity
                // names.
                if (handlerObject.getAction() == JFHandler.ALARM) {
                    action = "alarm";
                    if (alarmJob == null) {
                        // An alarm handler without an alarm job stops generation with an
                        // exception.
                        throw new JFException("NULL Alarm Definition With Exception Handler.");
                    }
                    if (usedNames.get(alarmJob.getName()) != null) {
                        throw new JFException(JFResource.getString("FLOW_DUPLICATE_NAME"));
                    }
                    usedNames.put(alarmJob.getName(), "Used");
                } else if (handlerObject.getAction() == JFHandler.RERUN) {
                    action = "rerun";
                } else {
                    action = "kill";
                }

                // Events about jobs, job arrays or other flows take this flow's name as parent
                // before generateDefinition runs. An event about this flow itself keeps its parent
                // name. This block runs only for the main flow, where m_flowDefName equals
                // fullName.
                if (isWorkItemEvent(theEvent)) {
                    if (theEvent instanceof JFJobEvent) {
                        ((JFJobEvent)theEvent).setParentName(m_flowDefName);
                    } else if (theEvent instanceof JFFlowEvent) {
                        ((JFFlowEvent)theEvent).setParentName(m_flowDefName);
                    } else if (theEvent instanceof JFJobArrayEvent) {
                        ((JFJobArrayEvent)theEvent).setParentName(m_flowDefName);
                    }
                }

                xml.append("<Exception Type=\"" + action +
                           "\" Delay=\"" + handlerObject.getDelay() +
                           "\" NumberRerun=\"" +
                           handlerObject.getNumberRerun() + "\">");
                xml.append("<Event GeneratorType=\"" + theEvent.getEventGeneratorType() + "\">");
                xml.append(JFXMLSource.convertToXMLAttrString(theEvent.generateDefinition()) + "</Event>");
                if (handlerObject.getAction() == JFHandler.ALARM) {
                    // Flow-level alarm jobs are written under this flow's full name.
                    xml.append(alarmJob.toXML(fullName));
                }
                xml.append("</Exception>");
            }
            xml.append("</Exceptions>");
        }

        // Activities are written after the Events and Exceptions elements, in the order they were
        // added.
        Iterator actIter = m_activities.iterator();
        while (actIter.hasNext()) {
            Activity activity = (Activity)actIter.next();
            if (activity != null) {
                xml.append(activity.toXML(fullName));
            }
        }
        xml.append("\n</JobFlowDef>");
        return xml.toString();
    }

    /**
     * Checks whether the event refers to a work item other than this flow itself.
     */
    private boolean isWorkItemEvent(JFEvent event) {
        // Job and job array events always count. A flow event counts only when it names a
        // different flow object than this one.
        if ((event instanceof JFJobEvent) || (event instanceof JFJobArrayEvent)) {
            return true;
        }
        if (event instanceof JFFlowEvent) {
            return this != ((JFFlowEvent)event).getEventFlow();
        }
        return false;
    }

    /**
     * Checks that the alarm jobs of the job's handlers exist and have names not used yet,
     * and records those names.
     * @param job The job to check.
     * @param usedNames The names already used in the flow.
     * @return false if an alarm job is missing or its name is already used.
     */
    private boolean isEmbeddedObjectNameListValid(JFJob job, Map usedNames) {
        if (job == null || usedNames == null) {
            return false;
        }
        // Alarm names are added to usedNames as they are checked, so a later activity or
        // flow-level alarm job with the same name fails the duplicate check.
        JFHandler[] handlers = job.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i].getAction() == JFHandler.ALARM) {
                JFJob alarmJob = handlers[i].getAlarmJob();
                // An alarm handler without an alarm job fails this check the same way a duplicate
                // does.
                if (alarmJob == null) {
                    return false;
                }
                if (usedNames.get(alarmJob.getName()) != null) {
                    return false;
                }
                usedNames.put(alarmJob.getName(), "Used");
            }
        }
        return true;
    }

    /**
     * Creates a copy of the flow from its generated definition.
     * @return The copy, or null if the definition could not be generated or parsed.
     */
    @Override
    public Object clone() {
        JFFlow theClone = null;
        try {
            // The copy is built by generating the schedule XML and parsing it back, so it shares
            // no objects with this flow. Generating also sets Exclusive and ClientVersion on this
            // flow. Any exception results in null instead of being thrown.
            theClone = new JFXMLStringSource(getScheduleRequestXML()).createFlow();
        } catch (Exception e) {
        }
        return theClone;
    }

    /**
     * Returns the XML definition of the flow.
     * @return The XML definition.
     * @exception JFException Raised if the flow is invalid or contains multiple embedded
     * objects with the same name.
     */
    public String toXML() throws JFException {
        String userName = JFLoginManager.getUserName();
        validate();
        // Room is reserved for the user prefix and the instance ID. With a 5-character user name,
        // 510 - 5 - 20 - 2 = 483 characters remain for the flow path and job name.
        validateJobNameLength(MAX_JOB_NAME_LENGTH - userName.length()
                              - MAX_JOB_INSTANCE_ID_LENGTH - 2, userName + ":"); // 2: 2 colons

        // Runs the same validation, length check and escaping as save, but returns the text
        // instead of writing a file.
        return JFUTFConverter.toUnicodeEscape(getScheduleRequestXML());
    }

    /**
     * Save the object definition in an XML file.
     * @param filename The name of the file to save to.
     * @exception JFException Raised if user try to write multiple embedded objects
     * references with same name in flow definition.
     */
    public void save(String filename) throws IOException, JFException {

        String userName = JFLoginManager.getUserName();
        validate();
        validateJobNameLength(MAX_JOB_NAME_LENGTH - userName.length()
                              - MAX_JOB_INSTANCE_ID_LENGTH - 2, userName + ":"); // 2: 2 colons

        String jobflowDefinition = JFUTFConverter.toUnicodeEscape(getScheduleRequestXML());

        // The file is opened only after validation and XML generation have succeeded, so a failing
        // flow does not create or truncate the file.
        BufferedOutputStream out =
            new BufferedOutputStream(new FileOutputStream(filename));
        try {
            // The unicode-escaped text is written as UTF-8 bytes.
            out.write(jobflowDefinition.getBytes("UTF-8"));
        } finally {
            out.close();
        }

    }

    /**
    * Load the flow definition from an XML file.
    * @param filename The name of the file to read from.
    * @return JFFlow The created Flow object from XML definition.
    */
    public static JFFlow load(String filename) throws JFException, IOException {

        JFXMLFileSource defSource = new JFXMLFileSource(filename);
        return defSource.createFlow();

    }

    /**
     * LSF MultiCluster Proxy locations list setting for specific job clusters.
     *
     * @param proxyLocations The proxy locations list for specific job clusters.
     *
     * Each element is in the format of clusterName=>proxyHostList(colon ":" separated).
     * e.g clusterA=>proxyHost1:proxyHost2:proxyHost3...
     */
    public void setProxyLocations(Map proxyLocations) {
        // The map is stored as given, not copied, and null replaces the current map.
        m_proxyLocations = proxyLocations;
    }

    /**
     * Get the LSF MultiCluster Proxy locations list.
     *
     * @return The proxy locations map.
     */
    public Map getProxyLocations() {
        // The live map is returned, so changes to it change the flow's proxy locations.
        return m_proxyLocations;
    }

    /**
     * Set timezone info for events.
     * @param timezone The timezone to set.
     * @param clientOffset The client timezone offset; null removes the timezone info.
     */
    void setTimeZoneInfo(String timezone, String clientOffset) {

        // Only JF_FLOW subflows are descended into. Time events of flow arrays and dynamic flows
        // keep their values.
        for (Activity activity : (List<Activity>)m_activities) {
           if (null != activity) {
            Iterator iter = activity.getEvents();
            if (null != iter) {
                while(iter.hasNext()) {
                    JFEvent event = (JFEvent)iter.next();
                    updateEventTimeZoneInfo(event, timezone, clientOffset);
                }
            }

                // for recursive update
                if (activity.getType() == Activity.JF_FLOW) {
                JFFlow flow = activity.getFlow();
                if (null != flow) {
                    flow.setTimeZoneInfo(timezone, clientOffset);
                }
            }
            }
        }

        if(m_triggerEvents != null) {
            for (JFEvent event : (List<JFEvent>)m_triggerEvents) {
                updateEventTimeZoneInfo(event, timezone, clientOffset);
            }
        }
    }

    private void updateEventTimeZoneInfo(JFEvent event, String timezone, String clientOffset) {

        if (event instanceof JFTimeEvent) {
            // A null offset removes both attributes, whatever timezone is given.
            if (null == clientOffset) {
                event.unsetAttribute("ClientTZoffset");
                event.unsetAttribute("TimeZone");
            } else {
                event.setAttribute("ClientTZoffset", clientOffset);
                event.setAttribute("TimeZone", timezone);
            }
         } else if (event instanceof JFLinkEvent) {
            // Only time events directly inside a link event are updated. A link nested within a
            // link is not followed.
            JFEvent[] events = ((JFLinkEvent)event).getEvents();
            if (null != events) {
                for (int i=0; i<events.length; i++) {
                    if (events[i] instanceof JFTimeEvent) {
                        if (null == clientOffset) {
                            events[i].unsetAttribute("ClientTZoffset");
                            events[i].unsetAttribute("TimeZone");
                        } else {
                            events[i].setAttribute("ClientTZoffset", clientOffset);
                            events[i].setAttribute("TimeZone", timezone);
                        }
                    }
                }
             }
        }
    }


    /**
     * Check if there are any alarm handlers defined in this flow, its lsf jobs or job arrays,
     * or any of its subflows.
     * @return boolean Returns true, if there are alarm handlers
     * defined in this flow or any of its subflows. Otherwise returns false.
     */
    boolean hasAlarmHandler() {
        // Flow-level alarm handlers are checked first. After that, only jobs and job array
        // definitions of type "lsf" have their handlers examined, and subflows and flow arrays
        // recurse.
        JFHandler[] handlerObjects = getHandlers();
        for (int i = 0; i < handlerObjects.length; i++) {
            JFHandler handlerObject = handlerObjects[i];
            if (handlerObject.getAction() == JFHandler.ALARM) {
                return true;
            }
        }

        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           JFJob job = null;

           switch(activity.getType()) {
               case Activity.JF_JOB:
                    job = activity.getJob();
                    break;
               case Activity.JF_FLOW: {
                    if (activity.getFlow().hasAlarmHandler()) {
                        return true;
                    }
               }
                    break;
             case Activity.JF_JOBARRAY:
                    job = activity.getJobArray().getJobDefinition();
                    break;
             case Activity.JF_FLOWARRAY:
                    if (activity.getFlowArray().getFlowDefinition().hasAlarmHandler()) {
                        return true;
                    }
                    break;
            default:
                    break;
           }

           // Check the alarm handlers of lsf jobs
           if ((job != null) && (job.getExecutionType().equals("lsf"))) {
               handlerObjects = job.getHandlers();
               for (int j = 0; j < handlerObjects.length; j++) {
                    JFHandler handlerObject = handlerObjects[j];
                    if (handlerObject.getAction() == JFHandler.ALARM) {
                         return true;
                    }
              }
           }
        }
        return false;
    }


    /**
     * Check if there are any proxy events with TimeDuration specified for the flow.
     * @return boolean true if yes, otherwise return false.
     */
    boolean hasProxyEventTimeDuration() {
        // Check for Trigger events
        if(m_triggerEvents != null) {
            for(int i = 0; i < m_triggerEvents.size(); i++) {

                JFEvent event = (JFEvent)m_triggerEvents.get(i);
                if (event == null)
                    continue;

                String timeDurationValue = event.getAttribute("TimeDuration");
                // The value must be decimal integer text. Anything else makes Integer.parseInt
                // throw NumberFormatException out of this check.
                if (timeDurationValue != null && !timeDurationValue.equals("") &&
                    Integer.parseInt(timeDurationValue, 10) > 0) {
                    return true;
                }
            }
        }

        // Check for other events for all activities, including subflow
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            Iterator iter = activity.getEvents();
            if (iter == null) {
                // an activity without an event list ends the search
                return false;
            }
            while(iter.hasNext()) {
                JFEvent event = (JFEvent)iter.next();
                if (event == null)
                    continue;
                String timeDurationValue = event.getAttribute("TimeDuration");
                if (timeDurationValue != null && !timeDurationValue.equals("") &&
                    Integer.parseInt(timeDurationValue, 10) > 0) {
                    return true;
                }
            }

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasProxyEventTimeDuration()) {
                        return true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    if (activity.getFlowArray().getFlowDefinition().hasProxyEventTimeDuration()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether the flow is a exclusive flow.
     * @return boolean Returns true, if the flow itself is an exclusive flow or
     * it contains a subflow which is exclusive. Otherwise returns false.
     */
    boolean hasExclusiveSet() {

        // Only the exact value "Yes" counts. Dynamic flows and dynamic flow arrays are not
        // searched.
        if("Yes".equals(getAttribute("Exclusive")))
            return true;

        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasExclusiveSet()) {
                        return true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    if (activity.getFlowArray().getFlowDefinition().hasExclusiveSet()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether there is a sequential (Exclusive=Yes) flow array in the flow or in a sub flow.
     *
     * @return boolean Returns true, if there is a flow of a sequential (Exclusive=Yes) flow array;
     *                      Otherwise returns false.
     */
    boolean hasSequentialFlowArray() {
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasSequentialFlowArray()) {
                        return true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    // sequential static flow array
                    if ("Yes".equals((activity.getFlowArray().getFlowDefinition().getAttribute("Exclusive")))) {
                        return true;
                    }
                    // check the embedded sub flow
                    if (activity.getFlowArray().getFlowDefinition().hasSequentialFlowArray()) {
                        return true;
                    }
                    break;
                case Activity.JF_DYNAMICFLOWARRAY:
                    // sequential dynamic flow array
                    if ("Yes".equals((activity.getDynamicFlowArray().getFlowDefinition().getAttribute("Exclusive")))) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }


    /**
     * Check whether there is a zOS job in the flow or its subflows.
     *
     * @return boolean Returns true, if there is a zOS job in the flow or its subflows;
     *                 Otherwise returns false.
     */
    boolean hasZOSJob() {
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasZOSJob()) {
                        return true;
                    }
                    break;
                case Activity.JF_JOB:
                    // Only plain jobs are checked for the zos type here.
                    if (activity.getJob().getExecutionType().equals("zos")) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether there is a script job in the flow or its subflows.
     *
     * @return boolean Returns true, if there is a script job in the flow or its subflows;
     *                 Otherwise returns false.
     */
    boolean hasScriptJob() {
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasScriptJob()) {
                        return true;
                    }
                    break;
                case Activity.JF_JOB:
                    if (activity.getJob().getExecutionType().equals("script")) {
                        return true;
                    }
                    break;
                case Activity.JF_JOBARRAY:
                    // A job array counts when its job definition has the script type.
                    if (activity.getJobArray().getJobDefinition().getExecutionType().equals("script")) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check wherther has a variable evaluation job.
     *
     * @return true If there exists any variable evaluation job
     *              in the flow or any of its sub flows; Otherwise, false.
     */
    public boolean hasVariableEvaluator() {
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            if (null == activity) {
                continue;
            }

            JFJob job = null;
            JFFlow flow = null;
            JFFlowArray flowArray = null;
            JFFlow flowDefinition = null;

            int activityType = activity.getType();
            switch (activityType) {
            case Activity.JF_JOB:
                {
                    job = activity.getJob();
                    if (job.getExecutionType().equals("variable")) {
                        return true;
                    }
                }
                break;

            case Activity.JF_FLOW:
                {
                    // Check for any variable evaluation job in the sub flow.
                    flow = activity.getFlow();
                    if (null == flow) {
                        continue;
                    }

                    if (flow.hasVariableEvaluator()) {
                        return true;
                    }
                }
                break;

            case Activity.JF_FLOWARRAY:
                {
                    // Check for any variable evaluation job in the sub flow array definition.
                    flowArray = activity.getFlowArray();
                    if (null == flowArray) {
                        continue;
                    }

                    // static flow array, "DynamicFlowArray" isn't supported
                    flowDefinition = flowArray.getFlowDefinition();
                    if (null == flowDefinition) {
                        continue;
                    }

                    if (flowDefinition.hasVariableEvaluator()) {
                        return true;
                    }
                }
                break;

            default:
                break;
            }
        }
        return false;
    }

    /**
     * Check wherther has a local job.
     *
     * @return true If there exists any local job
     *              in the flow or any of its sub flows; Otherwise, false.
     */
    public boolean hasLocalJob() {
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            if (null == activity) {
                continue;
            }

            JFJob job = null;
            JFFlow flow = null;
            JFFlowArray flowArray = null;
            JFFlow flowDefinition = null;

            int activityType = activity.getType();
            switch (activityType) {
            case Activity.JF_JOB:
                {
                    job = activity.getJob();
                    if (null == job)
                        continue;

                    if ("local".equals(job.getExecutionType())) {
                        return true;
                    }
                }
                break;

            case Activity.JF_FLOW:
                {
                    // Check for any local job in the sub flow.
                    flow = activity.getFlow();
                    if (null == flow) {
                        continue;
                    }

                    if (flow.hasLocalJob()) {
                        return true;
                    }
                }
                break;

            case Activity.JF_FLOWARRAY:
                {
                    // Check for any local job in the sub flow array definition.
                    flowArray = activity.getFlowArray();
                    if (null == flowArray) {
                        continue;
                    }

                    // static flow array, "DynamicFlowArray" isn't supported
                    flowDefinition = flowArray.getFlowDefinition();
                    if (null == flowDefinition) {
                        continue;
                    }

                    if (flowDefinition.hasLocalJob()) {
                        return true;
                    }
                }
                break;

            default:
                break;
            }
        }
        return false;
    }

    /**
     * Check whether there is a flow array in the flow or its subflows.
     *
     * @return boolean Returns true, if there is a flow array in the flow or its subflows;
     *                 Otherwise returns false.
     */
    boolean hasFlowArray() {
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasFlowArray()) {
                        return true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    // A flow array returns true at once, without its definition being searched.
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether there is a dynamic flow in the flow or its subflows.
     *
     * @return boolean Returns true, if there is a dynamic flow in the flow or its subflows;
     *                 Otherwise returns false.
     */
    boolean hasDynamicFlow() {
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasDynamicFlow()) {
                        return true;
                    }
                    break;
                case Activity.JF_DYNAMICFLOW:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether there is a dynamic flow array in the flow or its subflows.
     *
     * @return boolean Returns true, if there is a dynamic flow array in the flow or its subflows;
     *                 Otherwise returns false.
     */
    boolean hasDynamicFlowArray() {
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasDynamicFlowArray()) {
                        return true;
                    }
                    break;
                case Activity.JF_DYNAMICFLOWARRAY:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether there is any job defined with JobEnvVars attribute.
     *
     * @return boolean Returns true, if there is at least one job having the attribute;
     *                 Otherwise returns false.
     */
    public boolean hasJobEnvVars() {
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasJobEnvVars()) {
                        return true;
                    }
                    break;
                case Activity.JF_JOB:
                    String jobEnvVars = activity.getJob().getAttribute("JobEnvVars");
                    if (jobEnvVars != null && !jobEnvVars.equals("")) {
                        return true;
                    }
                    break;
                case Activity.JF_JOBARRAY:
                    // used for job array
                    jobEnvVars = activity.getJobArray().getJobDefinition().getAttribute("JobEnvVars");
                    if (jobEnvVars != null && !jobEnvVars.equals("")) {
                        return true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    // check the embedded sub flow
                    if (activity.getFlowArray().getFlowDefinition().hasJobEnvVars()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether this flow or any sub flow is defined with FlowEnvVars attribute.
     *
     * @return boolean Returns true, if at least one flow has the attribute;
     *                 Otherwise returns false.
     */
    public boolean hasFlowEnvVars() {
        String flowEnvVars = m_defProps.getProperty(FLOW_ENV_VARS);
        if (flowEnvVars != null && !flowEnvVars.equals("")) {
            return true;
        }
        // Only JF_FLOW subflows from getFlows are searched. Flow array definitions are not.
        JFFlow[] flows = getFlows();
        for (int i = 0; i < flows.length; i++) {
            if (flows[i].hasFlowEnvVars()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether there is any job defined with WorkingDirectory variable.
     *
     * @return boolean Returns true, if there is at least one job having WorkingDirectory attribute;
     *                 Otherwise returns false.
     */
    public boolean hasWorkingDir() {
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);
            String workingDir;

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasWorkingDir()) {
                        return true;
                    }
                    break;
                case Activity.JF_JOB:
                    workingDir = activity.getJob().getAttribute("WorkingDirectory");
                    if (workingDir != null && !workingDir.equals("")) {
                        return true;
                    }
                    break;
                case Activity.JF_JOBARRAY:
                    // used for job array
                    workingDir = activity.getJobArray().getJobDefinition().getAttribute("WorkingDirectory");
                    if (workingDir != null && !workingDir.equals("")) {
                        return true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    // check the embedded sub flow
                    if (activity.getFlowArray().getFlowDefinition().hasWorkingDir()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether this flow or any sub flow is defined with FlowWorkingDir variable.
     *
     * @return boolean Returns true, if at least one flow has the attribute;
     *                 Otherwise returns false.
     */
    public boolean hasFlowWorkingDir() {
        String errMsg = null;
        String flowWorkingDir = getAttribute(FLOW_WORKING_DIR);
        if (flowWorkingDir != null && !flowWorkingDir.equals("")) {
            return true;
        }

        for (int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity) m_activities.get(i);

            switch (activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasFlowWorkingDir()) {
                        return true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    // check the embedded sub flow
                    if (activity.getFlowArray().getFlowDefinition().hasFlowWorkingDir()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether there are multiple time zones are specified for the flow.
     * TimeZoneID is an optional field for each time event.
     * @return boolean true If TimeZoneID is specified, otherwise return false.
     */
   public boolean hasMultipleTimeZones() {
        // check for Trigger events
        if(m_triggerEvents != null) {
            for(int i = 0; i < m_triggerEvents.size(); i++) {
                JFEvent event = (JFEvent)m_triggerEvents.get(i);
                if (event == null)
                    continue;
                if (event instanceof JFTimeEvent) {
                    String timeZoneID = ((JFTimeEvent)event).getTimeZoneID();
                    // An empty TimeZoneID counts as unset.
                    if (timeZoneID != null && !timeZoneID.equals("")) {
                        return true;
                    }
                }
            }
        }

        // check for other events for all activities, including subflow
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);
            Iterator iter = activity.getEvents();
            if (iter == null) {
                return false;
            }
            while(iter.hasNext()) {
                JFEvent event = (JFEvent)iter.next();
                if (event == null)
                    continue;
                if (event instanceof JFTimeEvent) {
                    String timeZoneID = ((JFTimeEvent)event).getTimeZoneID();
                    if (timeZoneID != null && !timeZoneID.equals("")) {
                        return true;
                    }
               }
            }

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasMultipleTimeZones()) {
                        return true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    if (activity.getFlowArray().getFlowDefinition().hasMultipleTimeZones()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether the number of occurrences from time event is specified for the flow.
     * Occurrences is an optional field for each time event.
     * @return boolean true If Occurrences is specified, otherwise return false.
     */
    public boolean hasTimeEventNumOccurrences() {
        // check for Trigger events
        if(m_triggerEvents != null) {
            for(int i = 0; i < m_triggerEvents.size(); i++) {
                JFEvent event = (JFEvent)(m_triggerEvents.get(i));
                if (event == null) {
                    continue;
                }
                if (event instanceof JFTimeEvent) {
                    String numOccurrences = ((JFTimeEvent)event).getOccurrences();
                    // An empty Occurrences value counts as unset.
                    if (numOccurrences != null && !numOccurrences.equals("")) {
                       return true;
                    }
                }
            }
        }

        // check for other events for all activities, including subflow
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);
            Iterator iter = activity.getEvents();
            // an activity without an event list ends the search
            if (iter == null) {
                return false;
            }
            while(iter.hasNext()) {
                JFEvent event = (JFEvent)iter.next();
                if (event == null) {
                    continue;
                }
                if (event instanceof JFTimeEvent) {
                    String numOccurrences = ((JFTimeEvent)event).getOccurrences();
                    if (numOccurrences != null && !numOccurrences.equals("")) {
                       return true;
                    }
                }
            }

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow().hasTimeEventNumOccurrences()) {
                        return true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    if (activity.getFlowArray().getFlowDefinition().hasTimeEventNumOccurrences()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Check whether the user name of the current job matches the user name of any other jobs in param.
     * to which there is any simple dependency.
     * Returns empty list if no error, otherwise, return an list of errors.
     */
    public List dependentCheck(String currentJobName, List validJobs) {
        // Only the events of the named job or job array are checked. The first lsf, otherbatch,
        // local or jobarray event decides the result alone. An AND link event found first sends
        // the check to that link job's events instead. Entries read "pre_submit_user_error:J1" or
        // "pre_submit_dependent_error:Flow:J1".
        LinkedList errorList = new LinkedList();
        Iterator iter;
        JFEvent theEvent;
        String testLinkName = null;
        String testName = null;
        String currentUserName = null;
        Activity currentActivity;

        // Get the job instance with currentJobName
        for(int i = 0; i < m_activities.size(); i++) {
            currentActivity = (Activity)m_activities.get(i);
            if(((currentActivity.getType() == Activity.JF_JOB)
                || (currentActivity.getType() == Activity.JF_JOBARRAY))
                && (currentActivity.getName().equals(currentJobName))) {

                // Get the user name of current job
                JFJob currentJob = currentActivity.getJob();
                if (currentJob == null)
                    currentJob = currentActivity.getJobArray().getJobDefinition();
                // A null user name on the current job turns the user check off. A variable
                // reference on either side also skips the user comparison.
                currentUserName = currentJob.getAttribute("UserName");

                iter = currentActivity.getEvents();
                if (iter == null) {
                    return errorList;
                }

                while(iter.hasNext()) {
                    theEvent = (JFEvent)iter.next();
                    if (theEvent == null) {
                        return errorList;
                    }

                    if (theEvent.getEventGeneratorType().equals("lsf")
                        || theEvent.getEventGeneratorType().equals("otherbatch")
                        || theEvent.getEventGeneratorType().equals("local")) {
                        JFJobEvent jobEvent = (JFJobEvent)theEvent;

                        for (int j = 0; j < validJobs.size(); j++) {
                            testName = (String)(validJobs.get(j));

                            if (jobEvent.getJobName().equals(testName)) {

                                String testUserName = jobEvent.getEventJob().getAttribute("UserName");
                                if ((currentUserName != null)
                                    && !currentUserName.equals(testUserName)
                                    && !JFCommon.containsValidVarRef(currentUserName)
                                    && !JFCommon.containsValidVarRef(testUserName))
                                    errorList.add(PRE_SUMIT_USER_ERROR + ":" + jobEvent.getJobName());
                                // Job event types other than 2 and 4 are reported as a dependency
                                // error. For job array events, only type 3 passes.
                                if (jobEvent.getEventType() != JFJobEvent.JOB_START
                                    && jobEvent.getEventType() != JFJobEvent.JOB_SUBMITTED)
                                    errorList.add(PRE_SUMIT_DEPENDENT_ERROR + ":" + getName() + ":"
                                                    + jobEvent.getJobName());
                            }
                        }
                        // Return the error list
                        return errorList;
                    }
                    if (theEvent.getEventGeneratorType().equals("jobarray")) {
                        JFJobArrayEvent jobArrayEvent = (JFJobArrayEvent)theEvent;

                        for (int j = 0; j < validJobs.size(); j++) {
                            testName = (String)(validJobs.get(j));

                            if (jobArrayEvent.getJobArrayName().equals(testName)) {
                                String testUserName = jobArrayEvent.getEventJobArray().getJobDefinition().getAttribute("UserName");
                                if ((currentUserName != null)
                                    && !currentUserName.equals(testUserName)
                                    && !JFCommon.containsValidVarRef(currentUserName)
                                    && !JFCommon.containsValidVarRef(testUserName))
                                    errorList.add(PRE_SUMIT_USER_ERROR + ":" + jobArrayEvent.getJobArrayName());
                                if (jobArrayEvent.getEventType() != JFJobArrayEvent.JOBARRAY_SUBMITTED)
                                    errorList.add(PRE_SUMIT_DEPENDENT_ERROR + ":" + getName() + ":"
                                                    + jobArrayEvent.getJobArrayName());
                            }
                        }
                        // Return the error list
                        return errorList;
                    }
                    if (theEvent.getEventGeneratorType().equals("link")) {
                        JFLinkEvent linkEvent = (JFLinkEvent)theEvent;
                        // An OR link is not followed, so its member jobs are not checked.
                        if (linkEvent.getEventCombinationOp() == JFFlow.COMB_AND)
                            testLinkName = linkEvent.getName();
                        // The first link event ends the scan of the current job's events, whether
                        // or not it is followed.
                        break;
                    }
                }   // end loop each events in current job
            }
        }
        if (testLinkName == null)
            return errorList;

        for(int i = 0; i < m_activities.size(); i++) {
            currentActivity = (Activity)m_activities.get(i);

            if ((currentActivity.getType() == Activity.JF_JOB)
                && (currentActivity.getName().equals(testLinkName))) {
                iter = currentActivity.getEvents();
                if (iter == null) {
                    return errorList;
                }

                while(iter.hasNext()) {
                    theEvent = (JFEvent)iter.next();
                    if (theEvent == null) {
                        return errorList;
                    }

                    // Inside the link job, every job and job array event is checked, not only the
                    // first.
                    if (theEvent.getEventGeneratorType().equals("lsf")
                        || theEvent.getEventGeneratorType().equals("otherbatch")
                        || theEvent.getEventGeneratorType().equals("local")) {
                        JFJobEvent jobEvent = (JFJobEvent)theEvent;
                        for (int j = 0; j < validJobs.size(); j++) {
                            testName = (String)(validJobs.get(j));

                            if (jobEvent.getJobName().equals(testName)) {
                                String testUserName = jobEvent.getEventJob().getAttribute("UserName");
                                if ((currentUserName != null)
                                    && !currentUserName.equals(testUserName)
                                    && !JFCommon.containsValidVarRef(currentUserName)
                                    && !JFCommon.containsValidVarRef(testUserName))
                                    errorList.add(PRE_SUMIT_USER_ERROR + ":" + jobEvent.getJobName());
                                if (jobEvent.getEventType() != JFJobEvent.JOB_START
                                    && jobEvent.getEventType() != JFJobEvent.JOB_SUBMITTED)
                                    errorList.add(PRE_SUMIT_DEPENDENT_ERROR + ":" + getName() + ":"
                                                    + jobEvent.getJobName());
                            }
                        }
                    } else if (theEvent.getEventGeneratorType().equals("jobarray")) {
                        JFJobArrayEvent jobArrayEvent = (JFJobArrayEvent)theEvent;
                        for (int j = 0; j < validJobs.size(); j++) {
                            testName = (String)(validJobs.get(j));

                            if (jobArrayEvent.getJobArrayName().equals(testName)) {
                                String testUserName = jobArrayEvent.getEventJobArray().getJobDefinition().getAttribute("UserName");
                                if ((currentUserName != null)
                                    && !currentUserName.equals(testUserName)
                                    && !JFCommon.containsValidVarRef(currentUserName)
                                    && !JFCommon.containsValidVarRef(testUserName))
                                    errorList.add(PRE_SUMIT_USER_ERROR + ":" + jobArrayEvent.getJobArrayName());
                                if (jobArrayEvent.getEventType() != JFJobArrayEvent.JOBARRAY_SUBMITTED)
                                    errorList.add(PRE_SUMIT_DEPENDENT_ERROR + ":" + getName() + ":"
                                                    + jobArrayEvent.getJobArrayName());
                            }
                        }
                    }
                }   // end loop each events of link job
            }
        }
        // Return the error list
        return errorList;
    }

    public String getJobString(JFJobEvent jobEvent) {
        // Proxy events, jobs not found in this flow and local jobs give null, so availableJobs
        // leaves them out. Otherwise the result is the resource label followed by the name in
        // brackets.
        if(jobEvent == null || jobEvent.isProxy()) {
            return null;
        }

        String jobName = jobEvent.getJobName();

        JFJob job = getJob(jobName);

        if(job == null || "local".equals(job.getExecutionType())) {
            return null;
        } else {
            return JFResource.getString("JOB_TYPE") + "[" + jobName + "]";

        }
    }

     public String getJobArrayString(JFJobArrayEvent jobArrayEvent) {
        if(jobArrayEvent == null || jobArrayEvent.isProxy()) {
            return null;
        }

        String jobArrayName = jobArrayEvent.getJobArrayName();

        JFJobArray jobArray = getJobArray(jobArrayName);

        // Null for proxy events and for job arrays not found in this flow.
        if(jobArray == null) {
            return null;
        } else {
            return JFResource.getString("JOBARRAY_TYPE") + "[" + jobArrayName + "]";
        }
    }

    /**
     * Get list for available simple dependency job name(s). Return empty list if no available name(s).
     */
    public List availableJobs(String currentJobName) {
        // This follows the same walk as dependentCheck. Only the first job or job array event of
        // the named activity is listed. If an AND link event comes first, every job and job array
        // event of that link job is listed instead.
        LinkedList availableList = new LinkedList();
        Iterator iter;
        JFEvent theEvent;
        String testLinkName = null;

        // Get the job instance with currentJobName
        for(int i = 0; i < m_activities.size(); i++) {
            Activity currentActivity = (Activity)m_activities.get(i);

            if(((currentActivity.getType() == Activity.JF_JOB) || (currentActivity.getType() == Activity.JF_JOBARRAY))
                && (currentActivity.getName().equals(currentJobName))) {

                iter = currentActivity.getEvents();
                if (iter == null) {
                    return availableList;
                }

                while(iter.hasNext()) {
                    theEvent = (JFEvent)iter.next();

                    if (theEvent == null) {
                        return availableList;
                    }

                    if (theEvent.getEventGeneratorType().equals("lsf")
                        || theEvent.getEventGeneratorType().equals("local")
                        || theEvent.getEventGeneratorType().equals("otherbatch")
                        || theEvent.getEventGeneratorType().equals("jobarray")) {

                        // Job events are labelled through getJobString and job array events
                        // through getJobArrayString. Either may add nothing.
                        if (theEvent instanceof JFJobEvent) {
                            JFJobEvent jobEvent = (JFJobEvent)theEvent;
                            String jobString = getJobString(jobEvent);
                            if(jobString != null) {
                                availableList.add(jobString);
                            }
                        }

                        if (theEvent instanceof JFJobArrayEvent) {
                            JFJobArrayEvent jobArrayEvent = (JFJobArrayEvent)theEvent;
                            String jobArrayString = getJobArrayString(jobArrayEvent);
                            if(jobArrayString != null) {
                                availableList.add(jobArrayString);
                            }
                        }
                        // Return the available List
                        return availableList;
                    }
                    if (theEvent.getEventGeneratorType().equals("link")) {
                        JFLinkEvent linkEvent = (JFLinkEvent)theEvent;
                        if (linkEvent.getEventCombinationOp() == JFFlow.COMB_AND)
                            testLinkName = linkEvent.getName();
                        break;
                    }
                }   // end loop each events in current job
            }
        }
        if (testLinkName == null)
            return availableList;

        for(int i = 0; i < m_activities.size(); i++) {
            Activity currentActivity = (Activity)m_activities.get(i);

            if ((currentActivity.getType() == Activity.JF_JOB)
                && (currentActivity.getName().equals(testLinkName))) {
                iter = currentActivity.getEvents();
                if (iter == null) {
                    return availableList;
                }

                while(iter.hasNext()) {
                    theEvent = (JFEvent)iter.next();

                    if (theEvent == null) {
                        return availableList;
                    }
                    if (theEvent instanceof JFJobEvent) {
                        JFJobEvent jobEvent = (JFJobEvent)theEvent;
                        String jobString = getJobString(jobEvent);
                        if(jobString != null) {
                            availableList.add(jobString);
                        }
                    } else if (theEvent instanceof JFJobArrayEvent) {
                        JFJobArrayEvent jobArrayEvent = (JFJobArrayEvent)theEvent;
                        String jobArrayString = getJobArrayString(jobArrayEvent);
                        if (jobArrayString != null) {
                            availableList.add(jobArrayString);
                        }
                    }
                }   // end loop each events of link job
            }
        }

        return availableList;
    }

    /**
     * Sets the owner flag attribute on the JFFlow.
     * @param theName The owner to set.
     */
    public void setOwner(String theName) {
        setAttribute(MAIN_FLOW_OWNER, theName);
    }

    /**
     * Get the name of the flow owner.
     * @return String the name of the flow owner.
     */
    public String getOwner() {
        return getAttribute(MAIN_FLOW_OWNER);
    }

    /**
     * Verify the scheduling attributes of the flow and all jobs defined in
     * this flow or any of its subflows are defined correctly. Perform validation
     * on all events as well.
     * @throws JFException Raised if any of the checks failed.
     */
    public void validate() throws JFException {
        // Verify all jobs & subflows
        Iterator iter;
        // Embedded objects are validated before this flow's own checks, so an error inside a job
        // or subflow is reported first. Each subflow's validate also runs its own name length
        // check with the 489 budget.
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_JOB:
                    activity.getJob().validate();

                    iter = activity.getEvents();
                    while((iter != null) && (iter.hasNext())) {
                        JFEvent event = (JFEvent)iter.next();
                        if (event instanceof JFFileEvent) {
                            ((JFFileEvent)event).validateName();
                        }
                    }
                    break;
                case Activity.JF_FLOW:
                    activity.getFlow().validate();
                    break;
                case Activity.JF_JOBARRAY:
                    activity.getJobArray().validate();
                    break;
                case Activity.JF_FLOWARRAY:
                    activity.getFlowArray().validate();
                    break;
                case Activity.JF_DYNAMICFLOW:
                    activity.getDynamicFlow().validate();
                    break;
                case Activity.JF_DYNAMICFLOWARRAY:
                    activity.getDynamicFlowArray().validate();
                    break;
            }
        }

        // check the job & job array name
        validateJobNames();

        // Check for existence of defined environment variable format in the specified env_vars.
        validateEnvVars();

        // verify variable name/expression pairs
        validateVariableEvents();

        // If FlowContinueDelay used, must check for NUM_EXIT and reject jf if found
        if (END_BEHAVIOUR_FLOW_CONTINUE_DELAY.equals(getAttribute("EndBehaviour"))) {
            // Under FlowContinueDelay, a flow-level handler on flow event type 11 makes the flow
            // invalid. Only this flow's own handlers are examined here.
            JFHandler[] handlers = getHandlers();
            for (int i=0; i<handlers.length; i++) {
                JFEvent evt = handlers[i].getEvent();
                if (evt instanceof JFFlowEvent
                    && ((JFFlowEvent)evt).getEventType() == JFFlowEvent.FLOW_NUMEXIT) {

                    Object[] args = {m_flowDefName};
                    String temp = JFResource.getString("Exclusive_FlowContinueDelay_NumExit");
                    MessageFormat msg = new MessageFormat(temp);
                    throw new JFException(msg.format(args));
                }
            }
        }
    }

    private void validateVariableEvents() throws JFException {
        // first check any job with a variable assignment event
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_JOB:
                case Activity.JF_JOBARRAY:
                    Iterator iter = activity.getEvents();
                    while((iter != null) && (iter.hasNext())) {
                        JFEvent event = (JFEvent)iter.next();
                        if (event instanceof JFVariableEvent) {
                            JFVariableEvent variableEvent = (JFVariableEvent)event;
                            // An "else" branch, in any letter case, is not validated.
                            if (!"else".equalsIgnoreCase(variableEvent.getExpression())) {
                                variableEvent.validate();
                            }
                        }
                    }
                    break;
                case Activity.JF_FLOW:
                    activity.getFlow().validateVariableEvents();
                    break;
                case Activity.JF_FLOWARRAY:
                    activity.getFlowArray().getFlowDefinition().validateVariableEvents();
                    break;
            }
        }
    }

    private void validateEnvVars() throws JFException {
        String flowEnvVars = getAttribute(FLOW_ENV_VARS);
        // A missing FlowEnvVars attribute passes. Only this flow's value is checked here. Subflows
        // check their own value in their validate.
        if (flowEnvVars != null && (!JFCommon.checkEnvVars(flowEnvVars))) {
            Object[] args = {this.getName()};
            String temp = JFResource.getString("FLOW_ENV_VARS_INVALID");
            MessageFormat msg = new MessageFormat(temp);
            throw new JFException(msg.format(args));
        }
    }

    /**
     * Validates the aggregated job/jobarray name lengths in this flow and all its embedded flows.
     * @exception JFException If an aggregated name is too long.
     */
    public void validateJobNames() throws JFException {
        // Without a user prefix the budget is 510 - 20 - 1 = 489 characters.
        validateJobNameLength(MAX_JOB_NAME_LENGTH - MAX_JOB_INSTANCE_ID_LENGTH - 1, "");
    }

    /**
     * Validates the maximum job name length in this flow and all its embedded flows.
     * @exception JFException If the length of job name is out of valid range.
     */
    private void validateJobNameLength(int remainingLength, String prefix) throws JFException {
        // Only jobs and job arrays are measured. Subflows and flow arrays are descended into.
        // Dynamic flows and dynamic flow arrays are not looked at.
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);
            int activityType = activity.getType();
            int flowNameLength = m_flowDefName.length();
            String jobName;

            switch(activityType) {
                case Activity.JF_JOB:
                    jobName = activity.getJob().getName();
                    // Each level spends its own name plus one colon. For flow "F" with job "J" and
                    // a budget of 489, the check is 489 - 1 - 1 - 1 = 486, which is not below
                    // zero, so the job passes.
                    if (remainingLength - jobName.length() - flowNameLength - 1 < 0) { // (- 1): extra colon
                        // The message always reports the 489 limit, even when the smaller budget
                        // passed in from toXML or save is the one that was exceeded.
                        Object[] args = {prefix + m_flowDefName + ":" + jobName,
                                           MAX_JOB_NAME_LENGTH - MAX_JOB_INSTANCE_ID_LENGTH - 1};
                        String temp = JFResource.getString("AGGREGATED_ITEM_NAME_LENGTH_TOO_LONG");
                        MessageFormat msg = new MessageFormat(temp);
                        throw new JFException(msg.format(args));
                    }
                    break;
                case Activity.JF_JOBARRAY:
                    jobName = activity.getJobArray().getJobDefinition().getName();
                    if (remainingLength - jobName.length() - flowNameLength - 1 < 0) {
                        Object[] args = {prefix + m_flowDefName + ":" + jobName,
                                           MAX_JOB_NAME_LENGTH - MAX_JOB_INSTANCE_ID_LENGTH - 1};
                        String temp = JFResource.getString("AGGREGATED_ITEM_NAME_LENGTH_TOO_LONG");
                        MessageFormat msg = new MessageFormat(temp);
                        throw new JFException(msg.format(args));
                    }
                    break;
                case Activity.JF_FLOW:
                    // A subflow is checked with this flow's name and a colon already subtracted.
                    // The prefix grows to match, so an error message shows the full path to the
                    // job.
                    activity.getFlow().validateJobNameLength(
                                           remainingLength - flowNameLength - 1, // extra colon
                                           prefix + m_flowDefName + ":");
                    break;
                case Activity.JF_FLOWARRAY:
                    activity.getFlowArray().getFlowDefinition().validateJobNameLength(
                                                                    remainingLength - flowNameLength - 1, // extra colon
                                                                    prefix + m_flowDefName + ":");
                    break;
            }
        }
    }

    public boolean hasTargetFlowInfo() {
        String flowDefName = getAttribute("TargetFlowDefName");
        String flowDefVersion = getAttribute("TargetFlowDefVersion");

        // Only a non-empty TargetFlowDefName counts. The version attribute does not affect the
        // result.
        if ((flowDefName != null) && (flowDefName.length() > 0))
            return true;
        else
            return false;
    }

    /**
     * Get a boolean value indicating whether this flow has any other options
     * enabled or not.
     * @return boolean true If there are other options, otherwise return false.
     */
    boolean hasOtherOptions() {
        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           JFJob job = null;
           switch(activity.getType()) {
               case Activity.JF_JOB:
                    job = activity.getJob();
                    String otherOption = job.getAttribute("OtherOption");
                    if ((otherOption != null) && (!otherOption.equals(""))) {
                        return true;
                    }
                    break;
               case Activity.JF_JOBARRAY:
                    job = activity.getJobArray().getJobDefinition();
                    otherOption = job.getAttribute("OtherOption");
                    if ((otherOption != null) && (!otherOption.equals(""))) {
                        return true;
                    }
                    break;
               case Activity.JF_FLOW: {
                    if (activity.getFlow().hasOtherOptions()) {
                        return true;
                    }
               }
                    break;
               case Activity.JF_FLOWARRAY: {
                    if (activity.getFlowArray().getFlowDefinition().hasOtherOptions()) {
                        return true;
                    }
               }
                    break;
                default:
                    break;
        }
    }
        return false;
    }

    /**
     * Get a boolean value indicating whether this flow has any PreSubmitJob
     * option set or not.
     * @return boolean true If there is a PreSubmitJob option, otherwise return false.
     */
    boolean hasPreSubmitOption() {
        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           JFJob job = null;
           switch(activity.getType()) {
               case Activity.JF_JOB:
                    job = activity.getJob();
                    String preSubmitJob = job.getAttribute("PreSubmitJob");
                    if ((preSubmitJob != null) && (!preSubmitJob.equals(""))) {
                        return true;
                    }
                    break;
               case Activity.JF_JOBARRAY:
                    job = activity.getJobArray().getJobDefinition();
                    preSubmitJob = job.getAttribute("PreSubmitJob");
                    if ((preSubmitJob != null) && (!preSubmitJob.equals(""))) {
                        return true;
                    }
                    break;
               case Activity.JF_FLOW: {
                    if (activity.getFlow().hasPreSubmitOption()) {
                        return true;
                    }
               }
                    break;
               case Activity.JF_FLOWARRAY: {
                    if (activity.getFlowArray().getFlowDefinition().hasPreSubmitOption()) {
                        return true;
                    }
               }
                    break;
                default:
                    break;
        }
    }
        return false;
    }

    /**
     * Get a boolean value indicating whether this flow has any extended user variables.
     * @return boolean true If there are extended user variables, otherwise return false.
     */
    boolean hasExtUsrVar() {
        // These attributes count only when JFCommon.containsValidVarRef finds a variable reference
        // in them, and only on lsf jobs or lsf job array definitions.
        String[] extUsrVarName = {"MinMaxCPU", "UserPreExecCmd", "UserGroup", "CPUTimeLimit", "RunTimeLimit", "FileSizeLimit", "PeakMemLimit", "DataSizeLimit", "StackSizeLimit", "CoreSizeLimit"};
        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           JFJob job = null;
           switch(activity.getType()) {
               case Activity.JF_JOB:
                    job = activity.getJob();
                    break;
               case Activity.JF_JOBARRAY:
                    job = activity.getJobArray().getJobDefinition();
                    break;
               case Activity.JF_FLOW:
                    if (activity.getFlow().hasExtUsrVar()) {
                        return true;
                    }
                    break;
               case Activity.JF_FLOWARRAY: {
                    if (activity.getFlowArray().getFlowDefinition().hasExtUsrVar()) {
                        return true;
                    }
               }
                    break;
                default:
                    break;
        }
            if (job == null) {
                continue;
            } else if (job.getExecutionType().equals("lsf")) {
                for (int j = 0; j < extUsrVarName.length; j++) {
                    if (JFCommon.containsValidVarRef(job.getAttribute(extUsrVarName[j]))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Get a integer value indicating whether this flow has any 'submitted' status related event.
     * @return int 0 if none is found; otherwise a value from 1 to 5 identifying the kind of the
     * first such dependency found.
     */
    int hasSubmittedOrFailDepType() {
        // Outcome source
        int outcomeSource = 0;
        // Embedded flows and flow arrays are checked before this activity's own events, so a code
        // from a nested flow takes precedence over one at this level. The code returned is the
        // first branch below that matches, numbered 1 to 5.
        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           // For flow activity
           int activityType = activity.getType();
           if (activityType == Activity.JF_FLOW) {
               outcomeSource = activity.getFlow().hasSubmittedOrFailDepType();
               if (outcomeSource != 0)
                   return outcomeSource;
           }
           else if (activityType == Activity.JF_FLOWARRAY) {
               outcomeSource = activity.getFlowArray().getFlowDefinition().hasSubmittedOrFailDepType();
               if (outcomeSource != 0) {
                   return outcomeSource;
               }
           }
           // Events are looked up again by name, so an activity that shares a name with an earlier
           // activity is checked with that earlier activity's events.
           Iterator iter = getEvents(activity.getName());
           if (iter == null) {
               continue;
           }
           while (iter.hasNext()) {
               JFEvent event = (JFEvent)iter.next();
               // The generator type decides the cast. A "manual" event must be a JFJobEvent and a
               // "flowarray" event a JFFlowArrayEvent.
               if ((event.getEventGeneratorType().equals("lsf")
                    && ((JFJobEvent)event).getEventType() == JFJobEvent.JOB_SUBMITTED)
                   || (event.getEventGeneratorType().equals("local")
                       && ((JFJobEvent)event).getEventType() == JFJobEvent.JOB_SUBMITTED)
                   || (event.getEventGeneratorType().equals("otherbatch")
                       && ((JFJobEvent)event).getEventType() == JFJobEvent.JOB_SUBMITTED)
                   || (event.getEventGeneratorType().equals("jobarray")
                       && ((JFJobArrayEvent)event).getEventType() == JFJobArrayEvent.JOBARRAY_SUBMITTED)) {
                    return 1;
               } else if ((event.getEventGeneratorType().equals("lsf")
                         && ((JFJobEvent)event).getEventType() == JFJobEvent.JOB_FAIL)
                         || (event.getEventGeneratorType().equals("local")
                             && ((JFJobEvent)event).getEventType() == JFJobEvent.JOB_FAIL)
                         || (event.getEventGeneratorType().equals("otherbatch")
                             && ((JFJobEvent)event).getEventType() == JFJobEvent.JOB_FAIL)
                         || (event.getEventGeneratorType().equals("manual")
                             && ((JFJobEvent)event).getEventType() == JFJobEvent.JOB_FAIL)
                         || (event.getEventGeneratorType().equals("jobarray")
                             && ((JFJobArrayEvent)event).getEventType() == JFJobArrayEvent.JOBARRAY_FAIL)
                         || (event.getEventGeneratorType().equals("flow")
                             && ((JFFlowEvent)event).getEventType() == JFFlowEvent.FLOW_FAIL)
                         || (event.getEventGeneratorType().equals("flowarray")
                             && ((JFFlowArrayEvent)event).getEventType() == JFFlowArrayEvent.FLOWARRAY_FAIL)) {
                    return 2;
               } else if (!event.isProxy() && event.getEventGeneratorType().equals("manual")
                         && ((JFJobEvent)event).getEventType() == JFJobEvent.JOB_END) {
                    return 3;
               } else if (!event.isProxy() && event.getEventGeneratorType().equals("manual")
                         && ((JFJobEvent)event).getEventType() == JFJobEvent.JOB_EXIT) {
                    return 4;
               } else if (event.getEventGeneratorType().equals("flow")
                         && ((JFFlowEvent)event).getEventType() == JFFlowEvent.FLOW_DONE
                         && ((JFFlowEvent)event).getComparisonOp() != null) { //Direct Dependency
                    return 5;
               }
           }
        }
        return 0;
    }

    /**
     * Get a integer value indicating whether this flow has any job array element related event.
     * @return int 0: not found; 1: contain ELEMENTS_DEP
     */
    int hasJobArrayElementDependencyType() {
        // Outcome source
        int outcomeSource = 0;
        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           // For flow activity
           int activityType = activity.getType();
           if (activityType == Activity.JF_FLOW) {
               outcomeSource = activity.getFlow().hasJobArrayElementDependencyType();
               if (outcomeSource != 0)
                   return outcomeSource;
           }
           else if (activityType == Activity.JF_FLOWARRAY) {
               outcomeSource = activity.getFlowArray().getFlowDefinition().hasJobArrayElementDependencyType();
               if (outcomeSource != 0) {
                   return outcomeSource;
               }
           }
           Iterator iter = getEvents(activity.getName());
           if (iter == null) {
               continue;
           }
           while (iter.hasNext()) {
               JFEvent event = (JFEvent)iter.next();
               if ((event.getEventGeneratorType().equals("jobarray"))) {
                    int eventType = ((JFJobArrayEvent)event).getEventType();
                    // Job array event types 20 to 23 count. Flows and flow arrays are searched
                    // before this activity's events.
                    if (eventType == JFJobArrayEvent.JOBARRAY_ELEMENTDONE
                        || eventType == JFJobArrayEvent.JOBARRAY_ELEMENTEXIT
                        || eventType == JFJobArrayEvent.JOBARRAY_ELEMENTEND
                        || eventType == JFJobArrayEvent.JOBARRAY_ELEMENTSTART) { //ELEMENTS_DEP
                        return 1;
                    }
               }
           }
        }
        return 0;
    }

    /**
     * Gets a value that can indicate whether this sequential flow/sequential flow arrays contain non-zero success exit codes,
     * or the exit code rule is FromLastItem.
     * @return int 0: not found; 1: contain non-zero success exit code; 2: contain fromLastItem exit code rule
     */
    int hasNonZeroExitCodesOrExitCodeRule() {
        // With non-zero exit codes
        int hasNonZeroExitCode = 0;
        // ExitCodeRule for sequential flow/sequential flow arrays;
        String exitCodeRule  = getAttribute("ExitCodeRule");
        // This flow's own FromLastItem rule returns 2 before any job is looked at. Inside the
        // loop, the first activity that matches decides between 1 and 2.
        if (exitCodeRule != null && exitCodeRule.equals(JFFlow.FROM_LAST_ITEM)) {
            return 2;
        }
        // Check NonZeroSuccessExitCodes from jobs in sequential flow
        // Check ExitCodeRule and NonZeroSuccessExitCodes from sequential subflows/flowarrays
        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           JFJob job = null;
           
           switch(activity.getType()) {
           case Activity.JF_JOB:
               job = activity.getJob();
               String nonZeroSuccessExitCodes = job.getAttribute("NonZeroSuccessExitCodes");
               if ((nonZeroSuccessExitCodes != null) && (!nonZeroSuccessExitCodes.equals("")))
                   return 1;
               break;
           
           case Activity.JF_JOBARRAY:
               job = activity.getJobArray().getJobDefinition();
               nonZeroSuccessExitCodes = job.getAttribute("NonZeroSuccessExitCodes");
               if ((nonZeroSuccessExitCodes != null) && (!nonZeroSuccessExitCodes.equals("")))
                   return 1;
               break;
           
           case Activity.JF_FLOW:
               exitCodeRule = activity.getFlow().getAttribute("ExitCodeRule");
               if (exitCodeRule != null && exitCodeRule.equals(JFFlow.FROM_LAST_ITEM))
                   return 2;
               hasNonZeroExitCode = activity.getFlow().hasNonZeroExitCodesOrExitCodeRule();
               if (hasNonZeroExitCode != 0)
                   return hasNonZeroExitCode;
               break;
           
           case Activity.JF_FLOWARRAY:
               exitCodeRule = activity.getFlowArray().getFlowDefinition().getAttribute("ExitCodeRule");
               if (exitCodeRule != null && exitCodeRule.equals(JFFlow.FROM_LAST_ITEM))
                   return 2;
               hasNonZeroExitCode = activity.getFlowArray().getFlowDefinition().hasNonZeroExitCodesOrExitCodeRule();
               if (hasNonZeroExitCode != 0)
                   return hasNonZeroExitCode;
               break;
           default:
               break;
           }           
        }
        return hasNonZeroExitCode;
    }

    /**
     * Checks whether the flow has inter-job dependent events with multiple exit codes.
     * @return boolean If flow has multi-exit-code events then return true; otherwise return false.
     */
    boolean hasMultiExitCodeJobDep() {
        JFEvent[] flowEvents = getTriggerEvents();
        // Check Trigger events top level first
        for (int j = 0; j < flowEvents.length; j++) {
            JFEvent theEvent = flowEvents[j];
            if ((theEvent.getEventGeneratorType().equals("lsf")
                || theEvent.getEventGeneratorType().equals("local")
                || theEvent.getEventGeneratorType().equals("otherbatch")
                || (theEvent.getEventGeneratorType().equals("manual") && !theEvent.isProxy()))
                    && ((JFJobEvent)theEvent).getEventType() == JFJobEvent.JOB_EXIT
                    && (((JFJobEvent)theEvent).getComparisonOp().equals("==")
                  || ((JFJobEvent)theEvent).getComparisonOp().equals("!="))
                    && ((JFJobEvent)theEvent).getComparisonValues().length > 1) {
                return true;
           }
        }
        
        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           int activityType = activity.getType();
           if (activityType == Activity.JF_FLOW && activity.getFlow().hasMultiExitCodeJobDep()) {
               return true;
           }
           if (activityType == Activity.JF_FLOWARRAY && activity.getFlowArray().getFlowDefinition().hasMultiExitCodeJobDep()) {
               return true;
           }
           Iterator iter = activity.getEvents();
           if (iter == null) {
               continue;
           }
           while (iter.hasNext()) {
               JFEvent theEvent = (JFEvent)iter.next();
               if ((theEvent.getEventGeneratorType().equals("lsf")
                    || theEvent.getEventGeneratorType().equals("local")
                    || theEvent.getEventGeneratorType().equals("otherbatch")
                    || (theEvent.getEventGeneratorType().equals("manual") && !theEvent.isProxy()))
                    && ((JFJobEvent)theEvent).getEventType() == JFJobEvent.JOB_EXIT
                    && (((JFJobEvent)theEvent).getComparisonOp().equals("==")
                        || ((JFJobEvent)theEvent).getComparisonOp().equals("!="))
                    && ((JFJobEvent)theEvent).getComparisonValues().length > 1) {
                   return true;
               }
           }
        }
        return false;
    }

    /**
     * Checks whether the flow has local jobs which have disabled suspension
     * @return boolean If flow has local jobs and have disabled suspension return true; otherwise, return false.
     */
    boolean hasLocalJobDisabledSuspension() {
        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           switch(activity.getType()) {
               case Activity.JF_JOB:
                    // Only local jobs and local job array definitions count, and DisableSuspend
                    // must be exactly "Yes".
                    if (activity.getJob() != null && "local".equals(activity.getJob().getExecutionType()))
                    {
                        String disableSuspension = activity.getJob().getAttribute("DisableSuspend");
                        if (disableSuspension != null && disableSuspension.equals("Yes"))
                            return true;
                    }
                    break;
               case Activity.JF_JOBARRAY:
                    if (activity.getJobArray() != null) {
                        JFJob job = activity.getJobArray().getJobDefinition();
                        if (job != null && "local".equals(job.getExecutionType()))
                        {
                            String disableSuspension = job.getAttribute("DisableSuspend");
                            if (disableSuspension != null && disableSuspension.equals("Yes"))
                                return true;
                        }
                    }
                    break;
               case Activity.JF_FLOW:
                    if (activity.getFlow() != null && activity.getFlow().hasLocalJobDisabledSuspension())
                        return true;
                    break;
               case Activity.JF_FLOWARRAY:
                    if (activity.getFlowArray() != null && activity.getFlowArray().getFlowDefinition() != null
                        && activity.getFlowArray().getFlowDefinition().hasLocalJobDisabledSuspension())
                        return true;
                    break;
                default:
                    break;
        }
        }
        return false;
    }

    /**
     * Checks whether the flow has local jobs which specified stdout or stderr file.
     * @return boolean true If flow has local jobs with stdout and stderr. Otherwise, return false.
     */
    boolean hasLocalJobOutputFile() {
        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           switch(activity.getType()) {
               case Activity.JF_JOB:
                    if (activity.getJob() != null && "local".equals(activity.getJob().getExecutionType()))
                    {
                        String stdout = activity.getJob().getAttribute("Stdout");
                        String stderr = activity.getJob().getAttribute("Stderr");
                        // Either a non-empty Stdout or a non-empty Stderr is enough. Job arrays
                        // are not checked here.
                        if (stdout != null && !stdout.isEmpty()) {
                            return true;
                        }
                        if (stderr != null && !stderr.isEmpty()) {
                            return true;
                        }
                    }
                    break;
               case Activity.JF_FLOW:
                    if (activity.getFlow() != null && activity.getFlow().hasLocalJobOutputFile()) {
                        return true;
                    }
                    break;
               case Activity.JF_FLOWARRAY:
                    if (activity.getFlowArray() != null && activity.getFlowArray().getFlowDefinition() != null
                        && activity.getFlowArray().getFlowDefinition().hasLocalJobOutputFile()) {
                        return true;
                    }
                    break;
                default:
                    break;
        }
        }
        return false;
    }

    /**
     * Checks whether the flow has enabled flow-level globle stdout or stderr specification.
     * @return boolean If flow has enabled flow-level globle stdout or stderr specification, return true;
     * Otherwise, return false.
     */
    boolean hasGlobalStdoutStderr() {
        String needCreateStdout = getAttribute(STD_OUT_CREATE);
        String needCreateStderr = getAttribute(STD_ERR_CREATE);

        // Either create flag set to exactly "Yes" is enough. Otherwise subflows and flow array
        // definitions are searched.
        if ("Yes".equals(needCreateStdout) || "Yes".equals(needCreateStderr)) {
            return true;
        } else { // check subflows
        for (int i = 0; i < m_activities.size(); i++) {
           Activity activity = (Activity)m_activities.get(i);
           switch(activity.getType()) {
               case Activity.JF_FLOW:
                    if (activity.getFlow() != null && activity.getFlow().hasGlobalStdoutStderr()) {
                        return true;
                    }
                    break;
               case Activity.JF_FLOWARRAY:
                    if (activity.getFlowArray() != null && activity.getFlowArray().getFlowDefinition() != null
                        && activity.getFlowArray().getFlowDefinition().hasGlobalStdoutStderr()) {
                        return true;
                    }
                    break;
                default:
                    break;
        }
        }
        }
        return false;
    }

    /**
     * Check whether it contains any flow set ExitConditionIgnoreWaitingActivities.
     *
     * @return boolean Returns true, if it (or any of its subflows) contains a flow which set ExitConditionIgnoreWaitingActivities;
     *                 Otherwise returns false.
     */
    boolean hasExitConditionIgnoreWaitingActivities() {
        if (getExitConditionIgnoreWaitingActivities()) {
            return true;
        }

        // Check for its subflows
        for(int i = 0; i < m_activities.size(); i++) {
            Activity activity = (Activity)m_activities.get(i);

            switch(activity.getType()) {
                case Activity.JF_FLOW:
                    // Check for subflow event, and subflow's event, etc.
                    if (activity.getFlow() != null && activity.getFlow().hasExitConditionIgnoreWaitingActivities()) {
                        return true;
                    }
                    break;
                case Activity.JF_FLOWARRAY:
                    if (activity.getFlowArray() != null && activity.getFlowArray().getFlowDefinition() != null
                        && activity.getFlowArray().getFlowDefinition().hasExitConditionIgnoreWaitingActivities()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Get activity with the specified job name.
     * @param activityName
     * @return activity
     */
    Activity getActivityByJobName(String activityName) {
        String jobName = JFXMLSource.getName(activityName);

        for(int i = 0; i < m_activities.size(); i++) {
            Activity theActivity = (Activity)m_activities.get(i);
            if ((theActivity.getType() == Activity.JF_JOB)
                    && (theActivity.getJob().getName().equals(jobName))) {
                return theActivity;
            }
        }
        return null;
    }

    /**
     * Get the single event of each activity of the flow.
     * @return JFEvent[] Array with one entry per activity; null where an activity has not exactly one event.
     */
    JFEvent[] getEvents() {
        // Index i matches activity i. An entry is null when that activity has zero events or
        // several, so the array can hold nulls.
        JFEvent[] flowTriggers = new JFEvent[m_activities.size()];

        for (int i = 0; i < flowTriggers.length; i++) {
            flowTriggers[i] = ((Activity)m_activities.get(i)).getEvent();
        }
        return flowTriggers;
    }

    /**
     * Clear the flow definition.
     */
    public void clear() {
        // Resetting the counter makes link job names start again at Link_Inst_0. Proxy locations,
        // flow version and triggered event instances are kept.
        m_activities = new LinkedList();
        m_eventActivities = new Vector();
        m_defProps = new Properties();
        m_triggerEvents = null;
        m_triggerCombinationOp = COMB_AND;
        m_termJob = null;
        m_termActivities = null;
        m_linkInstanceCnt = 0;
        m_handlerList.clear();
    }

    /**
     * Link event exists in a flow, we create a link job and add the
     * conditions as an event. The events from the conditions are set
     * as the events for the link job.
     * @param evt is of type JFLinkEvent
     */
    private void addLinkEvent(JFLinkEvent evt) {

        boolean existingEvent = false;
        // If the event already exists, return.
        for(int i = 0; i < m_eventActivities.size(); i++) {
            // The lookup compares by identity, so an equal but distinct link event object is
            // expanded again and gets a fresh set of link jobs and activities.
            if(m_eventActivities.get(i) == evt ) {
                existingEvent = true;
                break;
            }
        }

        if(existingEvent == false) {

            LinkedList internalLink = new LinkedList();
            JFJob theLink;
            internalLink.addLast(evt);

            // Nested link events are expanded breadth-first through this queue rather than by
            // recursion. Each pass takes one link event, queues its nested link events and creates
            // one link job for it.
            while((internalLink.size()) > 0 ) {

                JFLinkEvent currLinkEvt = (JFLinkEvent)internalLink.removeFirst();
                JFEvent linkEvents[] = currLinkEvt.getEvents();
                if(linkEvents != null) {
                    for(int i = 0; i < linkEvents.length; i++) {
                        JFEvent currEvt = linkEvents[i];
                        // A nested link event stays in the enclosing link job's own event list as
                        // well as being queued, so the enclosing link job waits on the link job
                        // created for the nested event.
                        if((currEvt.getEventGeneratorType()).equals("link")) {
                            internalLink.addLast(currEvt);
                        }
                    }
                }

                // Each queued link event gets its own link job named from the shared counter.
                // Three link events, one nested in another, yield Link_Inst_0, Link_Inst_1 and
                // Link_Inst_2 in breadth-first order after a clear().
                theLink = new JFJob(createUniqueLinkName(),"link");
                // The event keeps a reference to the link job made for it, so code holding the
                // link event can reach that job after expansion.
                currLinkEvt.m_linkJobRef = theLink;
                // The link job's activity takes the link event's member events and its combination
                // operation, so an OR link becomes an Or events block on that link job.
                Activity linkActivity = new Activity(theLink.getName(),
                                            theLink,
                                            (JFEvent[])currLinkEvt.m_events.toArray(new JFEvent[0]),
                                            currLinkEvt.m_combinationOp);
                m_activities.add(linkActivity);
                m_eventActivities.add(evt);
            }
        }
    }

    /**
     * Create a unique name for the link job. To avoid user naming
     * the job as link_job, it contains Link_Inst_"Number"
     * @return String unique job name.
     */
    private String createUniqueLinkName() {
        // Post-increment: the first name is "Link_Inst_0", and the counter then holds 1.
        return new String("Link_Inst_" + Integer.toString(m_linkInstanceCnt++));
    }

    /** Add an exception handler.
     * @param h the exception handler to add.
     */
    public void addHandler(JFHandler h) {
        m_handlerList.add(h);
    }

    /** Remove all the exception handlers from the flow. */
    public void removeHandlers() {
        m_handlerList.clear();
    }

    /** Remove the specified exception handler from the flow.
     * @param h the exception handler to remove
     */
    public void removeHandler(JFHandler h) {
        m_handlerList.remove(h);
    }
    /**
     * Get a list of handlers for this flow.
     *
     * @return The handlers array for this flow. This is never
     * null; but if this flow has no exception handlers, the handlers array
     * will have length 0.
     */
    public JFHandler[] getHandlers() {
        // A fresh array is built on each call, so changing it does not change the handler list.
        // The handler objects themselves are shared.
        JFHandler[] ret = new JFHandler[m_handlerList.size()];
        m_handlerList.toArray(ret);
        return ret;
    }

    /**
    *Generate the script flow XML definition for the attributes.
    */
    String attributesToXML(Properties props) {
        // Each pair is written as two spaces, the key, =, and the quoted value. Values are escaped
        // with convertToXMLAttrString and keys are written as they are. Order follows the
        // Properties enumeration.
        if(props == null)
            return "";

        StringBuffer xml = new StringBuffer(64);
        Enumeration keyList = props.propertyNames();
        while(keyList.hasMoreElements()) {
            String key = (String)keyList.nextElement();
            String value = props.getProperty(key);
            xml.append("  " + key + "=\"" + JFXMLSource.convertToXMLAttrString(value) + "\"");
        }

        return xml.toString();
    }

    /**
     * Container class for a single Activity in a JFFlow.
     *
     */
    class Activity implements Cloneable {
        /**
         * Each constructor requires a non-null name and reference. Either one missing throws
         * NullPointerException with the INTERNAL_ERROR text.
         */
        public Activity(String name, JFJob job, JFEvent[] events, int combOp) {
            if(name == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }
            if(job == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }

            m_name = name;
            m_jobRef = job;
            m_type = Activity.JF_JOB;
            m_combinationOp = combOp;
            initializeEvents(events);
        }

        public Activity(String name, JFJobArray jobArray, JFEvent[] events, int combOp) {
            if(name == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }
            if(jobArray == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }

            m_name = name;
            m_jobArrayRef = jobArray;
            m_type = Activity.JF_JOBARRAY;
            m_combinationOp = combOp;
            initializeEvents(events);
        }

        public Activity(String name, JFFlow flow, JFEvent[] events, int combOp) {
            if(name == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }
            if(flow == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }

            m_name = name;
            m_flowRef = flow;
            m_type = Activity.JF_FLOW;
            m_combinationOp = combOp;
            initializeEvents(events);
        }

        public Activity(String name, JFFlowArray flowArray, JFEvent[] events, int combOp) {
            if(name == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }
            if(flowArray == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }

            m_name = name;
            m_flowArrayRef = flowArray;
            m_type = Activity.JF_FLOWARRAY;
            m_combinationOp = combOp;
            initializeEvents(events);
        }

        public Activity(String name, JFDynamicFlow dFlow, JFEvent[] events, int combOp) {
            if(name == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }
            if (dFlow == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }

            m_name = name;
            m_dynamicFlowRef = dFlow;
            m_type = Activity.JF_DYNAMICFLOW;
            m_combinationOp = combOp;
            initializeEvents(events);
        }

        public Activity(String name, JFDynamicFlowArray dFlowArray, JFEvent[] events, int combOp) {
            if(name == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }
            if (dFlowArray == null) {
                throw new NullPointerException(JFResource.getString("INTERNAL_ERROR"));
            }

            m_name = name;
            m_dynamicFlowArrayRef = dFlowArray;
            m_type = Activity.JF_DYNAMICFLOWARRAY;
            m_combinationOp = combOp;
            initializeEvents(events);
        }

        //Create event list.
        private void initializeEvents(JFEvent[] events) {
            // Only a null array leaves m_events null. Null entries are skipped, so the array
            // {null} passed by the add methods yields an empty list.
            if(events != null) {
                m_events = new LinkedList();

                for(int i = 0; i < events.length; i++) {
                    if(events[i] != null) {
                        m_events.add(events[i]);
                    }
                }
            }
        }

        /**
         * The list is kept by reference, not copied.
         */
        public void setEvents(List eventList) {
            m_events = eventList;
        }

        public int getType() {
            return m_type;
        }

        public JFJob getJob() {
            return m_jobRef;
        }

        public JFFlow getFlow() {
            return m_flowRef;
        }

        public JFDynamicFlow getDynamicFlow() {
            return m_dynamicFlowRef;
        }

        public JFJobArray getJobArray() {
            return m_jobArrayRef;
        }

        public JFFlowArray getFlowArray() {
            return m_flowArrayRef;
        }

        public JFDynamicFlowArray getDynamicFlowArray() {
            return m_dynamicFlowArrayRef;
        }

        /**
         * The name is read from the referenced object on every call, so renaming a job or flow
         * also renames its activity. The m_name given to the constructor is not consulted here.
         */
        public String getName() {
            String name = null;

            switch(m_type) {
                case Activity.JF_JOB:
                    name = m_jobRef.getName();
                    break;
                case Activity.JF_FLOW:
                    name = m_flowRef.getName();
                    break;
                case Activity.JF_JOBARRAY:
                    name = m_jobArrayRef.getName();
                    break;
                case Activity.JF_FLOWARRAY:
                    name = m_flowArrayRef.getName();
                    break;
                case Activity.JF_DYNAMICFLOW:
                    name = m_dynamicFlowRef.getName();
                    break;
                case Activity.JF_DYNAMICFLOWARRAY:
                    name = m_dynamicFlowArrayRef.getName();
                    break;
            }
            return name;
        }

        public Iterator getEvents() {
            if(m_events == null) {
                return null;
            }
            return m_events.iterator();
        }

        /**
        *Return the event of this activity if it has exactly one.
        */
        public JFEvent getEvent() {

            if(m_events == null || m_events.size() == 0) {
                return null;
            }
            if(m_events.size() == 1) {
                return (JFEvent)m_events.get(0);
            } else {
                return null;
            }
        }

        String toXML(String parent) {
            StringBuffer xml = new StringBuffer(200);

            // ImplementRefer carries the full path: parent "Main" with job "J1" gives "Main:J1".
            // The Name attribute below is always written empty.
            String name = parent + ":";
            switch(m_type) {
                case Activity.JF_JOB:
                    name += m_jobRef.getName();
                    break;
                case Activity.JF_FLOW:
                    name += m_flowRef.getName();
                    break;
                case Activity.JF_JOBARRAY:
                    name += m_jobArrayRef.getName();
                    break;
                case Activity.JF_FLOWARRAY:
                    name += m_flowArrayRef.getName();
                    break;
                case Activity.JF_DYNAMICFLOW:
                    name += m_dynamicFlowRef.getName();
                    break;
                case Activity.JF_DYNAMICFLOWARRAY:
                    name += m_dynamicFlowArrayRef.getName();
                    break;
            }
            xml.append("\n  <ActivityDef  " + "Name" + "=" + "\"\"");

            // Flows and flow arrays are written as SubFlow, dynamic flows and dynamic flow arrays
            // as DynamicSubFlow, and jobs and job arrays as Job.
            if(m_type != Activity.JF_FLOW && m_type != Activity.JF_FLOWARRAY) {
                if(m_type != Activity.JF_DYNAMICFLOW && m_type != Activity.JF_DYNAMICFLOWARRAY) {
                    xml.append("  ImplementType=\"Job\"");
                }
                else {
                    xml.append("  ImplementType=\"DynamicSubFlow\"");
                }
            } else {
                xml.append("  ImplementType=\"SubFlow\"");
            }

            xml.append("  ImplementRefer=\"" + name + "\"");

            if (m_type == Activity.JF_JOBARRAY) {
                xml.append("  IndexList=\"" + JFXMLSource.convertToXMLAttrString(
                    m_jobArrayRef.getArrayIndex()) + "\"");
            }
            if (m_type == Activity.JF_FLOWARRAY) {
                xml.append("  FirstElement=\"" + JFXMLSource.convertToXMLAttrString(
                    m_flowArrayRef.getFirstElement()) + "\"");
                xml.append("  LastElement=\"" + JFXMLSource.convertToXMLAttrString(
                    m_flowArrayRef.getLastElement()) + "\"");
                String exclusive = m_flowArrayRef.getFlowDefinition().getAttribute("Exclusive");
                // A flow array with no Exclusive attribute is written with Exclusive="No".
                if (exclusive == null) {
                    exclusive = "No";
                }
                xml.append("  " + "Exclusive" + "=\"" + JFXMLSource.convertToXMLAttrString(exclusive) + "\"" );
            }

            if(m_type == Activity.JF_DYNAMICFLOWARRAY) {
                xml.append("  " + "FirstElement" + "=\""
                           + JFXMLSource.convertToXMLAttrString(m_dynamicFlowArrayRef.getFirstElement()) + "\"");
                xml.append("  " + "LastElement" + "=\""
                           + JFXMLSource.convertToXMLAttrString(m_dynamicFlowArrayRef.getLastElement()) + "\"");
            }

            Properties props = null;
            JFHandler[] handlers = null;
            switch(m_type) {
                case Activity.JF_JOB:
                    props = m_jobRef.getAttributes();
                    handlers = m_jobRef.getHandlers();
                    break;
                case Activity.JF_JOBARRAY:
                    // A job array's attributes and handlers come from its inner job definition.
                    props = m_jobArrayRef.m_job.getAttributes();
                    handlers = m_jobArrayRef.m_job.getHandlers();
                    break;
                case Activity.JF_FLOW:
                    props = m_flowRef.getAttributes();
                    handlers = m_flowRef.getHandlers();
                    break;
                case Activity.JF_FLOWARRAY:
                    props = m_flowArrayRef.getFlowDefinition().getAttributes();
                    handlers = m_flowArrayRef.getFlowDefinition().getHandlers();
                    break;
                // Dynamic types leave handlers null, so no Exceptions element is written for them.
                // The other types write one whenever getHandlers returns an array, even an empty
                // one.
                case Activity.JF_DYNAMICFLOW:
                    props = m_dynamicFlowRef.getAttributes();
                    break;
                case Activity.JF_DYNAMICFLOWARRAY:
                    props = m_dynamicFlowArrayRef.getFlowDefinition().getAttributes();
                    break;
                default:
                    props = new Properties();
                    break;
            }

            // A position is written only when both coordinates are set.
            if (props.getProperty("PositionX") != null
                && props.getProperty("PositionY") != null) {
                xml.append(new StringBuilder().append("  ").append("PositionX")
                    .append("=\"").append(props.getProperty("PositionX")).append("\"")
                    .append("  ").append("PositionY")
                    .append("=\"").append(props.getProperty("PositionY")).append("\"")
                    .toString());
            }

            xml.append(" Description=\"" + JFXMLSource.convertToXMLAttrString(props.getProperty("Description", "")) + "\"" );

            // These flow-level attributes are written only for flows and flow arrays. The empty
            // FlowEnvVars and FlowWorkingDir values are skipped, but the others are written even
            // when empty.
            if (m_type == Activity.JF_FLOW || m_type == Activity.JF_FLOWARRAY) {
                if(props.getProperty(JFFlow.UPDATE_TYPE) != null)
                    xml.append(" UpdateType=\"" + JFXMLSource.convertToXMLAttrString(props.getProperty(JFFlow.UPDATE_TYPE)) + "\"");
                if(props.getProperty("EndBehaviour") != null)
                    xml.append(" EndBehaviour=\"" + JFXMLSource.convertToXMLAttrString(props.getProperty("EndBehaviour")) + "\"");
                if(props.getProperty(EXIT_CONDITION_IGNORE_WAITING_ACTIVITIES) != null)
                    xml.append(" " + EXIT_CONDITION_IGNORE_WAITING_ACTIVITIES + "=\"" +
                               JFXMLSource.convertToXMLAttrString(props.getProperty(EXIT_CONDITION_IGNORE_WAITING_ACTIVITIES)) +
                               "\"");
                if (props.getProperty(FLOW_ENV_VARS) != null
                && props.getProperty(FLOW_ENV_VARS).equals("") == false) {
                xml.append(new StringBuilder().append(" ").append(FLOW_ENV_VARS)
                    .append("=\"").append(JFXMLSource.convertToXMLAttrString(props.getProperty(FLOW_ENV_VARS)))
                    .append("\"").toString());
                }
                if (props.getProperty(FLOW_WORKING_DIR) != null
                && props.getProperty(FLOW_WORKING_DIR).equals("") == false) {
                xml.append(new StringBuilder().append(" ").append(FLOW_WORKING_DIR)
                    .append("=\"").append(JFXMLSource.convertToXMLAttrString(props.getProperty(FLOW_WORKING_DIR)))
                    .append("\"").toString());
                }
                if (props.getProperty(EXIT_CODE_RULE) != null) {
                    xml.append(new StringBuilder().append(" ").append(EXIT_CODE_RULE)
                    .append("=\"").append(JFXMLSource.convertToXMLAttrString(props.getProperty(EXIT_CODE_RULE)))
                    .append("\"").toString());
                }
                if (props.getProperty(STD_OUT) != null) {
                    xml.append(new StringBuilder().append(" ").append(STD_OUT)
                    .append("=\"").append(JFXMLSource.convertToXMLAttrString(props.getProperty(STD_OUT)))
                    .append("\"").toString());
                }
                if (props.getProperty(STD_ERR) != null) {
                    xml.append(new StringBuilder().append(" ").append(STD_ERR)
                    .append("=\"").append(JFXMLSource.convertToXMLAttrString(props.getProperty(STD_ERR)))
                    .append("\"").toString());
                }
                if (props.getProperty(STD_OUT_CREATE) != null) {
                    xml.append(new StringBuilder().append(" ").append(STD_OUT_CREATE)
                    .append("=\"").append(JFXMLSource.convertToXMLAttrString(props.getProperty(STD_OUT_CREATE)))
                    .append("\"").toString());
                }
                if (props.getProperty(STD_ERR_CREATE) != null) {
                    xml.append(new StringBuilder().append(" ").append(STD_ERR_CREATE)
                    .append("=\"").append(JFXMLSource.convertToXMLAttrString(props.getProperty(STD_ERR_CREATE)))
                    .append("\"").toString());
                }
                if (props.getProperty(STD_OUT_OVERRIDE) != null) {
                    xml.append(new StringBuilder().append(" ").append(STD_OUT_OVERRIDE)
                    .append("=\"").append(JFXMLSource.convertToXMLAttrString(props.getProperty(STD_OUT_OVERRIDE)))
                    .append("\"").toString());
                }
                if (props.getProperty(STD_ERR_OVERRIDE) != null) {
                    xml.append(new StringBuilder().append(" ").append(STD_ERR_OVERRIDE)
                    .append("=\"").append(JFXMLSource.convertToXMLAttrString(props.getProperty(STD_ERR_OVERRIDE)))
                    .append("\"").toString());
                }
                if (props.getProperty(STD_OUT_DIR) != null) {
                    xml.append(new StringBuilder().append(" ").append(STD_OUT_DIR)
                    .append("=\"").append(JFXMLSource.convertToXMLAttrString(props.getProperty(STD_OUT_DIR)))
                    .append("\"").toString());
                }
                if (props.getProperty(STD_ERR_DIR) != null) {
                    xml.append(" " + STD_ERR_DIR + "=\"" +
                               JFXMLSource.convertToXMLAttrString(props.getProperty(STD_ERR_DIR)) + "\"");
                }
                if (props.getProperty(STD_OUT_AUTO_JOB_ARRAY_INDEX) != null) {
                    xml.append(" " + STD_OUT_AUTO_JOB_ARRAY_INDEX + "=\"" +
                               JFXMLSource.convertToXMLAttrString(props.getProperty(STD_OUT_AUTO_JOB_ARRAY_INDEX)) + "\"");
                }
                if (props.getProperty(STD_ERR_AUTO_JOB_ARRAY_INDEX) != null) {
                    xml.append(" " + STD_ERR_AUTO_JOB_ARRAY_INDEX + "=\"" +
                               JFXMLSource.convertToXMLAttrString(props.getProperty(STD_ERR_AUTO_JOB_ARRAY_INDEX)) + "\"");
                }
            }
                
            // OnHold is written only for plain jobs, and its value is not escaped.
            if(m_type == Activity.JF_JOB && props.getProperty("OnHold") != null) {
                xml.append(" OnHold=" + "\"" + props.getProperty("OnHold") + "\"");
            }

            xml.append(" >");
            // An activity added without an event has an empty list here, so it writes no Events
            // element.
            if(m_events != null && m_events.size() > 0) {
                xml.append("<Events CombinationType=\"");
                if(m_combinationOp == JFFlow.COMB_AND) {
                    xml.append("And");
                } else {
                    xml.append("Or");
                }
                xml.append("\">");

                Iterator iter = m_events.iterator();
                while(iter.hasNext()) {
                    JFEvent theEvent = (JFEvent)iter.next();
                    String eventType = theEvent.getEventGeneratorType();

                    // Each event's parent name is set before generateDefinition is called, so the
                    // definition is produced with the enclosing flow's full name as parent.
                    if (eventType.equals("lsf")
                        || eventType.equals("local")
                        || eventType.equals("manual")
                        || eventType.equals("otherbatch")) {
                        JFJobEvent currEvt = (JFJobEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if (eventType.equals("variable")) {
                        JFVariableEvent variableEvent = (JFVariableEvent)theEvent;
                        variableEvent.setParentName(parent);
                    } else if(eventType.equals("flow")) {
                        JFFlowEvent currEvt = (JFFlowEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if(eventType.equals("dynamicflow")) {
                        JFDynamicFlowEvent currEvt = (JFDynamicFlowEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if(eventType.equals("dynamicflowarray")) {
                        JFDynamicFlowArrayEvent currEvt = (JFDynamicFlowArrayEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if (eventType.equals("jobarray")) {
                        JFJobArrayEvent currEvt = (JFJobArrayEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if (eventType.equals("link")) {
                        JFLinkEvent currEvt = (JFLinkEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if (eventType.equals("job_except")) {
                        JFJobExceptionEvent currEvt = (JFJobExceptionEvent)theEvent;
                        currEvt.setParentName(parent);
                    }else if(eventType.equals("jobarray_except")) {
                           JFJobArrayExceptionEvent currEvt = (JFJobArrayExceptionEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if(eventType.equals("flow_except")) {
                           JFFlowExceptionEvent currEvt = (JFFlowExceptionEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if(eventType.equals("dynamicflow_except")) {
                           JFDynamicFlowExceptionEvent currEvt = (JFDynamicFlowExceptionEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if(eventType.equals("flowarray")) {
                           JFFlowArrayEvent currEvt = (JFFlowArrayEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if (eventType.equals("flowarray_except")) {
                        JFFlowArrayExceptionEvent currEvt = (JFFlowArrayExceptionEvent)theEvent;
                        currEvt.setParentName(parent);
                    } else if (eventType.equals("dynamicflowarray_except")) {
                        JFDynamicFlowArrayExceptionEvent currEvt = (JFDynamicFlowArrayExceptionEvent)theEvent;
                        currEvt.setParentName(parent);
                    }

                    xml.append("<Event GeneratorType=\"" + theEvent.getEventGeneratorType() + "\""
                            + attributesToXML(theEvent.getAttributes())
                            + " >");
                    xml.append(JFXMLSource.convertToXMLAttrString(theEvent.generateDefinition()) + "</Event>");
                }
                xml.append("</Events>");
            }

            //for each exception handler...
            if(handlers != null) {
                xml.append("<Exceptions>");
                JFHandler handlerObject;
                String action = new String();
                for (int i = 0; i < handlers.length; i++) {
                    handlerObject = handlers[i];
                    JFJob alarmJob = handlerObject.getAlarmJob();

                    switch (handlerObject.getAction()) {
                        case JFHandler.KILL:
                            action = "kill";
                            break;
                        case JFHandler.RERUN:
                            action = "rerun";
                            break;
                        case JFHandler.ALARM:
                            action = "alarm";
                            break;
                    }
                    xml.append("<Exception Type=\"" + action +
                               "\" Delay=\"" + handlerObject.getDelay() +
                               "\" NumberRerun=\"" +
                               handlerObject.getNumberRerun() + "\">");

                    JFEvent theEvent = handlerObject.getEvent();
                    String eventType = theEvent.getEventGeneratorType();
                    // For a flow or flow array activity, handler events about jobs, job arrays or
                    // another flow take this activity's full name. All other handler events take
                    // the enclosing parent.
                    if(isWorkItemEvent(theEvent) == true) {
                        if(theEvent instanceof JFJobEvent) {
                            JFJobEvent currEvt = (JFJobEvent)theEvent;
                            currEvt.setParentName(name);
                        } else if(theEvent instanceof JFFlowEvent) {
                            JFFlowEvent currEvt = (JFFlowEvent)theEvent;
                            currEvt.setParentName(name);
                        } else if(theEvent instanceof JFDynamicFlowEvent) {
                            JFDynamicFlowEvent currEvt = (JFDynamicFlowEvent)theEvent;
                            currEvt.setParentName(name);
                        } else if(theEvent instanceof JFJobArrayEvent) {
                            JFJobArrayEvent currEvt = (JFJobArrayEvent)theEvent;
                            currEvt.setParentName(name);
                        } else if (theEvent instanceof JFFlowArrayEvent) {
                            JFFlowArrayEvent currEvt = (JFFlowArrayEvent)theEvent;
                            currEvt.setParentName(name);
                        } else if (theEvent instanceof JFDynamicFlowArrayEvent) {
                            JFDynamicFlowArrayEvent currEvt = (JFDynamicFlowArrayEvent)theEvent;
                            currEvt.setParentName(name);
                        }
                    } else {
                        if(eventType.equals("lsf")
                           || eventType.equals("local")
                           || eventType.equals("manual")
                           || eventType.equals("otherbatch")) {
                               JFJobEvent currEvt = (JFJobEvent)theEvent;
                            currEvt.setParentName(parent);
                           } else if(eventType.equals("flow")) {
                            JFFlowEvent currEvt = (JFFlowEvent)theEvent;
                            currEvt.setParentName(parent);
                           } else if(eventType.equals("jobarray")) {
                            JFJobArrayEvent currEvt = (JFJobArrayEvent)theEvent;
                            currEvt.setParentName(parent);
                           } else if(eventType.equals("job_except")) {
                            JFJobExceptionEvent currEvt = (JFJobExceptionEvent)theEvent;
                            currEvt.setParentName(parent);
                           } else if(eventType.equals("jobarray_except")) {
                            JFJobArrayExceptionEvent currEvt = (JFJobArrayExceptionEvent)theEvent;
                            currEvt.setParentName(parent);
                           } else if(eventType.equals("flow_except")) {
                            JFFlowExceptionEvent currEvt = (JFFlowExceptionEvent)theEvent;
                            currEvt.setParentName(parent);
                        } else if(eventType.equals("flowarray_except")) {
                            JFFlowArrayExceptionEvent currEvt = (JFFlowArrayExceptionEvent)theEvent;
                            currEvt.setParentName(parent);
                        } else if(eventType.equals("dynamicflow_except")) {
                            JFDynamicFlowExceptionEvent currEvt = (JFDynamicFlowExceptionEvent)theEvent;
                            currEvt.setParentName(parent);
                        } else if(eventType.equals("dynamicflowarray_except")) {
                            JFDynamicFlowArrayExceptionEvent currEvt = (JFDynamicFlowArrayExceptionEvent)theEvent;
                            currEvt.setParentName(parent);
                           }
                       }
                    xml.append("<Event GeneratorType=\"" + handlerObject.getEvent().getEventGeneratorType() + "\">");
                    xml.append(JFXMLSource.convertToXMLAttrString(theEvent.generateDefinition()) + "</Event>");

                    if(handlerObject.getAction() == JFHandler.ALARM) {
                        // The alarm job is written under the enclosing parent, not under this
                        // activity's full name.
                        xml.append(alarmJob.toXML(parent));
                    }
                    xml.append("</Exception>");
                } //for each exception handler...
                xml.append("</Exceptions>");
            }
            xml.append("</ActivityDef>");
            return xml.toString();
        }

        private boolean isWorkItemEvent(JFEvent event) {
            if((m_type == Activity.JF_FLOW) || (m_type == Activity.JF_FLOWARRAY)) {
                if((event instanceof JFJobEvent) || (event instanceof JFJobArrayEvent)) {
                    return true;
                } else if(event instanceof JFFlowEvent) {
                    // A flow array has no m_flowRef, so for it flow events never count as work
                    // items here.
                    if(((JFFlowEvent)event).getEventFlow() == null
                       || m_flowRef == null) {
                           return false;
                    } else {
                        return (m_flowRef != ((JFFlowEvent)event).getEventFlow());
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Generates the XML definition of the object referenced by this activity.
         */
        public String getDefinitionXML(String parent) throws JFException {
            return getDefinitionXML(parent, null);
        }

        public String getDefinitionXML(String parent, String userName) throws JFException {
            String DefXML = null;

            switch(m_type) {
                case Activity.JF_JOB: {
                    // Jobs get no user name here. Link jobs already received theirs in
                    // JFFlow.toXML.
                    DefXML = m_jobRef.toXML(parent);
                    break;
                }
                case Activity.JF_FLOW:
                    // Subflows and flow arrays pass the user name down. Dynamic flows and dynamic
                    // flow arrays do not.
                    DefXML = m_flowRef.toXML(parent, userName);
                    break;
                case Activity.JF_JOBARRAY:
                    // The job array's inner job is renamed to the array's name before it is
                    // serialized. The rename stays on that inner job after this call.
                    m_jobArrayRef.m_job.setName(m_jobArrayRef.getName());
                    DefXML = m_jobArrayRef.m_job.toXML(parent);
                    break;
                case Activity.JF_FLOWARRAY:
                    // The flow array's definition takes the array's name, so the JobFlowDef name
                    // written by its toXML matches the ImplementRefer that Activity.toXML writes
                    // for the array. The rename persists.
                    m_flowArrayRef.getFlowDefinition().setName(m_flowArrayRef.getName());
                    DefXML = m_flowArrayRef.getFlowDefinition().toXML(parent, userName);
                    break;
                case Activity.JF_DYNAMICFLOW:
                    DefXML = m_dynamicFlowRef.toXML(parent);
                    break;
                case Activity.JF_DYNAMICFLOWARRAY:
                    m_dynamicFlowArrayRef.getFlowDefinition().setName(m_dynamicFlowArrayRef.getName());
                    // Same renaming as for a static flow array. No user name is passed down here.
                    DefXML = m_dynamicFlowArrayRef.getFlowDefinition().toXML(parent);
                    break;
            }
            return DefXML;
        }

        /*
         * @see java.lang.Object#clone()
         */
        @Override
        public Object clone() {
            Activity theClone = null;
            try {
                theClone = (Activity)super.clone();
            }
            catch (CloneNotSupportedException e) {
                return null;
            }

            theClone.m_type = m_type;
            theClone.m_name = m_name;

            // Events are rebuilt from their generated definitions through the event factory, so
            // the clone shares no event objects. A factory failure returns null for the whole
            // clone.
            if (m_events != null) {
                try {
                    JFEventFactory eventfactory = JFEventFactory.getEventFactory();

                    theClone.m_events = new LinkedList();
                    for(Iterator it = m_events.iterator(); it.hasNext(); ) {
                        JFEvent event = (JFEvent)it.next();
                        theClone.m_events.add(eventfactory.createEvent(event.getEventGeneratorType(), event.generateDefinition()));
                    }
                }
                catch (JFException e) {
                    return null;
                }
            }

            // Only the reference that matches m_type is deep-copied. The other references were
            // null and stay null after super.clone.
            switch(m_type) {
                case Activity.JF_JOB: {
                    theClone.m_jobRef = (JFJob) m_jobRef.clone();
                    break;
                    }
                case Activity.JF_FLOW: {
                    theClone.m_flowRef = (JFFlow) m_flowRef.clone();
                    break;
                    }
                case Activity.JF_JOBARRAY: {
                    theClone.m_jobArrayRef = (JFJobArray) m_jobArrayRef.clone();
                    break;
                }
                case Activity.JF_FLOWARRAY: {
                    theClone.m_flowArrayRef = (JFFlowArray) m_flowArrayRef.clone();
                    break;
                    }
                case Activity.JF_DYNAMICFLOW: {
                    theClone.m_dynamicFlowRef = (JFDynamicFlow) m_dynamicFlowRef.clone();
                    break;
                }
                case Activity.JF_DYNAMICFLOWARRAY: {
                    theClone.m_dynamicFlowArrayRef = (JFDynamicFlowArray) m_dynamicFlowArrayRef.clone();
                    break;
                }
                default: {
                    break;
                }
            }
            return theClone;
        }

        /**
         *Generate the script flow XML definition for the attributes.
         * @param props Properties
         * @return xml String
         */
        String attributesToXML(Properties props) {
            if(props == null)
                return "";

            StringBuffer xml = new StringBuffer(64);
            Enumeration keyList = props.propertyNames();
            while(keyList.hasMoreElements()) {
                String key = (String)keyList.nextElement();
                String value = props.getProperty(key);
                xml.append("  " + key + "=\"" + JFXMLSource.convertToXMLAttrString(value) + "\"");
            }
            return xml.toString();
        }

        /**
         * Get the combination operation to generate the event.
         *
         * @return The combination operation type.
         */
        int getCombinationOp() {
            return m_combinationOp;
        }

        /**
         * Get an array of events which trigger this activity.
         *
         * @return An array of events which trigger the activity.
         */
        JFEvent[] getEventArray() {
            // Null is returned when no list was set, and an empty array for an empty list.
            if(m_events == null)
                return null;

            JFEvent[] eventList = new JFEvent[m_events.size()];

            for(int i = 0; i < m_events.size(); i++) {
                eventList[i] = (JFEvent)m_events.get(i);
            }
            return eventList;
        }

        /**
         * Get the list of events which trigger this activity.
         *
         * @return The event list, or null if none was set.
         */
        List getEventList() {
            // The live list is returned, so changes to it show in the activity.
            return m_events;
        }

        // Start the declaration of fields for Activity

        // The activity types
            public static final int JF_JOB = 1;
            /**
             * Activity types start at 1. A zero m_type means no type was set and matches no case.
             */
            public static final int JF_FLOW = 2;
        public static final int JF_JOBARRAY = 3;
            public static final int JF_FLOWARRAY = 4;
            public static final int JF_DYNAMICFLOW = 5;
        public static final int JF_DYNAMICFLOWARRAY = 6;
            protected int m_type = 0;

        // The name of the activity.
            protected String m_name = null;

        // The combination operation for the event; valid values
        // are COMB_AND or COMB_OR.
            protected int m_combinationOp = 0;

        // The set of events.
            protected List m_events = null;

            // The activity reference.
        protected JFFlow m_flowRef = null;
            protected JFFlowArray m_flowArrayRef = null;
            protected JFJob m_jobRef = null;
            protected JFJobArray m_jobArrayRef = null;
            protected JFDynamicFlow m_dynamicFlowRef = null;
            protected JFDynamicFlowArray m_dynamicFlowArrayRef = null;

    } // End Class Activity

}
