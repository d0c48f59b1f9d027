/*
 * Holds the runtime record of one job inside a flow instance: its id, name, owner, state code,
 * status, times, resource usage, rerun and hold flags, and a list of event instances. It is filled
 * either by fromXML, which walks the child elements of a node, or by repeated
 * setJFJobInstanceAttributes calls followed by setJobDefintion. Both routes resolve the job
 * definition from the given flow, directly or through a job array, then mark "local" jobs as not
 * pending and take a missing owner from the definition's UserName attribute. Only fromXML then
 * calls initializeEventInstances, which adds an event instance for each event the flow defines on
 * the job that the parsed list lacks. Input order matters: the state must arrive before
 * isStartingPoint, and isStartingPoint before isInAllElements, because each later flag is accepted
 * only when the earlier value allows it.
 */
package com.platform.LSFJobFlow.api;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Node;

/**
 *
 * JFJobInstance is created for each job in jobflow instance.
 *
 */
public class JFJobInstance {
    /* JFJobInstance.state value */
    public static final int JOB_UNKNOWN        = 0x00; /* Unknown job */
    /**
     * State codes run from 0 to 9. isFinished counts only DONE, KILLED and EXIT (7, 8, 9) as
     * finished, while the rerun starting-point flag is accepted only for DONE and EXIT.
     */
    public static final int JOB_INITIALIZING   = 0x01; /* Initializing job */
    public static final int JOB_INITIALIZING_SUSP = 0x02; /* Initializing suspended job */
    public static final int JOB_WAITING        = 0x03; /* Waiting job */
    public static final int JOB_WAITING_SUSP   = 0x04; /* Waiting suspended job */
    public static final int JOB_RUNNING        = 0x05; /* Running job */
    public static final int JOB_RUNNING_SUSP   = 0x06; /* Running suspended job */
    public static final int JOB_DONE           = 0x07; /* Done job */
    public static final int JOB_KILLED         = 0x08; /* Killed job */
    public static final int JOB_EXIT           = 0x09; /* Exit job */

    /**
     * Resolved from the flow by name in fromXML or setJobDefintion and null until then;
     * isCompletionRequired and initializeEventInstances read it, so one of those must run first.
     */
    private JFJob jobDefinition = null;

    /**
     * Raw list of JFEventInstance objects, with link events held as JFLinkEventInstance. The
     * constructor creates it empty, and eventsFromXML_, initializeEventInstances and
     * addJFEventInstance append to it.
     */
    LinkedList events = null;

    private long id;
    private String name;
    private  String owner = null;
    private String detail;
    private int state;
    private int statusCode;
    private JFTime startTime = null;
    private JFTime finishTime = null;
    private double CPUUsage;
    private double userCPUUsage;
    private int submissionPid;
    private double memoryUsage;
    private double swapUsage;
    private String completionDescription = null;
    /**
     * Starts true and is set from an isPending element or attribute, but resolving a definition
     * whose execution type is "local" forces it to false.
     */
    private boolean m_isPending = true;
    /**
     * isStartingPointInAllFlowArrayElements below may only become true while this flag is true;
     * its setter and both parsers check this flag first.
     */
    private boolean isStartingPointToRerunFlow = false;
    private boolean isStartingPointInAllFlowArrayElements = false;
    /**
     * Taken from an isOnHold element when one is present; otherwise fromXML sets it when the job
     * definition's OnHold attribute is "Yes".
     */
    private boolean m_isOnHold = false;

    JFJobInstance() {
        events = new LinkedList<>();
    }

    /**
     *  Returns whether this JFJobInstance instance is finished.
     */
    public boolean isFinished() {
        // Suspended states (2, 4, 6) and every earlier phase return false; only the three terminal
        // codes return true.
        if ( ( state==JOB_DONE) || (state==JOB_EXIT)|| (state==JOB_KILLED))
            return true;
        return false;
    }

    /**
     *  Returns the job definition of this JFJobInstance instance.
     */
    public JFJob getJobDefinition() {
        return jobDefinition;
    }

    /**
     *  Returns the instance id of this JFJobInstance instance.
     */
    public long getInstanceId()
    {
        return id;
    }

    /**
     *  Returns the name of the job owner.
     */
    public String getOwner() {
        return owner;
    }

    /**
     *  Sets the instance id of this JFJobInstance instance.
     */
    public void setInstanceId(long id)
    {
        this.id = id;
    }

    /**
     *  Returns the name of the job instance.
     */
    public String getName() {

        return name;
    }

    /**
     *  Sets the state of this JFJobInstance instance.
     */

    public void setState(int state) {
        this.state = state;
    }
    /**
     *  Returns the state of this JFJobInstance instance.
     */

    public int getState() {
        return state;
    }
    /**
     *  Returns the status code of this JFJobInstance instance.
     */

    public int getStatus() {
        return statusCode;
    }
    /**
     *  Sets the status code of this JFJobInstance instance.
     */

    public void setStatus(int statusCode) {
        this.statusCode = statusCode;
    }
    /**
     *  Returns the detail of this JFJobInstance instance.
     */

    public String getDetail() {
        // Never returns null: a detail that was never set comes back as an empty string.
        if(detail!=null)
            return detail;
        else
            return "";
    }

    /**
     *  Returns the start time of this JFJobInstance instance.
     */
    public Date getStartTime() {
        // Null when no start time was parsed, including when an older-format date failed to parse
        // in fromXML.
        if (startTime != null) {
            return startTime.getTime();
        }
        return null;
    }
    /**
     *  Sets the start time of this JFJobInstance instance.
     */
    void setStartTime (JFTime time) {
        startTime = time;
    }
    /**
     *  Returns the finish time of this JFJobInstance instance.
     */
    public Date getFinishTime() {
        if (finishTime != null) {
            return finishTime.getTime();
        }
        return null;
    }

    /**
     * Like the other time getters, returns null instead of text when the time is unset; this one
     * formats the time with JFTime's server-side string.
     */
    public String getStartTimeOnServer()
    {
        if (startTime != null) {
            return startTime.getTimeStringOnServer();
        }
        return null;
    }

    public String getFinishTimeOnServer()
    {
        if (finishTime != null) {
            return finishTime.getTimeStringOnServer();
        }
        return null;
    }

    public String getStartTimeString() {
	if (startTime != null) {
	    return startTime.getTimeString();
	}
	return null;
    }

    public String getFinishTimeString() {
	if (finishTime != null) {
	    return finishTime.getTimeString();
	}
	return null;
    }
    /**
     *  Sets the end time  of this JFJobInstance instance.
     */

    void setFinishTime (JFTime time) {
        finishTime = time;
    }

    /**
     *  Returns the CPU usage  of this JFJobInstance instance.
     */
    public double getCPUUsage() {
        return CPUUsage;
    }

    /**
     *  Sets the CPU usage  of this JFJobInstance instance.
     */
    public void setCPUUsage(double d) {
        CPUUsage=d;
    }

    /**
     *  Returns the user CPU usage  of this JFJobInstance instance.
     */
    public double getUserCPUUsage() {
        return userCPUUsage;
    }

    /**
     *  Sets the user CPU usage  of this JFJobInstance instance.
     */

    public void setUserCPUUsage(double userCPUUsage) {
        this.userCPUUsage = userCPUUsage;
    }

    /**
     *  Returns the submission Pid  of this JFJobInstance instance.
     */

    public int getSubmissionPid() {
        return submissionPid;
    }
    /**
     *  Sets the submission Pid  of this JFJobInstance instance.
     */
    public void setSubmissionPid(int submissionPid) {
        this.submissionPid = submissionPid;
    }

    /**
     *  Returns the description for this job's completion.
     */
    public String getCompletionDescription() {

        return completionDescription;
    }

    /**
     *  Returns an array of the event instances on this JFJobInstance instance.
     */
    public JFEventInstance[] getEventInstances() {

        // Copies the list into a new array of exactly its size, in list order, so replacing array
        // slots does not change the list.
        if (events==null)
            return new JFEventInstance[0] ;
        JFEventInstance[] eventArr = new JFEventInstance[events.size()];
        events.toArray(eventArr);

        return eventArr;
    }

    /**
     * True only for a "manual" job in plain RUNNING (5); RUNNING_SUSP (6) does not count. The job
     * definition must already be resolved.
     */
    public boolean isCompletionRequired() {
        return (getJobDefinition().getExecutionType().equals("manual") &&
          (getState() == JOB_RUNNING));
    }

    void setStartingPointToRerunFlow(boolean val) {
        isStartingPointToRerunFlow = val;
    }

    public boolean isStartingPointToRerunFlow() {
        return isStartingPointToRerunFlow;
    }

    public boolean isPending() {
        return m_isPending;
    }

    void setStartingPointInAllFlowArrayElements(boolean val) {

        // Ignored unless the job is already a rerun starting point, so
        // setStartingPointToRerunFlow(true) must be called first.
        if (!isStartingPointToRerunFlow)
            return;

        isStartingPointInAllFlowArrayElements = val;
    }

    public boolean isStartingPointInAllFlowArrayElements() {
        return isStartingPointInAllFlowArrayElements;
    }

    public boolean isOnHold() {
        return m_isOnHold;
    }


    void fromXML(Node node, JFFlow flow, boolean isJobArray) throws JFException {
        String jobDefinitionName = new String();
        boolean needToParseSimpleDate = false;
        // Servers older than 5.5 send times in an older text format handled by
        // JFDateTimeParser.oldParse; newer servers, or an unknown version, pass the time node
        // straight to JFTime.
        JFVersion serverVersion = JFConfigManager.getServerVersion();
        if (serverVersion != null) {
            if ((serverVersion.compareTo("5.5")) < 0) {
                needToParseSimpleDate = true;
            }
        }
        // Cleared when an isOnHold element is seen, so an explicit value from the node wins over
        // the definition's OnHold attribute checked after the loop.
        boolean checkOnHoldAttr = true;

        // Children are handled in document order and any name not matched below is skipped; later
        // flags depend on values read earlier in this loop.
        for(int i = 0;i < node.getChildNodes().getLength();i++){
            Node child = node.getChildNodes().item(i);

            if(child.getNodeName().equals("id")){
                id = Long.parseLong(child.getFirstChild().getNodeValue());
            }
            if(child.getNodeName().equals("name")){
                name  = child.getFirstChild().getNodeValue();
            }
            if(child.getNodeName().equals("jobDefinitionName")){
                jobDefinitionName  = child.getFirstChild().getNodeValue();
            }

            if(child.getNodeName().equals("state")){
                state  = Integer.parseInt(child.getFirstChild().getNodeValue());
            }
            if (child.getNodeName().equals("details")) {
                detail = child.getFirstChild().getNodeValue();
            }
            if (child.getNodeName().equals("owner")) {
                owner = child.getFirstChild().getNodeValue();
            }
            if(child.getNodeName().equals("statusCode")){
                statusCode  = Integer.parseInt(child.getFirstChild().getNodeValue());
            }
            if(child.getNodeName().equals("startTime")){
                // On a ParseException the time is only logged and left as it was, so getStartTime
                // can still return null.
                if (needToParseSimpleDate) {
                    try {
                        startTime =  new JFTime(
                                JFDateTimeParser.oldParse(
                                    child.getFirstChild().getNodeValue()));
                    } catch (ParseException pe) {
                        JFDebug.println("JFFlowInstance::fromXML: wrong format of startTime " + pe.getMessage());
                    }
                }
                else {
                    startTime =  new JFTime(child.getFirstChild());
                }
            }
            if(child.getNodeName().equals("finishTime")){
                if (needToParseSimpleDate) {
                    try {
                        finishTime =  new JFTime(
                                JFDateTimeParser.oldParse(
                                    child.getFirstChild().getNodeValue()));
                    } catch (ParseException pe) {
                        JFDebug.println("JFFlowInstance::fromXML: wrong format of finishTime " + pe.getMessage());
                    }
                }
                else {
                    finishTime =  new JFTime(child.getFirstChild());
                }
            }

            if(child.getNodeName().equals("CPUUsage")){
                CPUUsage   = Double.parseDouble(child.getFirstChild().getNodeValue());
            }
            if(child.getNodeName().equals("userCPUUsage")){
                userCPUUsage    = Double.parseDouble(child.getFirstChild().getNodeValue());
            }
            if(child.getNodeName().equals("submissionPid")){
                submissionPid    = Integer.parseInt(child.getFirstChild().getNodeValue());
            }
            if(child.getNodeName().equals("memoryUsage")){
                memoryUsage    = Double.parseDouble(child.getFirstChild().getNodeValue());
            }
            if(child.getNodeName().equals("swapUsage")){
                swapUsage    = Double.parseDouble(child.getFirstChild().getNodeValue());
            }

            if (child.getNodeName().equals("completionDescription")) {
                completionDescription = child.getFirstChild().getNodeValue();
            }

            // Event elements are parsed with the flow so that their names can be linked back to
            // live workItems.
            if(child.getNodeName().equals("events")){
                eventsFromXML_(child, flow);
            }

            if (child.getNodeName().equals("isPending")) {
                // new Boolean(String) yields true only for "true" in any letter case; any other
                // text yields false.
                m_isPending = (new Boolean(child.getFirstChild().getNodeValue())).booleanValue();
            }

            // Accepted only if the state parsed earlier is DONE (7) or EXIT (9). For example,
            // state 9 followed by isStartingPoint "true" sets the flag, but if the state element
            // came after it the flag stays false.
            if (child.getNodeName().equals("isStartingPoint")) {
                Boolean value = new Boolean(child.getFirstChild().getNodeValue());
                /* Parse out the isStartingPoint boolean
                 * only when the state is DONE or EXIT.
                 */
                if ((this.state == JOB_DONE) ||
                    (this.state == JOB_EXIT)) {
                   isStartingPointToRerunFlow = value.booleanValue();
                }
            }
            // Depends on isStartingPoint having been accepted earlier in the loop; otherwise this
            // value is dropped.
            if (child.getNodeName().equals("isInAllElements")) {
                Boolean isSpInAllElements = new Boolean(child.getFirstChild().getNodeValue());

                if (isStartingPointToRerunFlow == true)
                    isStartingPointInAllFlowArrayElements = isSpInAllElements.booleanValue();
            }

	    if (child.getNodeName().equals("isOnHold")) {
                m_isOnHold = (new Boolean(child.getFirstChild().getNodeValue())).booleanValue();
                checkOnHoldAttr = false;
            }
        }

        // For a job array the instance uses the array's inner job definition; a missing array
        // throws JOB_ARRAY_NULL before anything else is checked.
        if (isJobArray) {
            JFJobArray ja = flow.getJobArray(jobDefinitionName);
            if (null == ja) {
                throw new JFException(JFResource.getString("JOB_ARRAY_NULL", new Object[] {jobDefinitionName}));
            }
            jobDefinition = ja.getJobDefinition();
        }
        else {
            jobDefinition = flow.getJob(jobDefinitionName);
        }

        // The null test guards this check because the null definition is only reported on the next
        // statement.
        if (checkOnHoldAttr && jobDefinition != null && ("Yes".equals(jobDefinition.getAttribute("OnHold")))) {
            m_isOnHold = true;
        }

        if (null == jobDefinition) {
            throw new JFException(JFResource.getString("DEFN_NULL", new Object[] {jobDefinitionName}));
        }
        // Local jobs are never pending, whatever isPending value the node carried.
        if (jobDefinition.getExecutionType().equals("local")) {
            m_isPending = false;
        }

        // An owner element in the node takes precedence; the definition's UserName attribute is
        // only a fallback.
        if (null == owner) {
            owner = jobDefinition.getAttribute("UserName");
        }

        // Must run after jobDefinition is set, since the flow's event definitions are looked up by
        // the definition's name.
        initializeEventInstances(flow);
    }

    /**
     * Helper method to turn an XML representation of JFEventInstances
     * into actual live Java objects.
     * @param node top node of the events representation
     * @param flow flow to be used to access workItems
     */
    private void eventsFromXML_(Node node, JFFlow flow) throws JFException {

        // Each child becomes an event instance; its definition holds only names, so the branches
        // below attach references to the matching workItems in the flow.
        for (int i = 0; i < node.getChildNodes().getLength() ; i++) {

            JFEventInstance eventInst=new JFEventInstance();
            eventInst.fromXML(node.getChildNodes().item(i));
            JFEvent event = eventInst.getEventDefinition();
            String egt = event.getEventGeneratorType();

            // All four plain job generator types are JFJobEvent, and the job is looked up again by
            // its stored name. A generator type matched by no branch is kept as parsed.
            if (egt.equals("lsf") ||
                egt.equals("manual") ||
                egt.equals("otherbatch") ||
                egt.equals("local")) {
                JFJobEvent je = (JFJobEvent) event;
                je.m_jobRef = flow.getJob(je.m_jobName);
            }
            else if (egt.equals("variable")) {
                JFVariableEvent jve = (JFVariableEvent) event;
                jve.m_jobRef = flow.getJob(jve.m_jobName);
            }
            else if (egt.equals("link")) {
                // Link events re-parse the same child into a JFLinkEventInstance, which replaces
                // the first instance; the linked job name comes from the first parse's definition.
                JFLinkEvent je = (JFLinkEvent) event;
                eventInst=new JFLinkEventInstance();
                eventInst.fromXML(node.getChildNodes().item(i));
                ((JFLinkEvent)eventInst.eventDefinition).m_linkJobRef = flow.getJob(je.m_linkJobName);
            }
            else if (egt.equals("flow")) {
                JFFlowEvent fe = (JFFlowEvent) event;
                fe.m_flowRef = flow.getFlow(fe.m_flowName);
            }
            else if (egt.equals("jobarray")) {
                JFJobArrayEvent jae = (JFJobArrayEvent) event;
                jae.m_jobArrRef = flow.getJobArray(jae.m_jobArrName);
            }
            else if (egt.equals("job_except")) {
                JFJobExceptionEvent jee = (JFJobExceptionEvent) event;
                jee.m_jobRef = flow.getJob(jee.m_jobName);
            }
            else if (egt.equals("jobarray_except")) {
                JFJobArrayExceptionEvent jaee = (JFJobArrayExceptionEvent) event;
                jaee.m_jobArrRef = flow.getJobArray(jaee.m_jobArrName);
            }
            else if (egt.equals("flow_except")) {
                JFFlowExceptionEvent fee = (JFFlowExceptionEvent) event;
                fee.m_flowRef = flow.getFlow(fee.m_flowName);
            }
            else if (egt.equals("flowarray")) {
                JFFlowArrayEvent fae = (JFFlowArrayEvent) event;
                fae.m_flowArrRef = flow.getFlowArray(fae.m_flowArrName);
            }
            else if (egt.equals("flowarray_except")) {
                JFFlowArrayExceptionEvent faee = (JFFlowArrayExceptionEvent) event;
                faee.m_flowArrRef = flow.getFlowArray(faee.m_flowArrName);
            }

            // Every child is added, whether or not a reference could be resolved.
            events.add(eventInst);
        }
    }



    /**
     *  Links this instance's event instances with the event definitions
     *  of its job in the given flow. Event instances are matched to the
     *  definitions with JFEvent.equalsWithPosition(); for each definition
     *  without a matching instance a new event instance is created.
     */
    void initializeEventInstances(JFFlow flow) {

        // A null iterator means the flow has no such job, and the list is left as parsed.
        Iterator eventDefnItr = flow.getEvents(getJobDefinition().getName());
        if (eventDefnItr == null) {  // no such job
            return;
        }

        while (eventDefnItr.hasNext()) {
            JFEvent eventDefn = (JFEvent) eventDefnItr.next();
            Iterator eventInstItr = events.iterator();
            if (eventInstItr == null) {
                continue;
            }

            // Linear search of the current list for each definition. For example, with definitions
            // A and B and only A parsed from XML, B gets a new instance and the list ends as A, B.
            boolean found = false;
            while(eventInstItr.hasNext()) {
                JFEventInstance eventInst = (JFEventInstance)eventInstItr.next();
                if (eventInst.getEventDefinition().equalsWithPosition(eventDefn)) {
                    // Only link instances switch to the flow's own definition object; other
                    // matched instances keep the definition parsed from XML.
                    if (eventInst instanceof JFLinkEventInstance) {
                        eventInst.eventDefinition = eventDefn;
                    }
                    found = true;
                    break;
                }
            }

            /* Not found in the current list imported from the xml
             * representation at job instance creation.
             * Therefore create a new event instance for the definition just found.
             */
            if (!found) {
                JFEventInstance eventInst = null;
                String eventType = eventDefn.getEventGeneratorType();
                // Link definitions get a JFLinkEventInstance so the instance type matches what
                // eventsFromXML_ builds for link events.
                if (!eventType.equals("link"))
                    eventInst = new JFEventInstance();
                else
                    eventInst = new JFLinkEventInstance();

                eventInst.eventDefinition = eventDefn;
                events.add(eventInst);
            }
        }

    }

    /**
     * Appends without any duplicate or definition check.
     */
    void addJFEventInstance(JFEventInstance event){
        events.add(event);
    }

    void setOnHold(boolean val) {
        m_isOnHold = val;
    }

    /**
     * Does the same definition lookup and defaults as the end of fromXML, but the OnHold attribute
     * applies only when selfVerified is true, and no event instances are built here.
     */
    void setJobDefintion(String jobDefinitionName, JFFlow flow, boolean isJobArray, boolean selfVerified) throws JFException {

        if (isJobArray) {
            JFJobArray ja = flow.getJobArray(jobDefinitionName);
            if (null == ja) {
                throw new JFException(JFResource.getString("JOB_ARRAY_NULL", new Object[] {jobDefinitionName}));
            }
            jobDefinition = ja.getJobDefinition();
        }
        else {
            jobDefinition = flow.getJob(jobDefinitionName);
        }

        if (selfVerified && jobDefinition != null && ("Yes".equals(jobDefinition.getAttribute("OnHold")))) {
            m_isOnHold = true;
        }

        // Thrown after the OnHold check, which already skips a null definition.
        if (null == jobDefinition) {
            throw new JFException(JFResource.getString("DEFN_NULL", new Object[] {jobDefinitionName}));
        }
        if (jobDefinition.getExecutionType().equals("local")) {
            m_isPending = false;
        }

        if (null == owner) {
            owner = jobDefinition.getAttribute("UserName");
        }
    }

    /**
     * Attribute-by-attribute counterpart of the fromXML loop: detail is named "detail" here rather
     * than "details", and times, events and isOnHold are not handled. Unknown names are ignored,
     * and bad numbers throw NumberFormatException.
     */
    void setJFJobInstanceAttributes(String attributeName, String attributeValue) {

        if (attributeName.equals("id")){
            id   = Long.parseLong(attributeValue);
        }
        if (attributeName.equals("name")){
            name   = attributeValue;
        }
        if (attributeName.equals("state")) {
            state   = Integer.parseInt(attributeValue);
        }
        if (attributeName.equals("owner"))
            owner   = attributeValue;
        if (attributeName.equals("statusCode")){
            statusCode   = Integer.parseInt(attributeValue);
        }
        if (attributeName.equals("CPUUsage")){
            CPUUsage   = Double.parseDouble(attributeValue);
        }
        if (attributeName.equals("userCPUUsage")){
            userCPUUsage   = Double.parseDouble(attributeValue);
        }
        if (attributeName.equals("submissionPid")){
            submissionPid   = Integer.parseInt(attributeValue);
        }
        if (attributeName.equals("memoryUsage")){
            memoryUsage   = Double.parseDouble(attributeValue);
        }
        if (attributeName.equals("detail")) {
            detail   = attributeValue;
        }
        if (attributeName.equals("swapUsage")){
            swapUsage   = Double.parseDouble(attributeValue);
        }
        if (attributeName.equals("completionDescription")) {
            completionDescription   = attributeValue;
        }
        if (attributeName.equals("isPending")) {
                m_isPending = (new Boolean(attributeValue)).booleanValue();
        }

        // As in fromXML, the flag is kept only if state was already set to DONE or EXIT, so the
        // caller must pass state first.
        if (attributeName.equals("isStartingPoint")) {
                Boolean value = new Boolean(attributeValue);
                /* Set the isStartingPoint boolean
                 * only when the state is DONE or EXIT.
                 */
                if ((this.state == JOB_DONE) ||
                    (this.state == JOB_EXIT)) {
                   isStartingPointToRerunFlow = value.booleanValue();
                }
        }
        // Kept only if isStartingPoint was accepted earlier, so it must be passed after that
        // attribute.
        if (attributeName.equals("isInAllElements")) {
        	Boolean isSpInAllElements = new Boolean(attributeValue);

            if (isStartingPointToRerunFlow == true)
                isStartingPointInAllFlowArrayElements = isSpInAllElements.booleanValue();
        }
    }
}
