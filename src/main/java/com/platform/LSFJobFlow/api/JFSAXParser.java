/*
 * Builds a JFFlowInstance, with the flow, job, array and event definitions it refers to, from an
 * XML reply read through one XmlPull parser. parse walks the document once: the JobFlowReq,
 * JobFlowDef and JobDef parts fill shared maps keyed by the names used in the XML, and when
 * flowDefinition closes, the instance part is read into JFFlowInstance objects whose job, subflow,
 * array and event instances are then tied back to those maps. The helpers share the parser cursor,
 * so most expect to start on a known tag and leave the cursor at or near its closing tag for the
 * caller's next step. Colon-separated names are split by small string helpers to find owning flows
 * and definition names. getFlowInstance runs the whole parse, then closes the reader and deletes
 * any temporary file.
 */
package com.platform.LSFJobFlow.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds all state of one parse: the pull parser, the definitions found so far and the instance
 * being built. getFlowInstance closes the reader when it finishes, so an instance of this class
 * reads a single document.
 */
class JFSAXParser {
    
    /**
     * The one parser every method reads from; its current event is the implicit position that each
     * helper hands back to its caller.
     */
    private XmlPullParser xpp = null;
    /**
     * Set only by the File constructor; getFlowInstance deletes it after parsing, and when it is
     * null, as with a JFCharReader source, nothing is deleted.
     */
    private File tmpFile = null; //use this file to keep the output from server if needed
    private Reader reader = null;
    
    /**
     * Result of the parse; getFlowInstance replaces it with a fresh object before each parse.
     */
    private JFFlowInstance jfFlowInstance = null;
    
    /**
     * Set when JobFlowReq is read; most later steps compare names against it or dereference it, so
     * JobFlowReq must appear before any JobFlowDef, JobDef or instance section.
     */
    private JFFlow mainFlow = null;
    /**
     * Keys are the raw names or references as written in the XML, while the stored JFFlow is
     * usually built with JFXMLSource.getName of that text, so lookups must use the raw string and
     * not the flow's own name.
     */
    private Map<String, JFFlow> subFlows = new HashMap<String, JFFlow>(); //key is the flow name
    private Map<String, JFFlowArray> flowArrays = new HashMap<String, JFFlowArray>(); //key is the flow array name
    /**
     * Same key rule as subFlows: raw XML job names or references, with JFJob objects created on
     * first mention by activities, JobDefs or event setup.
     */
    private Map<String, JFJob> jobs = new HashMap<String, JFJob>(); //key is the job name
    private Map<String, JFJobArray> jobArrays = new HashMap<String, JFJobArray>(); //key is the job array name
    /**
     * Proxy events from getEvents are stored under PROXY_EVENT_PREFIX plus their name, which is
     * why the event-instance reader tries both keys.
     */
    private Map<String, JFEvent> events = new HashMap<String, JFEvent>(); //key is the event name
    /**
     * Filled by parseActivityDef with the combination op of each Job activity, keyed by its
     * ImplementRefer, and read back when a link JobDef wires its link events.
     */
    private Map<String, Integer> eventCombinations = new HashMap<String, Integer>(); //for link
    
    /**
     * Chosen once in setupEnv; when true, times are read as plain text and parsed with
     * JFDateTimeParser.oldParse instead of being taken from a nested element.
     */
    private boolean oldServer = false;
    /**
     * Prepended to the name of a proxy event when it is stored in events, so a proxy event and an
     * ordinary event with the same name are kept apart.
     */
    private static String PROXY_EVENT_PREFIX = "_proxy_";
    
    /**
     * Reads the XML from a file; the file is deleted by getFlowInstance once parsing ends, whether
     * it succeeds or fails.
     */
    JFSAXParser(File out) throws XmlPullParserException, FileNotFoundException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        xpp = factory.newPullParser();
        
        tmpFile = out;
        // Throws FileNotFoundException here if the file cannot be opened, before any parser input
        // is set.
        reader = new FileReader(tmpFile);
        xpp.setInput(reader);

        setupEnv();
    }
    
    /**
     * Reads the XML from an in-memory source; tmpFile stays null, so getFlowInstance only closes
     * the reader.
     */
    JFSAXParser(JFCharReader source) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        xpp = factory.newPullParser();
        
        reader = source;
        xpp.setInput(reader);
        
        setupEnv();
    }

    /**
     * A null server version leaves oldServer false, so an unknown server is read with the newer
     * time format; only versions comparing below 5.5 switch to the old one.
     */
    private void setupEnv() {
        JFVersion serverVersion = JFConfigManager.getServerVersion();
        if (serverVersion != null && (serverVersion.compareTo("5.5") < 0)) {
            oldServer = true;
        }
    }

    /**
     * Parser and IO errors are rewrapped as JFException carrying their message, while a
     * JFException thrown during parsing passes through unchanged; the cleanup below runs in both
     * cases.
     */
    JFFlowInstance getFlowInstance() throws JFException {
        jfFlowInstance = new JFFlowInstance();

        try {
            parse(xpp);
        } catch (XmlPullParserException xppe) {
            throw new JFException("parse xml failed::" + xppe.getMessage());
        } catch (IOException ioe) {
            throw new JFException("parse xml failed::" + ioe.getMessage());
        } finally {
            // Close off the file input stream.

            if (reader != null) {
                try {
                    // A failure to close is ignored so it cannot replace the parse result or the
                    // exception already being thrown.
                    reader.close();
                }
                catch (IOException os) {
                }
            }

            // Erase the temporary XML file.

            if (null != tmpFile) {
                // The result of delete is not checked; a file that cannot be removed stays on disk
                // without an error.
                tmpFile.delete();
            }

        }
        return jfFlowInstance;
    }
    
    /**
     * Dispatches on absolute element depth, where the document root is depth 1: JobFlowReq must be
     * at depth 4, JobFlowDef and JobDef at depth 5 and return at depth 2, so elements with those
     * names at other depths are ignored here. The instance data is read only when the
     * flowDefinition element at depth 3 closes, after all definitions before it are in the maps.
     */
    private void parse(XmlPullParser xpp) throws XmlPullParserException,
                                                 IOException,
                                                 JFException {
        int eType = xpp.getEventType();
        int depth = -1;

        // Helpers called inside the loop advance the cursor themselves, so one pass of this loop
        // can consume many events.
        while ( eType != XmlPullParser.END_DOCUMENT ) {
            if ( eType == XmlPullParser.START_TAG ) {
                // depth starts from 1

                // JobFlowReq carries the main flow
                if ( xpp.getDepth() == 4 && xpp.getName().equals( "JobFlowReq" ) ) {
                    // check if format, version and name are all available
                    String version = xpp.getAttributeValue(null, "DTDVersion");
                    // Only the exact DTDVersion "3.0" is accepted; a missing attribute, an empty
                    // one or any other text such as "3.1" throws.
                    if ((version == null) || version.equals("") || !"3.0".equals(version)) {
                        throw new JFException(JFResource.getString("DEFN_VERSION_UNSUPPORTED"));
                    }

                    // MainEntry names the main flow; other code matches flow names against this
                    // name to tell the main flow from subflows.
                    String name = xpp.getAttributeValue(null, "MainEntry");
                    if ((name == null) || name.equals("")) {
                        throw new JFException(JFResource.getString("DEFN_MAIN_UNSPECIFIED"));
                    }
                    
                    // Built here but filled further by a later JobFlowDef of the same name through
                    // parseJFFlowDef.
                    mainFlow = new JFFlow(name);
                    // init attributes for JFFlow, mainFlow
                    setMainFlowAttributes(xpp, mainFlow);
                } else if ( xpp.getDepth() == 5 && xpp.getName().equals( "JobFlowDef" ) ) {
                    // The flow's Name selects whether the definition fills mainFlow or an entry
                    // already in subFlows.
                    String name = xpp.getAttributeValue(null, "Name");
                    parseJFFlowDef(xpp, name);
                } else if ( xpp.getDepth() == 5 && xpp.getName().equals( "JobDef" ) ) {
                    parseJFJobDef(xpp);
                } else if ( xpp.getDepth() == 2 && xpp.getName().equals( "return" ) ) {
                    // A non-numeric return text makes Integer.parseInt throw
                    // NumberFormatException; any nonzero code is turned into a JFException with
                    // its message from JFFlowManager.
                    int retCode = Integer.parseInt(xpp.nextText());
                    if (0 != retCode) {
                        throw new JFException(JFFlowManager.iMgrErrorToString(retCode));
                    }
                }

            } else if ( eType == XmlPullParser.END_TAG
                        && xpp.getName().equals("flowDefinition")
                        && xpp.getDepth() == 3 ) {
                // The main flow definition is attached before the instance fields are read, so
                // code that runs during instance parsing already sees the definition.
                jfFlowInstance.setFlowDefintion(mainFlow);

                // parsejfflowinstance
                parseJFFlowInstance(xpp, jfFlowInstance);

                // setup the whole jfflowinstance
                setupJFFlowInstance(getParentFlow(jfFlowInstance.getName()), jfFlowInstance);

                // Runs after parseJFFlowInstance, so it only fills the owner when the instance XML
                // carried no owner tag.
                if (jfFlowInstance.getOwner() == null) {
                    // this is a top-level flow
                    // if the flowinstance does not have the owner, get it from jobflowinstancename
                    jfFlowInstance.setOwner(JFFlowInstance.getUserByFlowName(jfFlowInstance.getFlowDefinition().getName()));
                }
            }

            // Nested readers can leave the cursor on END_DOCUMENT; stopping here avoids stepping
            // past the end of input.
            if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }

            eType = xpp.next();
        }
        
    }

    /**
     * Starts on the JobFlowDef start tag and reads until its closing tag. A subflow's definition
     * is filled only if something earlier, such as a SubFlow activity or event setup, already put
     * that name into subFlows, since currentFlow is taken from that map.
     */
    private void parseJFFlowDef(XmlPullParser xpp, String flowName)
            throws XmlPullParserException, IOException, JFException {
        JFFlow currentFlow = null;

        // this can happen to both mainflow and subflows
        if (flowName.equals(mainFlow.getName())) {
            // setup the attributes of mainflow
            setFlowAttributesFromXML(xpp, mainFlow);
            currentFlow = mainFlow;
        } else {
            // Looked up by the JobFlowDef Name, which must match the ImplementRefer or event name
            // that registered the flow.
            currentFlow = subFlows.get(flowName);
        }

        int eType = xpp.nextTag();
        // Runs until the closing JobFlowDef; nested readers below each consume their own element,
        // so the loop resumes after them.
        while (eType != XmlPullParser.END_TAG
                || !"JobFlowDef".equals(xpp.getName()) && eType != XmlPullParser.END_DOCUMENT) {
            if (eType == XmlPullParser.START_TAG) {
                if ("ActivityDef".equals(xpp.getName())) {
                    parseActivityDef(xpp, currentFlow);
                } else if ("flowVersion".equals(xpp.getName()) && !xpp.isEmptyElementTag()) {
                    currentFlow.setFlowVersion(getJFFlowVersion(xpp));
                } else if ("Events".equals(xpp.getName()) && !xpp.isEmptyElementTag()) {
                    // The combination attribute is read while the cursor is still on the Events
                    // start tag, before getEvents moves past it.
                    int combinationOp = getEventCombination(xpp);
                    JFEvent[] startEvents = getEvents(xpp);
                    currentFlow.setTriggerEvents(startEvents, combinationOp);
                } else if ("Exceptions".equals(xpp.getName()) && !xpp.isEmptyElementTag()) {
                    // Replaces any handler list the flow had instead of adding to it.
                    currentFlow.m_handlerList = getHandlers(xpp);
                } else if ("TriggeredEvents".equals(xpp.getName()) && !xpp.isEmptyElementTag()) {
                }
            }
            eType = xpp.next();
        }
    }
    
    /**
     * Starts on an ActivityDef start tag, reads its attributes first, then walks to the closing
     * ActivityDef collecting trigger events and handlers, and finally adds one Activity to
     * currentFlow. The Activity wraps a job, job array, flow or flow array depending on
     * ImplementType and on whether IndexList or FirstElement is present.
     */
    private void parseActivityDef(XmlPullParser xpp, JFFlow currentFlow) throws XmlPullParserException, IOException, JFException {
        JFEvent[] triggerEvents = null;
        int combinationOp = JFFlow.COMB_AND;
        List<JFHandler> handlers = Collections.emptyList();
        String type = xpp.getAttributeValue(null, "ImplementType");
        String implRef = xpp.getAttributeValue(null, "ImplementRefer");
        String indexListStr = xpp.getAttributeValue(null, "IndexList");
        String activityName = xpp.getAttributeValue(null, "Name");
        String firstElt = xpp.getAttributeValue(null, "FirstElement");
        String lastElt = xpp.getAttributeValue(null, "LastElement");
        JFFlow flow = null;
        JFJob job = null;

        // A job referenced by several activities is created once and shared; its attributes come
        // from the first ActivityDef that mentions it, and later ones do not change them.
        if (type.equals("Job")) {
            job = jobs.get(implRef);

            if (job != null) {
                // the job is already known
            } else {
                // job is not defined in xml yet
                job = new JFJob(JFXMLSource.getName(implRef));
                jobs.put(implRef, job);
                setJobAttributesFromXML(xpp, job);
            }

        } else if (type.equals("SubFlow")) {
            // The new flow is named from the activity Name while it is stored under
            // ImplementRefer, so the two strings need not match.
            flow = subFlows.get(implRef);
            if (flow == null) {
                // this flow is not defined before as flow definition
                // put the flow definition even if the flow is not defined in the jobflow file
                flow = new JFFlow(JFXMLSource.getName(activityName));
                // add the flow to flows
                setFlowAttributesFromXML(xpp, flow);
                subFlows.put(implRef, flow);
            }
            // Attributes are copied on every reference, so for a flow used by several activities a
            // later ActivityDef overwrites values of the same attribute names.
            setFlowAttributesFromXML(xpp, flow);
        } else if (type.equals("DynamicSubFlow")) {
            // dynamic flow is not handled
        }
        
        // whether it is job or flow, it might be in an array
        JFJobArray jobArray = null;
        JFFlowArray flowArray = null;
        // peek on the next trigger event for the activity
        while (xpp.getEventType() != XmlPullParser.END_TAG
                || !xpp.getName().equals("ActivityDef")) {
            // The walk starts on the ActivityDef start tag itself and stops on its closing tag;
            // only non-empty Events and Exceptions children are read, and an activity without
            // Events keeps null trigger events and AND.
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                if (!xpp.isEmptyElementTag() && xpp.getName().equals("Events")) {
                    combinationOp = getEventCombination(xpp);
                    triggerEvents = getEvents(xpp);
                } else if (!xpp.isEmptyElementTag() && xpp.getName().equals("Exceptions")) {
                    handlers = getHandlers(xpp);
                }
            }
            xpp.next();
        }

        // The same job handler list is written on every activity that references this job, so the
        // last ActivityDef read for that job decides its handlers.
        if (type.equals("Job")) {
            // save the job handlers to corresponding job
            job.m_handlerList = handlers;

            // save the combination op for the current job (master job) now
            // because in the link job case, we need the job name to set the events of the link event
            eventCombinations.put(implRef, combinationOp);

            // An IndexList attribute marks a job array; the first array object created for an
            // ImplementRefer is reused, and IndexList values on later references are not applied.
            if (indexListStr != null) {
                // this is a job array
                jobArray = jobArrays.get(implRef);
                if (jobArray == null) {
                    jobArray = new JFJobArray(job.getName(), job, indexListStr);
                    jobArrays.put(implRef, jobArray);
                }
                // Activity is an inner class of JFFlow, so it is created through the flow that
                // will hold it.
                currentFlow.m_activities.add(currentFlow.new Activity(job.getName(), jobArray, triggerEvents, combinationOp));
            } else {
                currentFlow.m_activities.add(currentFlow.new Activity(job.getName(), job, triggerEvents, combinationOp));
            }

        } else if (type.equals("SubFlow")) {
            // save the flow handlers to corresponding flow
            flow.m_handlerList = handlers;

            // A FirstElement attribute marks a flow array; unlike job arrays, the bounds are
            // reapplied on every reference, so the last ActivityDef read sets them.
            if (firstElt != null) {
                // this is a flow array
                flowArray = flowArrays.get(implRef);
                if (flowArray == null) {
                    flowArray = new JFFlowArray(flow.getName(), flow, firstElt, lastElt);
                    flowArrays.put(implRef, flowArray);
                }
                flowArray.setFirstElement(firstElt);
                flowArray.setLastElement(lastElt);

                // The activity wraps the array, not the bare flow, so consumers see the element
                // bounds set above.
                currentFlow.m_activities.add(currentFlow.new Activity(flow.getName(), flowArray, triggerEvents, combinationOp));

            } else {
                currentFlow.m_activities.add(currentFlow.new Activity(flow.getName(), flow, triggerEvents, combinationOp));
            }

        } else if (type.equals("DynamicSubFlow")) {
            // dynamic flow is not handled
        }

    }

    /**
     * Starts on a JobDef start tag and reads its children until the closing JobDef, returning the
     * job it filled, which may be a JFTemplateJob that replaced the plain job. It is called for
     * JobDef elements of the definition section and for alarm jobs nested in Exceptions. For link
     * jobs it then either records the flow's terminator activities or completes matching link
     * events.
     */
    private JFJob parseJFJobDef(XmlPullParser xpp)
            throws XmlPullParserException, IOException, JFException {
        JFJob job = null;
        String jobDefName = xpp.getAttributeValue(null, "Name");
        String execType = xpp.getAttributeValue(null, "ExecutionType");

        // The same JFJob may already exist from an ActivityDef or an event, so the JobDef adds to
        // that object rather than replacing it.
        job = jobs.get(jobDefName);

        // no matter whether it is within link or not, create the job here
        if (job == null) {

            // this job has not been included yet
            job = new JFJob(JFXMLSource.getName(jobDefName));
            jobs.put(jobDefName, job);
        }

        // Without an ExecutionType attribute the job keeps whatever execution type it already had.
        if (execType != null) {
            job.setExecutionType(execType);
        }

        // The first child is read with nextTag, so only whitespace may come between the JobDef
        // start tag and that child.
        int eType = xpp.nextTag();
        while (eType != XmlPullParser.END_TAG || !xpp.getName().equals("JobDef")) {
            if (eType == XmlPullParser.START_TAG) {
                // attributes of job
                String attrName = xpp.getName();
                String attrValue = xpp.getAttributeValue(null, "Value");
                if (!attrName.equals("TemplateData")) {
                    if ((attrName).equals("Exceptions")) {
                        // The handlers are defined in JFHandler format here. They are mapped
                        // to JFHandler objects and added to the job definition when the
                        // Exceptions tag is found.
                        List<JFHandler> handlers = getHandlers(xpp);
                        // getHandlers consumes the whole Exceptions element, so its nested
                        // Exception and Event tags are not also read as attributes here; handlers
                        // are added to the job's existing list.
                        for (JFHandler handler : handlers) {
                            job.addHandler(handler);
                        }

                    } else {
                        // set the attribute to the current job. It might be an attribute with empty value
                        job.setAttribute(attrName, attrValue);
                    }
                } else {
                    //TemplateData, the job will be a JFTemplateJob
                    JFTemplateJob tmJob = new JFTemplateJob(job);
                    // getJFTemplateJobFromXML reads up to the closing TemplateData, so its nested
                    // parameters are not taken as job attributes.
                    JFTemplateData templateData = getJFTemplateJobFromXML(xpp);
                    tmJob.setTemplateData(templateData);
                    // set other attributes
                    for (Map.Entry attr : job.getAttributes().entrySet()) {
                        // Only attributes read before TemplateData in document order exist on job
                        // at this point; attributes that come later are set on whichever job
                        // object is current then.
                        tmJob.setAttribute((String) attr.getKey(), (String) attr.getValue());
                    }

                    //replace the original job with the template job for current activity
                    String flowName = getJFFlowNameFromJFJobName(jobDefName);

                    // The flow owning the job is found from the part of the JobDef name before the
                    // last ':', first among subflows, then the main flow.
                    JFFlow f = this.subFlows.get(flowName);
                    if (f == null) {
                        if (this.mainFlow.getName().equals(flowName)) {
                            f = this.mainFlow;
                        }
                    }

                    if (f != null) {
                        JFFlow.Activity storedActivity = f.getActivityByJobName(jobDefName);
                        // The activity is removed and added again at the end of the list, keeping
                        // its trigger events and combination op; when removal fails the template
                        // job is dropped and job stays the plain job.
                        boolean res = f.m_activities.remove(storedActivity);
                        if (res) {
                            f.m_activities.add(f.new Activity(tmJob.getName(), tmJob, storedActivity.getEventArray(), storedActivity.getCombinationOp()));
                            job = tmJob;
                        }
                    }
                }
            }
            eType = xpp.next();
        }

        // Link jobs have two roles: with an ExitCodeValue attribute they define the flow's
        // terminator, otherwise they are the target of link events that need their trigger data.
        if (job.getExecutionType().equals("link")) {
            // There will be two parts:
            // 1. To setup the link events with events (startEvents), combinationOp (already known)
            // 2. To setup the terminator activities for the flow
            if (job.getAttribute("ExitCodeValue") != null) {
                // setup the terminators for current flow
                String flowName = getJFFlowNameFromJFJobName(jobDefName);
                // Resolved from the JobDef name; the main flow is matched by name, other flows
                // come from subFlows.
                JFFlow jfFlow = null;
                if (flowName.equals(this.mainFlow.getName())) {
                    jfFlow = this.mainFlow;
                } else {
                    jfFlow = subFlows.get(flowName);
                }

                // replace the dummy job as the flow's terminate job
                jfFlow.m_termJob = job;

                // ExitCodeValue lists terminator activities separated by commas; for example
                // F:a,,F:b gives two tokens, since StringTokenizer skips empty tokens, and each is
                // passed through JFXMLSource.getName.
                String exitCodeValue = job.getAttribute("ExitCodeValue");
                StringTokenizer activities = new StringTokenizer(exitCodeValue, ",");
                // A fresh list is made, so a second terminator JobDef for the same flow replaces
                // the first list.
                jfFlow.m_termActivities = new LinkedList<String>();
                while (activities.hasMoreTokens()) {
                    String activity = activities.nextToken();
                    jfFlow.m_termActivities.add(JFXMLSource.getName(activity));
                }
            } else {
                // setup the link events:
                // if there is one link event whose job name is jobDefName, set it

                for (Map.Entry<String, JFEvent> entry : events.entrySet()) {
                    // Scans every known event for link events whose link job is this JobDef, since
                    // a link event only names its job.
                    JFEvent e = entry.getValue();
                    if (e instanceof JFLinkEvent) {
                        JFLinkEvent linkEvent = (JFLinkEvent) e;
                        if (jobDefName.equals(linkEvent.m_linkJobName)) {
                            // put the linkjob combination op into the linkevent
                            linkEvent.m_combinationOp = eventCombinations.get(jobDefName);

                            // also add its events if they do not exist now
                            if (linkEvent.m_events == null) {
                                // Events already set on the link event are kept; only missing ones
                                // are filled from the link job's activity.
                                String flowName = getJFFlowNameFromJFJobName(linkEvent.m_linkJobName);
                                JFFlow jfFlow = this.subFlows.get(flowName);
                                if (jfFlow == null) {
                                    if (this.mainFlow.getName().equals(flowName)) {
                                        jfFlow = this.mainFlow;
                                    }
                                }

                                // The events are taken from the activity of the link job in its
                                // owning flow; if that flow is not known, the link event keeps no
                                // events.
                                if (jfFlow != null) {
                                    linkEvent.m_events = jfFlow.getActivityByJobName(linkEvent.m_linkJobName).getEventList();
                                }
                            }
                        }
                    }
                }
            }

        }

        return job;
    }
    
    /*
     * Reads the flow instance tags into the given instance; stops after the
     * variables section has been handled or at the end of the document.
     */
    private void parseJFFlowInstance(XmlPullParser xpp, JFFlowInstance jfFlowInstance)
            throws XmlPullParserException, IOException, JFException {
        // Every recognized scalar child is consumed with nextText, which leaves the cursor on that
        // child's end tag, so the next() at the end of the loop moves on cleanly.
        while (true) {
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                // set the info into flowinstance one by one
                if (xpp.getName().equals("id")) {
                    // Long.parseLong throws NumberFormatException on an id that is not a number,
                    // ending the whole parse.
                    jfFlowInstance.setInstanceId(Long.parseLong(xpp.nextText()));
                } else if (xpp.getName().equals("name")) {
                    jfFlowInstance.setName(xpp.nextText());
                } else if (xpp.getName().equals("owner")) {
                    jfFlowInstance.setOwner(xpp.nextText());
                } else if (xpp.getName().equals("triggerUser")) {
                    jfFlowInstance.setTriggerUser(new JFUser(xpp.nextText()));
                } else if (xpp.getName().equals("state")) {
                    jfFlowInstance.setState(Integer.parseInt(xpp.nextText()));
                } else if (xpp.getName().equals("statusCode")) {
                    jfFlowInstance.setStatus(Integer.parseInt(xpp.nextText()));
                } else if (xpp.getName().equals("startTime")) {
                    // Newer servers wrap the time in a nested element, so nextTag steps into it
                    // before its text is read; for old servers the element's own text is parsed,
                    // and a bad format is only logged, leaving the time unset.
                    if (!oldServer) {
                        xpp.nextTag();
                        jfFlowInstance.setStartTime(new JFTime(xpp.nextText()));
                    } else {
                        try {
                            jfFlowInstance.setStartTime(new JFTime(JFDateTimeParser.oldParse(xpp.nextText())));
                        } catch (ParseException pe) {
                            JFDebug.println("JFFlowInstance::fromXML: wrong format of startTime " + pe.getMessage());
                        }
                    }
                } else if (xpp.getName().equals("finishTime")) {
                    // Same two formats as startTime, including logging a bad old-format value
                    // instead of failing.
                    if (!oldServer) {
                        xpp.nextTag();
                        jfFlowInstance.setFinishTime(new JFTime(xpp.nextText()));
                    } else {
                        try {
                            jfFlowInstance.setFinishTime(new JFTime(JFDateTimeParser.oldParse(xpp.nextText())));
                        } catch (ParseException pe) {
                            JFDebug.println("JFFlowInstance::fromXML: wrong format of startTime " + pe.getMessage());
                        }
                    }
                } else if (xpp.getName().equals("isFromOwnFlowDefinition")) {
                    // Any text other than true in any letter case, including an empty one, gives
                    // false.
                    jfFlowInstance.setFromOwnFlowDefinition("true".equalsIgnoreCase(xpp.nextText()));
                } else if (xpp.getName().equals("jobArrayInstances") && !xpp.isEmptyElementTag()) {
                    // Non-empty container sections are each handed to a reader that consumes the
                    // section up to its closing tag.
                    addJFJobArrayInstances(xpp, jfFlowInstance);
                } else if (xpp.getName().equals("jobInstances") && !xpp.isEmptyElementTag()) {
                    addJFJobInstances(xpp, jfFlowInstance);
                } else if (xpp.getName().equals("subFlowInstances") && !xpp.isEmptyElementTag()) {
                    // The depth of this subFlowInstances tag is passed so the reader stops at its
                    // own closing tag and not at a nested subFlowInstances of a sub-instance.
                    int depth = xpp.getDepth();
                    addJFSubFlowInstances(xpp, depth, jfFlowInstance);
                } else if (xpp.getName().equals("flowArrayInstances") && !xpp.isEmptyElementTag()) {
                    addJFFlowArrayInstances(xpp, jfFlowInstance);
                } else if (xpp.getName().equals("variables")) {
                    // variables, localVars, inputVars and events are read as consecutive siblings;
                    // after each one the cursor is moved to the next tag by one next() for a full
                    // element or two for a self-closing one, so getName is checked right after
                    // these steps and no text may sit between them.
                    if (!xpp.isEmptyElementTag()) {
                        jfFlowInstance.setLocalVariables(parseVariables(xpp, "variables"));
                        // parseVariables stops on the end tag, so one next() moves to the
                        // following sibling.
                        xpp.next();
                    } else {
                        xpp.next();
                        xpp.next();
                    }

                    // Both variables and localVars set the local variables, so when both are
                    // present the localVars values are the ones kept.
                    if (xpp.getName().equals("localVars")) {
                        if (!xpp.isEmptyElementTag()) {
                            jfFlowInstance.setLocalVariables(parseVariables(xpp, "localVars"));
                            xpp.next();
                        } else {
                            xpp.next();
                            xpp.next();
                        }
                    }

                    if (xpp.getName().equals("inputVars")) {
                        if (!xpp.isEmptyElementTag()) {
                            jfFlowInstance.setInputVariables(parseVariables(xpp, "inputVars"));
                            xpp.next();
                        } else {
                            xpp.next();
                            xpp.next();
                        }
                    }

                    // The events reader ends on the closing events tag, where the caller's loop
                    // resumes.
                    if (xpp.getName().equals("events") && !xpp.isEmptyElementTag()) {
                        setJFEventInstancesFromXML(xpp, jfFlowInstance);
                    }
                    // Reading of this instance ends after the variables group, so any tags after
                    // it are left to the caller's loop.
                    break;
                }
            }

            // Nested readers may have reached END_DOCUMENT; leaving here avoids stepping past the
            // end.
            if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }

            xpp.next();
        }
    }
    
    /**
     * Starts on the start tag of the container and stops on its end tag named endTag. Only
     * self-closing children are read, each giving one property from its varName and varValue
     * attributes after JFXMLSource.decodeXML; children with content are skipped. A repeated
     * varName keeps the last value.
     */
    private Properties parseVariables(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        Properties props = new Properties();
        while (xpp.getEventType() != XmlPullParser.END_TAG
                || !xpp.getName().equals(endTag)) {
            if (xpp.getEventType() == XmlPullParser.START_TAG
                    && xpp.isEmptyElementTag()) {
                String var = xpp.getAttributeValue(null, "varName");
                String val = xpp.getAttributeValue(null, "varValue");
                props.put(JFXMLSource.decodeXML(var), JFXMLSource.decodeXML(val));
            }
            xpp.next();
        }
        return props;
    }

    /**
     * nextTag moves to the first item, and its depth is used to tell item tags from nested tags of
     * the same name. Each item builds one JFJobInstance that is finished and stored when the item
     * closes, after its definition name, events, times and other fields have been read.
     */
    private void addJFJobInstances(XmlPullParser xpp, JFFlowInstance jfFlowInstance) throws XmlPullParserException, IOException, JFException {
        JFJobInstance jobInstance = null;
        String jobDefinitionName = null;
        JFFlow jobDefinitionRoot = null;
        xpp.nextTag();
        int depth = xpp.getDepth();
        // Starts true and becomes false once any item carries an isOnHold tag; it is not reset for
        // later items, nor are the definition name and root.
        boolean isOnHoldSet = true;
        while (xpp.getEventType() != XmlPullParser.END_TAG
                || !xpp.getName().equals("jobInstances")) {
            if (xpp.getEventType() == XmlPullParser.END_TAG) {
                // At the item's end tag the job definition is attached from the name and flow
                // collected for this item, then the event instances are rebuilt against that flow.
                if (xpp.getDepth() == depth && xpp.getName().equals("item")) {
                    // set the job
                    jobInstance.setJobDefintion(jobDefinitionName, jobDefinitionRoot, false, isOnHoldSet);
                    // update the eventinstances with local copies
                    jobInstance.initializeEventInstances(jobDefinitionRoot);

                    JFJob j = jobInstance.getJobDefinition();
                    if (j != null && j.getExecutionType().equals("link")) {

                        // link job
                        // link job's instance's name is not unique, we put them into another map instead
                        jfFlowInstance.putLinkJob(j.getName(), jobInstance);
                    } else {
                        jfFlowInstance.addJFJobInstance(jobInstance);
                    }
                    // set up link event instances if there are any
                    JFEventInstance[] eins = jobInstance.getEventInstances();
                    // Link event instances are also registered on the flow instance, so
                    // setupJFFlowInstance can later pair them with the link jobs.
                    for (int i = 0; (eins != null) && (i < eins.length); i++) {
                        if (eins[i] instanceof JFLinkEventInstance) {
                            jfFlowInstance.addJFLinkEventInstance((JFLinkEventInstance) eins[i]);
                        }
                    }
                }
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                if (xpp.getDepth() == depth
                        && xpp.getName().equals("item")) {
                    // A new instance is started for each item; the tags inside the item fill it
                    // until its end tag.
                    jobInstance = new JFJobInstance();
                } else if (xpp.getName().equals("jobDefinitionName")) {
                    jobDefinitionName = xpp.nextText();
                    // The owning flow is the part before the last ':'; for example F:S:J gives
                    // F:S, matched against the main flow and then subFlows.
                    String flowName = getJFFlowNameFromJFJobName(jobDefinitionName);
                    if (flowName.equals(this.mainFlow.getName())) {
                        jobDefinitionRoot = this.mainFlow;
                    } else {
                        // should be in the subflows
                        jobDefinitionRoot = subFlows.get(flowName);
                    }
                } else if (xpp.getName().equals("events")) {
                    // The events reader consumes the whole events element of this job instance.
                    setJFEventInstancesFromXML(xpp, jobInstance);
                } else if (xpp.getName().equals("startTime")) {
                    if (!oldServer) {
                        xpp.nextTag();
                        jobInstance.setStartTime(new JFTime(xpp.nextText()));
                    } else {
                        try {
                            jobInstance.setStartTime(new JFTime(JFDateTimeParser.oldParse(xpp.nextText())));
                        } catch (ParseException pe) {
                            JFDebug.println("JFFlowInstance::fromXML: wrong format of startTime " + pe.getMessage());
                        }
                    }
                } else if (xpp.getName().equals("finishTime")) {
                    if (!oldServer) {
                        xpp.nextTag();
                        jobInstance.setFinishTime(new JFTime(xpp.nextText()));
                    } else {
                        try {
                            jobInstance.setFinishTime(new JFTime(JFDateTimeParser.oldParse(xpp.nextText())));
                        } catch (ParseException pe) {
                            JFDebug.println("JFFlowInstance::fromXML: wrong format of startTime " + pe.getMessage());
                        }
                    }
                } else if (xpp.getName().equals("isOnHold"))  {
                      isOnHoldSet = false;
                      // Boolean.parseBoolean gives true only for true in any letter case, so other
                      // text puts the job off hold.
                      jobInstance.setOnHold(Boolean.parseBoolean(xpp.nextText()));
                } else {
                    // Any other child is stored as a job instance attribute named after its tag;
                    // nextText requires it to hold text only.
                    jobInstance.setJFJobInstanceAttributes(xpp.getName(), xpp.nextText());
                }
            }
            xpp.next();
        }
    }
    
    /**
     * Each item holds one jobInstance element plus states, jobIds and indexList siblings, and one
     * JFJobArrayInstance is finished when the item closes. Fields of the job instance are
     * recognized at jobInstanceDepth plus 1, while the array's own fields are at jobInstanceDepth,
     * which is the item's child level. Before the first jobInstance, jobInstanceDepth is -1, so
     * the depth tests for its fields cannot match.
     */
    private void addJFJobArrayInstances(XmlPullParser xpp, JFFlowInstance jfFlowInstance) throws XmlPullParserException, IOException, JFException {
        JFJobArrayInstance jobArrayInstance = null;
        JFJobInstance jobInstance = null;
        String jobDefinitionName = null;
        JFFlow jobDefinitionRoot = null;
        String indexList = null;
        xpp.nextTag();
        int depth = xpp.getDepth();
        int jobInstanceDepth = -1;
        boolean isOnHoldSet = true;
        while ((xpp.getEventType() != XmlPullParser.END_TAG ||
               !xpp.getName().equals("jobArrayInstances"))
               && xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
            
            if (xpp.getEventType() == XmlPullParser.END_TAG) {
                if (xpp.getName().equals("jobInstance") && xpp.getDepth() == jobInstanceDepth) {
                    // The flag true marks the definition as coming from a job array.
                    jobInstance.setJobDefintion(jobDefinitionName, jobDefinitionRoot, true, isOnHoldSet);
                    jobInstance.initializeEventInstances(jobDefinitionRoot);
                    jobArrayInstance.setJobInstance(jobInstance);
                } else if (xpp.getName().equals("item") && xpp.getDepth() == depth) {
                    // The array definition is rebuilt from the job instance's definition and the
                    // indexList read for this item, so jobInstance must have been parsed before
                    // the item closes.
                    jobArrayInstance.setJobArrayDefinition(new JFJobArray
                                                           (jobInstance.getJobDefinition().getName(),
                                                            jobInstance.getJobDefinition(),
                                                            indexList));
                    
                    JFEventInstance[] eins = jobArrayInstance.getJobInstance().getEventInstances();
                    for (int i=0; (eins != null) && (i < eins.length); i++) {
                        if (eins[i] instanceof JFLinkEventInstance) {
                            jfFlowInstance.addJFLinkEventInstance((JFLinkEventInstance)eins[i]);
                        }
                    }
                    // The array instance is stored only after its link event instances were
                    // registered on the flow instance.
                    jfFlowInstance.addJFJobArrayInstance(jobArrayInstance);
                }
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                String tagName = xpp.getName();
                if (xpp.getDepth() == depth &&
                        xpp.getName().equals("item")) {
                    jobArrayInstance = new JFJobArrayInstance();
                } else if (tagName.equals("jobInstance")) {
                    jobInstance = new JFJobInstance();
                    jobInstanceDepth = xpp.getDepth();
                } else if (tagName.equals("jobDefinitionName") && xpp.getDepth() == jobInstanceDepth + 1) {
                    // next() plus getText leaves the cursor on the text event, so the loop's
                    // next() moves to the end tag.
                    xpp.next();
                    jobDefinitionName = xpp.getText();
                    String flowName = getJFFlowNameFromJFJobName(jobDefinitionName);
                    if (flowName.equals(this.mainFlow.getName())) {
                        jobDefinitionRoot = this.mainFlow;
                    } else {
                        // should be in the subflows
                        jobDefinitionRoot = subFlows.get(flowName);
                    }
                } else if (tagName.equals("events") && xpp.getDepth() == jobInstanceDepth + 1) {
                    setJFEventInstancesFromXML(xpp, jobInstance);
                } else if (tagName.equals("startTime")) {
                    // Unlike the other job fields, startTime is matched at any depth.
                    xpp.nextTag();
                    if (!oldServer) {
                        xpp.next();
                        jobInstance.setStartTime(new JFTime(xpp.getText()));
                    } else {
                        try {
                            jobInstance.setStartTime(new JFTime(JFDateTimeParser.oldParse(xpp.getText())));
                        } catch (ParseException pe) {
                            JFDebug.println("JFFlowInstance::fromXML: wrong format of startTime " + pe.getMessage());
                        }
                    }
                } else if (tagName.equals("finishTime") && xpp.getDepth() == jobInstanceDepth + 1) {
                    xpp.nextTag();
                    if (!oldServer) {
                        xpp.next();
                        jobInstance.setFinishTime(new JFTime(xpp.getText()));
                    } else {
                        try {
                            jobInstance.setFinishTime(new JFTime(JFDateTimeParser.oldParse(xpp.getText())));
                        } catch (ParseException pe) {
                            JFDebug.println("JFFlowInstance::fromXML: wrong format of startTime " + pe.getMessage());
                        }
                    }
                } else if (tagName.equals("isOnHold") && xpp.getDepth() == jobInstanceDepth + 1)  {
                      xpp.next();
                      isOnHoldSet = false;
                      jobInstance.setOnHold(Boolean.parseBoolean(xpp.getText()));
                }else if (xpp.getDepth() == jobInstanceDepth + 1) {
                    xpp.next();
                    jobInstance.setJFJobInstanceAttributes(tagName, xpp.getText());
                } else {
                    // These fields are direct children of item, at the same depth as jobInstance.
                    if (tagName.equals("states") && xpp.getDepth() == jobInstanceDepth && !xpp.isEmptyElementTag()) {
                        // key and val carry over within states; at each closing item the current
                        // pair is stored, so an item with id 3 and state 2 stores 3 mapped to 2,
                        // and an item missing id reuses the previous id.
                        Integer key = 0;
                        Integer val = 0;
                        for (;;) {
                            if (xpp.getEventType() == XmlPullParser.END_TAG &&
                               xpp.getName().equals("states")) {
                                break;
                            }
                            if ( xpp.getEventType() == XmlPullParser.START_TAG) {
                                String tag = xpp.getName();
                                if (tag.equals("id")) { key = Integer.parseInt(xpp.nextText()); }
                                else if (tag.equals("state")) { val = Integer.parseInt(xpp.nextText()); }
                            }
                            if (xpp.getEventType() == XmlPullParser.END_TAG &&
                                xpp.getName().equals("item")) {
                                jobArrayInstance.putState(key, val);
                            }
                            xpp.next();
                        } // for
                    } else if (tagName.equals("jobIds") && xpp.getDepth() == jobInstanceDepth && !xpp.isEmptyElementTag()) {
                        // Each item's text becomes one Long id, in document order; a non-numeric
                        // id throws NumberFormatException.
                        List<Long> ids = new ArrayList<Long>();
                        Long val = 0L;
                        for (;;) {
                            if (xpp.getEventType() == XmlPullParser.END_TAG &&
                               xpp.getName().equals("jobIds")) {
                                break;
                            }
                            if ( xpp.getEventType() == XmlPullParser.START_TAG) {
                                String tag = xpp.getName();
                                if (tag.equals("item")) { val = Long.parseLong(xpp.nextText()); ids.add(val);}
                            }
                            xpp.next();
                        } // for
                        jobArrayInstance.setJobIds(ids);
                    } else if (tagName.equals("indexList") && xpp.getDepth() == jobInstanceDepth && !xpp.isEmptyElementTag()) {
                        // Kept in the local indexList as well, for building the JFJobArray when
                        // the item closes.
                        indexList = xpp.nextText();
                        jobArrayInstance.setIndexList(indexList);
                    }
                }
            }
            // should check END_DOCUMENT here: if the last child is a jobarrayinstance
            if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                  // If the job array section was the last in the document, the reader stops at
                  // END_DOCUMENT instead of stepping past it.
                  break;
            }
            xpp.next();
        }
    }
    
    /**
     * nextTag moves to the first item, whose depth marks item tags. Each item is read by
     * parseJFFlowInstance into a new JFFlowInstance, which may call this method again for deeper
     * subflows; the outer depth check keeps this loop from stopping at an inner closing
     * subFlowInstances.
     */
    private void addJFSubFlowInstances(XmlPullParser xpp, int depth, JFFlowInstance jfFlowInstance) throws XmlPullParserException, IOException, JFException {
        JFFlowInstance subFlowInstance = null;

        xpp.nextTag();
        int itemDepth = xpp.getDepth();
        while ((xpp.getEventType() != XmlPullParser.END_TAG
                || xpp.getDepth() != depth
                || !xpp.getName().equals("subFlowInstances"))
                && xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xpp.getEventType() == XmlPullParser.START_TAG
                    && xpp.getDepth() == itemDepth
                    && xpp.getName().equals("item")) {
                // The first child of item is expected immediately, since its name is read right
                // after one next().
                xpp.next();
                if (xpp.getName().equals("flowDefinition")) {
                    // A sub-instance's own flowDefinition is skipped entirely; its definition is
                    // found later from the shared maps.
                    while (xpp.getEventType() != XmlPullParser.END_TAG
                            || !xpp.getName().equals("flowDefinition")) {
                        xpp.next();
                    }
                }
                subFlowInstance = new JFFlowInstance();
                // parseJFFlowInstance stops after the variables group, so the rest of the item is
                // walked by this loop.
                parseJFFlowInstance(xpp, subFlowInstance);
                setupJFFlowInstance(getParentFlow(subFlowInstance.getName()), subFlowInstance);
                // This fills the owner of the enclosing instance, not of subFlowInstance, when the
                // enclosing one still has none.
                if (jfFlowInstance.getOwner() == null && jfFlowInstance.getFlowDefinition() != null) {
                    // if the flowinstance does not have the owner, get it from jobflowinstancename
                    jfFlowInstance.setOwner(JFFlowInstance.getUserByFlowName(jfFlowInstance.getFlowDefinition().getName()));
                }
                jfFlowInstance.addSubFlowInstance(subFlowInstance);
                // set up link event instances if there are any
                JFEventInstance[] eins = subFlowInstance.getEventInstances();
                for (int i=0; (eins != null) && (i < eins.length); i++) {
                    if (eins[i] instanceof JFLinkEventInstance) {
                        jfFlowInstance.addJFLinkEventInstance((JFLinkEventInstance)eins[i]);
                    }
                }
            }
            // to avoid throw exception
            if ( xpp.getEventType() == XmlPullParser.END_DOCUMENT ) {
                break;
            }
            xpp.next();
        }
    }
    
    /**
     * Starts on the flowArrayInstances start tag, whose depth marks where the section ends; items
     * are one level deeper and their fields one level deeper again. Each item fills a
     * JFFlowArrayInstance that is completed when the item closes, using the definition of the flow
     * that owns this instance.
     */
    private void addJFFlowArrayInstances(XmlPullParser xpp, JFFlowInstance jfFlowInstance) throws XmlPullParserException, IOException, JFException {
        JFFlowArrayInstance flowArrayInstance = null;
        
        int depth = xpp.getDepth();
        int itemDepth = xpp.getDepth();
        // The enclosing instance's name is mapped to its definition, whose flow arrays supply
        // attributes and handlers for each item.
        JFFlow jfFlow = getJFFlow(jfFlowInstance.getName());
        
        while (  ( (xpp.getEventType() != XmlPullParser.END_TAG)
                 || !xpp.getName().equals("flowArrayInstances")
                 || (depth != xpp.getDepth()) )
                 && (xpp.getEventType() != XmlPullParser.END_DOCUMENT) ) {
            
            if ( xpp.getEventType() == XmlPullParser.START_TAG ) {
                if ( xpp.getDepth() == depth + 1
                     && xpp.getName().equals("item") ) {
                    flowArrayInstance = new JFFlowArrayInstance();
                    itemDepth = xpp.getDepth();
                } else if ( xpp.getDepth() == itemDepth + 1 ) {
                    
                    if ( xpp.getName().equals("name")
                         && !xpp.isEmptyElementTag() ) {
                        String name = xpp.nextText();
                        flowArrayInstance.setName(name);
                        // The item's name is mapped to a flow definition by dropping the part
                        // before the first ':'.
                        flowArrayInstance.setFlowDefinition(getJFFlow(name));
                        
                    } else if ( xpp.getName().equals("owner")
                        && !xpp.isEmptyElementTag() ) {
                        flowArrayInstance.setOwner(xpp.nextText());
                        
                    } else if ( xpp.getName().equals("state")
                         && !xpp.isEmptyElementTag() ) {
                        // State and status codes must be numeric text, or Integer.parseInt throws.
                        flowArrayInstance.setState(Integer.parseInt(xpp.nextText()));
                        
                    } else if ( xpp.getName().equals("statusCode")
                         && !xpp.isEmptyElementTag() ) {
                        flowArrayInstance.setExitCode(Integer.parseInt(xpp.nextText()));
                        
                    } else if ( xpp.getName().equals("startTime")
                         && !xpp.isEmptyElementTag() ) {
                        if (!oldServer) {
                            xpp.nextTag();
                            flowArrayInstance.setStartTime(new JFTime(xpp.nextText()));
                        } else {
                            try {
                                flowArrayInstance.setStartTime(new JFTime(JFDateTimeParser.oldParse(xpp.nextText())));
                            } catch (ParseException pe) {
                                JFDebug.println("JFFlowInstance::fromXML: wrong format of startTime " + pe.getMessage());
                            }
                        }
                        
                    } else if ( xpp.getName().equals("finishTime")
                         && !xpp.isEmptyElementTag() ) {
                        if (!oldServer) {
                            xpp.nextTag();
                            flowArrayInstance.setFinishTime(new JFTime(xpp.nextText()));
                        } else {
                            try {
                                flowArrayInstance.setFinishTime(new JFTime(JFDateTimeParser.oldParse(xpp.nextText())));
                            } catch (ParseException pe) {
                                JFDebug.println("JFFlowInstance::fromXML: wrong format of startTime " + pe.getMessage());
                            }
                        }
                        
                    } else if (xpp.getName().equals("ItemlocalVars")
                               && !xpp.isEmptyElementTag()) {
                      // parseVariables consumes the element up to its closing ItemlocalVars tag.
                      flowArrayInstance.setItemLocalVariables(parseVariables(xpp, "ItemlocalVars"));
                    } else if (xpp.getName().equals("firstElement")
                               && !xpp.isEmptyElementTag() ) {
                        flowArrayInstance.setFirstElement(xpp.nextText());
                    } else if (xpp.getName().equals("lastElement")
                               && !xpp.isEmptyElementTag() ) {
                        flowArrayInstance.setLastElement(xpp.nextText());
                    } else if (xpp.getName().equals("elements")
                               && !xpp.isEmptyElementTag() ) {
                        // The elements reader records per-element info and tracks the lowest and
                        // highest index seen.
                        setJFFlowArrayElementInfosFromXML( xpp, flowArrayInstance );
                        
                    } else if (xpp.getName().equals("events")
                               && !xpp.isEmptyElementTag() ) {
                        setJFEventInstancesFromXML(xpp, flowArrayInstance);
                    }
                }
                
            } else if ( xpp.getEventType() == XmlPullParser.END_TAG
                        && xpp.getName().equals("item")
                        && xpp.getDepth() == depth + 1 ) {
                // The flow array attributes are obtained---use them
                // to initialize the JFFlowArray entity. The JFFlowArrayInstance will
                // only have a reference to the JFFlowArray, not the entity itself. (All
                // the flow properties are specified in the flow reference).

                if (flowArrayInstance.getOwner() == null) {
                    // Without an owner tag, the owner is derived from the definition's name, so
                    // getFlowDefinition must be set by then.
                    flowArrayInstance.setOwner(flowArrayInstance.getUserByFlowArrayName(flowArrayInstance.getFlowDefinition().getName()));
                }

                // The array is rebuilt from the fields gathered for this item, so name,
                // firstElement and lastElement must appear before the item closes.
                flowArrayInstance.setJFFlowArray(new JFFlowArray(
                        flowArrayInstance.getName(),
                        flowArrayInstance.getFlowDefinition(),
                        flowArrayInstance.getFirstElement(),
                        flowArrayInstance.getLastElement()));

                // initialize the event instances on flow array
                flowArrayInstance.initializeEventInstances(jfFlow);
                // because there might be temporary flow parameters only relative to flow array
                // instance not to flow
                flowArrayInstance.m_flowDefinition.setAttributes(jfFlow.getFlowArray(flowArrayInstance.m_flowDefinition.getName()).getFlowDefinition().getAttributes());
                // Like the attributes set just above, the handler list comes from the flow array
                // of the same name held by the parent definition jfFlow, so getFlowArray must find
                // that name.
                flowArrayInstance.m_flowDefinition.m_handlerList = jfFlow.getFlowArray(flowArrayInstance.m_flowDefinition.getName()).getFlowDefinition().m_handlerList;

                // add link event instance if there is
                JFEventInstance[] eins = flowArrayInstance.getEventInstances();
                // Link event instances of the flow array are lifted to the enclosing flow instance
                // for link setup.
                for (int i=0; (eins != null) && (i < eins.length); i++) {
                    if (eins[i] instanceof JFLinkEventInstance) {
                        jfFlowInstance.addJFLinkEventInstance((JFLinkEventInstance)eins[i]);
                    }
                }
                jfFlowInstance.addJFFlowArrayInstance(flowArrayInstance);
            }
            
            if ( xpp.getEventType() == XmlPullParser.END_DOCUMENT ) {
                break;
            }
            
            xpp.next();
        }
    }

    /**
     * Drops the part up to the first ':' and then the part from the last ':'; for example U:F:S
     * gives definition F:S and parent F, matched against the main flow and then subFlows.
     */
    private JFFlow getParentFlow(String instanceName) {
        JFFlow parentFlow = null;
        String defName = getDefinitionNameFromInstanceName(instanceName);
        String parentFlowName = getParentDefinitionName(defName);
        if (parentFlowName.equals(this.mainFlow.getName())) {
            parentFlow = this.mainFlow;
        } else {
            // should be in the subflows
            parentFlow = this.subFlows.get(parentFlowName);
        }

        return parentFlow;
    }
    
    /**
     * Drops the part up to the first ':'; for example U:F:S gives F:S, which is the main flow only
     * when the main flow has that full name.
     */
    private JFFlow getJFFlow(String instanceName) {
        JFFlow jfFlow = null;
        String defName = getDefinitionNameFromInstanceName(instanceName);
        if (defName.equals(this.mainFlow.getName())) {
            jfFlow = this.mainFlow;
        } else {
            // should be in the subflows
            jfFlow = this.subFlows.get(defName);
        }
        
        return jfFlow;
    }
    
    /**
     * Only the exact text Or gives COMB_OR; a missing attribute, And, or other spellings such as
     * OR stay COMB_AND.
     */
    private int getEventCombination(XmlPullParser xpp) {
        int combinationOp=JFFlow.COMB_AND;
        
        // Event Combination:
        // NOTE: The attribute attached to this tag may not exist. By
        // default, it will be "AND".
        String combination = xpp.getAttributeValue(null, "CombinationType");
        if (combination != null)
        {
            // "AND" = 0, "OR" = 1 (undefined value, eg null, will stay 0)
            if (combination.equals("Or")) {
                combinationOp=JFFlow.COMB_OR;
            }
        }
        
        return combinationOp;
        
    }
    
    /**
     * Starts on the Exceptions start tag and returns at its closing tag. Each closing Exception
     * adds one handler built from the type, delay, rerun count, event and alarm job read so far;
     * these values are not reset between Exception elements, so a later one without its own Delay
     * or Event reuses the previous one.
     */
    private List<JFHandler> getHandlers(XmlPullParser xpp) throws XmlPullParserException, IOException, JFException {
        JFJob alarm = null;
        List<JFHandler> handlers = new LinkedList<JFHandler>();
        String exType = null;
        int delay = 1;
        int numRerun = JFHandler.NUMBER_RERUN_DEFAULT;
        JFEvent event = null;
        
        int eType = xpp.getEventType();
        while (eType != XmlPullParser.END_TAG || !xpp.getName().equals("Exceptions")) {
            if (eType == XmlPullParser.START_TAG) {
                if ("Exception".equals(xpp.getName())) {
                    // type of exception
                    exType = xpp.getAttributeValue(null, "Type");
                    if ((exType == null) || exType.equals("")) {
                        throw new JFException(JFResource.getString("DEFN_HANDLER_NOACTION"));
                    }
                    
                    // delay parameter
                    String delayVal = xpp.getAttributeValue(null, "Delay");
                    // A Delay below 1 is raised to 1, so 0 or -5 become 1; text that is not a
                    // number throws a JFException.
                    if ((delayVal != null) && !delayVal.equals("")) {
                        try {
                            delay = Integer.valueOf(delayVal);
                            if (delay < 1) delay = 1;
                        } catch (Exception e) {
                            throw new JFException(JFResource.getString("DEFN_HANDLER_INV_DELAY"));
                        }
                    }
                    
                    // numberRerun parameter
                    String numVal = xpp.getAttributeValue(null, "NumberRerun");
                    // A NumberRerun outside 1 to NUMBER_RERUN_LIMIT falls back to the default,
                    // while text that is not a number throws.
                    if ((numVal != null) && !numVal.equals("")) {
                        try {
                            numRerun = Integer.valueOf(numVal);
                            if (numRerun < 1 || numRerun > JFHandler.NUMBER_RERUN_LIMIT) numRerun = JFHandler.NUMBER_RERUN_DEFAULT;
                        } catch (Exception e) {
                            throw new JFException(JFResource.getString("DEFN_HANDLER_INV_NUMBER_RERUN"));
                        }
                    }
                } else if ("Event".equals(xpp.getName())) {
                    // add event to handlerconfig
                    Map<String, String> attrs = getJFEventAttributes(xpp);
                    // The event name must follow as a CDATA section; nextToken is used because
                    // next() would report CDATA as plain text.
                    String generatorType = xpp.getAttributeValue(null, "GeneratorType");
                    if (xpp.nextToken() == XmlPullParser.CDSECT) {
                        String eventName = xpp.getText();
                        event = this.events.get(eventName);
                        if (event == null) {
                            event = JFEventFactory.getEventFactory().createEvent(generatorType, eventName);
                            for (Map.Entry<String, String> entry : attrs.entrySet()) {
                                event.setAttribute(entry.getKey(), entry.getValue());
                            }
                        }
                        // Even a known event is set up again, linking it to its target job or flow
                        // and creating a placeholder target when none exists.
                        this._setupJFEvent(event);
                    }
                } else if ("JobDef".equals(xpp.getName())) {
                    // get the alarm job of the handler
                    alarm = this.parseJFJobDef(xpp);
                }
                
            } else if (eType == XmlPullParser.END_TAG && "Exception".equals(xpp.getName())) {
                // handler action codes: 0 kill, 1 requeue, 2 alarm
                if (exType.equals("alarm")) {
                    // An alarm handler needs a JobDef inside the Exceptions element before its
                    // Exception closes.
                    if (alarm == null) {
                        throw new JFException(JFResource.getString("HANDLER_ALARM_NULL"));
                    }
                    JFHandler handler = new JFHandler(event, JFHandler.ALARM, delay, numRerun);
                    handler.setAlarmJob(alarm);
                    handlers.add(handler);
                } else {
                    // The alarm test is exact and case-sensitive, while Kill is matched after
                    // trimming and in any case; for example Requeue or kill with spaces give RERUN
                    // and KILL, and any other type gives RERUN.
                    handlers.add(new JFHandler(event,
                                               exType.trim().equalsIgnoreCase("Kill") ? JFHandler.KILL : JFHandler.RERUN,
                                               delay, numRerun));
                }
            }
            xpp.next();
            eType = xpp.getEventType();
        }
        
        return handlers;
    }
    
    /**
     * Starts on the Events start tag and reads its Event children up to the closing Events tag.
     * Events are gathered in a map by name, so a duplicated name yields one event, and the
     * returned array follows HashMap order rather than document order. Returns null when no event
     * name was read.
     */
    private JFEvent[] getEvents(XmlPullParser xpp) throws XmlPullParserException, IOException, JFException {
        JFEvent[] startEvents = null;
        Map<String, JFEvent> tmpEvents = new HashMap<String, JFEvent>();
        int eType = xpp.next();
        while (eType != XmlPullParser.END_TAG || !xpp.getName().equals("Events")) {
            if (eType == XmlPullParser.START_TAG && "Event".equals(xpp.getName())) {
                String generatorType = xpp.getAttributeValue(null, "GeneratorType");
                Map<String, String> attrs = getJFEventAttributes(xpp);
                // Only a CDATA name is used; an Event whose name is plain text is skipped.
                if (xpp.nextToken() == XmlPullParser.CDSECT) {
                    String eventName = xpp.getText();
                    JFEvent event = this.events.get(eventName);
                    if (event == null) {
                        event = JFEventFactory.getEventFactory().createEvent(generatorType, eventName);
                        for (Map.Entry<String, String> entry : attrs.entrySet()) {
                            event.setAttribute(entry.getKey(), entry.getValue());
                        }
                    }
                    // The key is prefixed only for the map, so a proxy event and a normal event
                    // with the same name are both kept; the event object keeps its own name.
                    if (event.isProxy()) {
                        eventName = PROXY_EVENT_PREFIX + eventName;
                    }
                    tmpEvents.put(eventName, event);
                }
            }
            eType = xpp.next();
        }

        // form an array consisting of all the events
        if (!tmpEvents.isEmpty()) {
            startEvents = new JFEvent[tmpEvents.size()];
            int index = 0;

            for (Map.Entry<String, JFEvent> entry : tmpEvents.entrySet()) {
                startEvents[index] = entry.getValue();
                _setupJFEvent(startEvents[index]);
                // Each event is linked to its target by _setupJFEvent and registered in the shared
                // map under the possibly prefixed key.
                this.events.put(entry.getKey(), startEvents[index]);
                index++;
            }
        }

        return startEvents;
    }
    
    /**
     * Copies the current tag's attributes, dropping values that are empty or the literal text
     * null; GeneratorType is included like any other attribute.
     */
    private Map<String, String> getJFEventAttributes(XmlPullParser xpp) {
        Map<String, String> attrs = new HashMap<String, String>();
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            if (!value.equals("") && !value.equals("null")) {
                attrs.put(name, value);
            }
        }
        
        return attrs;
    }
    
    /**
     * Starts on the flowVersion start tag and returns at its closing tag. For submissionTime one
     * next() moves onto the nested time element, whose text is then read, so that element must
     * follow the start tag directly.
     */
    private JFFlowVersion getJFFlowVersion(XmlPullParser xpp) throws XmlPullParserException, IOException {
        JFFlowVersion fv = new JFFlowVersion();
        int eType = xpp.getEventType();
        while (eType != XmlPullParser.END_TAG || !"flowVersion".equals(xpp.getName())) {
            if (eType == XmlPullParser.START_TAG) {
                if ("version".equals(xpp.getName())) {
                    fv.setVersion(xpp.nextText());
                } else if ("submissionTime".equals(xpp.getName())) {
                    eType = xpp.next();
                    fv.setSubmissionTime(new JFTime(xpp.nextText()));
                } else if ("comments".equals(xpp.getName())) {
                    fv.setComments(xpp.nextText());
                }
            }
            eType = xpp.next();
        }
        return fv;
    }
    
    /**
     * Event instances are initialized against the parent flow when one is found. A missing
     * definition is looked up in subFlows by the name after the first ':'. Links are set up last,
     * once the instance's link event instances and link jobs have both been collected.
     */
    private void setupJFFlowInstance(JFFlow parentFlow, JFFlowInstance flowInstance)
    {
        if (parentFlow != null) {
            flowInstance.initializeEventInstances(parentFlow);
        }

        if (flowInstance.getFlowDefinition() == null) {
            flowInstance.setFlowDefintion(this.subFlows.get(getDefinitionNameFromInstanceName(flowInstance.getName())));
        }
        // set up links once both the link event instances and the link jobs are known
        flowInstance.setupLinks(flowInstance.getJFLinkEventInstances(), flowInstance.getLinkJobs());
    }
    
    /**
     * Copies a fixed set of JobFlowReq attributes onto the main flow. Absent ones are not set,
     * except Description, which is always set. Description, EndBehaviour, MailDestination,
     * Exclusive and UpdateType are set as they are read; the others are passed through
     * convertToXMLAttrString, and FlowWorkingDir, ExitCodeRule and FlowEnvVars then through decodeXML.
     * getClientVersion() must not return null.
     */
    private void setMainFlowAttributes(XmlPullParser xpp, JFFlow jfFlow) {
        // setup the key attribute for main flow here for mgr attribute and comparison purpose
        String clientVersion = JFConfigManager.getClientVersion().getVersion();
        // ClientVersion is stored only when the configured client version has a version string.
        if (clientVersion != null) {
            jfFlow.setAttribute("ClientVersion", clientVersion);
        }
        
        // keep all the attributes of flow for later use
        // flow description
        jfFlow.setAttribute("Description", xpp.getAttributeValue(null, "Description"));
        
        // convertToXMLAttrString is applied before the null test, so what it returns for a missing
        // attribute decides whether the attribute is set.
        String exitConditionIgnoreWaitingActivities =
            JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "ExitConditionIgnoreWaitingActivities"));
        if (exitConditionIgnoreWaitingActivities != null) {
            jfFlow.setAttribute("ExitConditionIgnoreWaitingActivities",
                                exitConditionIgnoreWaitingActivities);
        }
        
        String endBehaviour = xpp.getAttributeValue(null, "EndBehaviour");
        if (endBehaviour != null) {
            jfFlow.setAttribute("EndBehaviour", endBehaviour);
        }
        
        String flowStateMailWhen = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowStateMailWhen"));
        if (flowStateMailWhen != null) {
            jfFlow.setAttribute("FlowStateMailWhen", flowStateMailWhen);
        }
        
        String mailDestination = xpp.getAttributeValue(null, "MailDestination");
        if (mailDestination != null) {
            jfFlow.setAttribute("MailDestination", mailDestination);
        }
        
        String exclusive = xpp.getAttributeValue(null, "Exclusive");
        if (exclusive != null) {
            jfFlow.setAttribute("Exclusive", exclusive);
        }

        String updateType = xpp.getAttributeValue(null, "UpdateType");
        if (updateType != null) {
            jfFlow.setAttribute("UpdateType", updateType);
        }
        
        String flowWorkingDir = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowWorkingDir"));
        if (flowWorkingDir != null) {
            jfFlow.setAttribute("FlowWorkingDir", JFXMLSource.decodeXML(flowWorkingDir));
        }
        
        String exitCodeRule = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "ExitCodeRule"));
        if (exitCodeRule != null) {
            jfFlow.setAttribute("ExitCodeRule", JFXMLSource.decodeXML(exitCodeRule));
        }
        
        String flowEnvVars = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowEnvVars"));
        if (flowEnvVars != null) {
            jfFlow.setAttribute("FlowEnvVars", JFXMLSource.decodeXML(flowEnvVars));
        }
        
        String owner = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "Owner"));
        if (owner != null) {
            jfFlow.setAttribute("Owner", owner);
        }
        
        String flowCreateStdout = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowCreateStdout"));
        if (flowCreateStdout != null) {
            jfFlow.setAttribute("FlowCreateStdout", flowCreateStdout);
        }
        
        String flowStdout = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowStdout"));
        if (flowStdout != null) {
            jfFlow.setAttribute("FlowStdout", flowStdout);
        }
        
        String flowStdoutDir = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowStdoutDir"));
        if (flowStdoutDir != null) {
            jfFlow.setAttribute("FlowStdoutDir", flowStdoutDir);
        }
        
        String flowStdoutAutoIndex = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowStdoutAutoIndex"));
        if (flowStdoutAutoIndex != null) {
            jfFlow.setAttribute("FlowStdoutAutoIndex", flowStdoutAutoIndex);
        }
        
        String flowCreateStderr = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowCreateStderr"));
        if (flowCreateStderr != null) {
            jfFlow.setAttribute("FlowCreateStderr", flowCreateStderr);
        }
        
        String flowStderr = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowStderr"));
        if (flowStderr != null) {
            jfFlow.setAttribute("FlowStderr", flowStderr);
        }
        
        String flowStderrDir = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowStderrDir"));
        if (flowStderrDir != null) {
            jfFlow.setAttribute("FlowStderrDir", flowStderrDir);
        }

        String flowStderrAutoIndex = JFXMLSource.convertToXMLAttrString(xpp.getAttributeValue(null, "FlowStderrAutoIndex"));
        if (flowStderrAutoIndex != null) {
            jfFlow.setAttribute("FlowStderrAutoIndex", flowStderrAutoIndex);
        }
        
    }
    
    /**
     * Copies every attribute of the current tag, Name included, overwriting values the flow
     * already had under the same names.
     */
    private void setFlowAttributesFromXML(XmlPullParser xpp, JFFlow jfFlow) {
        // keep all the attributes of jobflowdef
        int attrCount = xpp.getAttributeCount();
        // save all the attributes for later use
        for (int i = 0; i < attrCount; i++) {
            jfFlow.setAttribute(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }
    }
    
    /**
     * Copies every attribute of the current activity tag onto the job; called only when the job is
     * first created.
     */
    private void setJobAttributesFromXML(XmlPullParser xpp, JFJob jfJob) {
        // keep all the attributes of the job definition
        int attrCount = xpp.getAttributeCount();
        // save all the attributes for later use
        for (int i = 0; i < attrCount; i++) {
            jfJob.setAttribute(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }
    }
    
    /**
     * Links an event to the job, flow or array it watches, creating and registering a placeholder
     * when the target is not known yet. Proxy events of the job, variable, flow and job array
     * kinds get no placeholder and keep a null reference. Compare setupJFEvent, which only looks
     * targets up.
     */
    private void _setupJFEvent(JFEvent evt) {
        String eventType = evt.getEventGeneratorType();
        if (eventType.equals("lsf")
                || eventType.equals ("manual")
                || eventType.equals("otherbatch")
                || eventType.equals("local")) {
            JFJobEvent e = (JFJobEvent)evt;
            String jobName = e.m_jobName;
            JFJob job = this.jobs.get(jobName);
            // A proxy job event whose job is unknown is left with a null m_jobRef.
            if (job == null && !e.isProxy()) {
                job = new JFJob(JFXMLSource.getName(jobName));
                this.jobs.put(jobName, job);
            }
            // The reference is set in all cases, so a known job replaces any reference the event
            // held.
            e.m_jobRef = job;
        } else if (eventType.equals("variable")) {
            JFVariableEvent e = (JFVariableEvent)evt;
            String jobName = e.m_jobName;
            JFJob job = this.jobs.get(jobName);
            if (job == null && !e.isProxy()) {
                job = new JFJob(JFXMLSource.getName(jobName));
                this.jobs.put(jobName, job);
            }
            e.m_jobRef = job;
        } else if (eventType.equals("link")) {
            JFLinkEvent e = (JFLinkEvent)evt;
            String jobName = e.m_linkJobName;
            JFJob job = this.jobs.get(jobName);
            // Link jobs get a placeholder even for proxy events, so m_linkJobRef is set for every
            // link event handled here.
            if (job == null) {
                job = new JFJob(JFXMLSource.getName(jobName));
                this.jobs.put(jobName, job);
            }
            e.m_linkJobRef = job;
        } else if (eventType.equals("flow")) {
            JFFlowEvent e = (JFFlowEvent)evt;
            String flowName = e.m_flowName;
            // The main flow is matched by name first; only other flows are looked up or created in
            // subFlows.
            if (flowName.equals(this.mainFlow.getName())) {
                e.m_flowRef = this.mainFlow;
            } else {
                JFFlow jfFlow = this.subFlows.get(flowName);
                if (jfFlow == null && !e.isProxy()) {
                    jfFlow = new JFFlow(JFXMLSource.getName(flowName));
                    this.subFlows.put(flowName, jfFlow);
                }
                e.m_flowRef = jfFlow;
            }
        } else if (eventType.equals("jobarray")) {
            JFJobArrayEvent e = (JFJobArrayEvent)evt;
            String jobArrName = e.m_jobArrName;
            // The array's job is created even for proxy events, while the array itself is created
            // only for non-proxy ones.
            JFJob jfJob = this.jobs.get(jobArrName);
            if (jfJob == null) {
                jfJob = new JFJob(JFXMLSource.getName(jobArrName));
                this.jobs.put(jobArrName, jfJob);
            }
            JFJobArray jfJobArr = this.jobArrays.get(jobArrName);
            if (jfJobArr == null && !e.isProxy()) {
                // A placeholder array has an empty index list until an ActivityDef supplies one.
                jfJobArr = new JFJobArray(JFXMLSource.getName(jobArrName), jfJob, "");
                this.jobArrays.put(jobArrName, jfJobArr);
            }
            e.m_jobArrRef = jfJobArr;
        } else if (eventType.equals("flowarray")) {
            JFFlowArrayEvent e = (JFFlowArrayEvent)evt;
            String flowArrName = e.m_flowArrName;
            JFFlow jfFlow = this.subFlows.get(flowArrName);
            if (jfFlow == null) {
                jfFlow = new JFFlow(JFXMLSource.getName(flowArrName));
                this.subFlows.put(flowArrName, jfFlow);
            }
            // Unlike the job-array branch, a new JFFlowArray without element bounds is built and
            // stored every time, replacing an earlier entry under the same name.
            JFFlowArray jfFlowArr = new JFFlowArray(JFXMLSource.getName(flowArrName), jfFlow, null, null);
            this.flowArrays.put(flowArrName, jfFlowArr);
            e.m_flowArrRef = jfFlowArr;
        } else if (eventType.equals("dynamicflow")) {
            // nothing to set up
        } else if (eventType.equals("dynamicflowarray")) {
            // nothing to set up
        } else if (eventType.equals("FileAgent_v1.0")) {
        } else if (eventType.equals("job_except")) {
            JFJobExceptionEvent e = (JFJobExceptionEvent)evt;
            String jobName = e.m_jobName;
            // Exception events create a placeholder job for proxy and non-proxy events alike.
            JFJob job = this.jobs.get(e.m_jobName);
            if (job == null) {
                job = new JFJob(JFXMLSource.getName(jobName));
                this.jobs.put(jobName, job);
            }
            e.m_jobRef = job;
        } else if (eventType.equals("jobarray_except")) {
            JFJobArrayExceptionEvent e = (JFJobArrayExceptionEvent)evt;
            String jobArrName = e.m_jobArrName;
            JFJob jfJob = this.jobs.get(jobArrName);
            if (jfJob == null) {
                jfJob = new JFJob(JFXMLSource.getName(jobArrName));
                this.jobs.put(jobArrName, jfJob);
            }
            JFJobArray jfJobArr = this.jobArrays.get(jobArrName);
            if (jfJobArr == null) {
                jfJobArr = new JFJobArray(JFXMLSource.getName(jobArrName), jfJob, "");
                this.jobArrays.put(jobArrName, jfJobArr);
            }
            e.m_jobArrRef = jfJobArr;
        } else if (eventType.equals("flow_except")) {
            JFFlowExceptionEvent e = (JFFlowExceptionEvent)evt;
            String flowName = e.m_flowName;
            if (flowName.equals(this.mainFlow.getName())) {
                e.m_flowRef = this.mainFlow;
            } else {
                JFFlow jfFlow = this.subFlows.get(flowName);
                if (jfFlow == null) {
                    jfFlow = new JFFlow(JFXMLSource.getName(flowName));
                    this.subFlows.put(flowName, jfFlow);
                }
                e.m_flowRef = jfFlow;
            }
        } else if (eventType.equals("flowarray_except")) {
            JFFlowArrayExceptionEvent e = (JFFlowArrayExceptionEvent)evt;
            String flowArrName = e.m_flowArrName;
            JFFlow jfFlow = this.subFlows.get(flowArrName);
            if (jfFlow == null) {
                jfFlow = new JFFlow(JFXMLSource.getName(flowArrName));
                this.subFlows.put(flowArrName, jfFlow);
            }
            // As for flowarray events, a new array without bounds replaces any earlier entry.
            JFFlowArray jfFlowArr = new JFFlowArray(JFXMLSource.getName(flowArrName), jfFlow, null, null);
            this.flowArrays.put(flowArrName, jfFlowArr);
            e.m_flowArrRef = jfFlowArr;
        } else if (eventType.equals("dynamicflow_except")) {
            // nothing to set up
        } else if (eventType.equals("dynamicflowarray_except")) {
            // nothing to set up
        }
    }
    
    /**
     * Starts on the elements start tag and reads each element's index, state, codes, times and
     * variables until the closing elements tag. While reading, it keeps the lowest and highest
     * index on the instance, treating 0 as not yet set.
     */
    private void setJFFlowArrayElementInfosFromXML( XmlPullParser xpp,
                                                    JFFlowArrayInstance flowArrayInstance ) throws XmlPullParserException,
                                                                                                    IOException {
        // Fields are written into the info of the most recent element tag, so element must come
        // before its fields.
        JFFlowArrayElementInfo jfFlowArrayElementInfo = null;
        
        while ( (xpp.getEventType() != XmlPullParser.END_TAG
                 || !xpp.getName().equals("elements"))
                 && xpp.getEventType() != XmlPullParser.END_DOCUMENT ) {
            
            if ( xpp.getEventType() == XmlPullParser.START_TAG ) {
                if ( xpp.getName().equals("element") ) {
                    jfFlowArrayElementInfo = new JFFlowArrayElementInfo();
                    jfFlowArrayElementInfo.m_name = flowArrayInstance.m_name;
                    
                } else if ( xpp.getName().equals("index")
                     && !xpp.isEmptyElementTag() ) {
                    jfFlowArrayElementInfo.m_index = Integer.parseInt(xpp.nextText());

                    // For indexes 3, 1 and 5 read in that order from 0 and 0, the first index
                    // becomes 3 then 1 and the last becomes 3 then 5; an index of 0 is later
                    // replaced because 0 counts as unset.
                    int firstIndex = flowArrayInstance.getFirstIndex();
                    int lastIndex = flowArrayInstance.getLastIndex();
                    if ( firstIndex == 0
                       || firstIndex > jfFlowArrayElementInfo.m_index ) {
                        flowArrayInstance.setFirstIndex(jfFlowArrayElementInfo.m_index);
                    }
                    if ( lastIndex == 0
                       || lastIndex < jfFlowArrayElementInfo.m_index ) {
                        flowArrayInstance.setLastIndex(jfFlowArrayElementInfo.m_index);
                    }
                    
                } else if ( xpp.getName().equals("state")
                     && !xpp.isEmptyElementTag() ) {
                    jfFlowArrayElementInfo.m_state = Integer.parseInt(xpp.nextText());
                    
                } else if ( xpp.getName().equals("statusCode")
                     && !xpp.isEmptyElementTag() ) {
                    jfFlowArrayElementInfo.m_exitCode = Integer.parseInt(xpp.nextText());
                } else if ( xpp.getName().equals("startTime")
                     && !xpp.isEmptyElementTag() ) {
                      xpp.nextTag();
                      // The time is in a nested element, so nextTag steps into it, and only its
                      // getTime value is kept.
                      jfFlowArrayElementInfo.m_startTime = (new JFTime(xpp.nextText())).getTime();
                } else if ( xpp.getName().equals("finishTime")
                     && !xpp.isEmptyElementTag() ) {
                      xpp.nextTag();
                      jfFlowArrayElementInfo.m_finishTime = (new JFTime(xpp.nextText())).getTime();
                } else if ( xpp.getName().equals("localVars")
                      && !xpp.isEmptyElementTag() ) {
                    // Unlike parseVariables, these values are stored without decodeXML, and only
                    // self-closing item tags count.
                    Properties props = new Properties();
                    while (xpp.getEventType() != XmlPullParser.END_TAG ||
                            !xpp.getName().equals("localVars")) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals("item") && xpp.isEmptyElementTag() ) {
                            String key = xpp.getAttributeValue(null, "varName");
                            String value = xpp.getAttributeValue(null, "varValue");
                            props.put(key, value);
                        }

                        xpp.next();
                    }
                    // Variables are keyed by the element's index, so index must be read before
                    // localVars.
                    flowArrayInstance.putLocalVars(jfFlowArrayElementInfo.m_index, props);
                } else if ( xpp.getName().equals("inputVars")
                      && !xpp.isEmptyElementTag() ) {
                    // Same reading as localVars, with a stop at END_DOCUMENT.
                    Properties props = new Properties();
                    while (xpp.getEventType() != XmlPullParser.END_TAG ||
                            !xpp.getName().equals("inputVars")) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals("item") && xpp.isEmptyElementTag() ) {
                            String key = xpp.getAttributeValue(null, "varName");
                            String value = xpp.getAttributeValue(null, "varValue");
                            props.put(key, value);
                        }
                        // to avoid ... throw exception
                        if ( (xpp.getEventType() == XmlPullParser.END_DOCUMENT)) {
                            break;
                        }

                        xpp.next();
                    }
                    flowArrayInstance.putInputVars(jfFlowArrayElementInfo.m_index, props);
                }

                // a field has been read up to its end tag: store the element info
                if ( xpp.getEventType() == XmlPullParser.END_TAG ) {
                    // Runs after every field that ends on its end tag, so the same element object
                    // is stored once per field; putJFFlowArrayElementInfo receives it repeatedly.
                    flowArrayInstance.putJFFlowArrayElementInfo(jfFlowArrayElementInfo);
                }
            }
            
            if ( xpp.getEventType() == XmlPullParser.END_DOCUMENT ) {
                break;
            }

            xpp.next();
        }
    }
    
    /**
     * Starts on an events start tag and adds one event instance per closing item to owner, which
     * may be a JFFlowInstance, JFJobInstance or JFFlowArrayInstance; other owner types get
     * nothing. For a non-empty element it returns on the closing events tag; for a self-closing
     * one it moves to the next tag. Item values such as time, runtime info and trigger file are
     * not reset between items, and isCompletedManually, once true, stays true for the rest of the
     * call.
     */
    private void setJFEventInstancesFromXML( XmlPullParser xpp, Object owner ) throws XmlPullParserException, IOException, JFException {
        JFEventInstance eventins = null;
        JFEvent event = null;
        JFTime time = null;
        String runtimeInfo = null;
        String triggerFile = null;
        boolean isCompletedManually = false;
        
        if(!xpp.isEmptyElementTag()) {
            int event_type = xpp.nextTag();
            while(true) {
                if(event_type == XmlPullParser.START_TAG) {
                    // item opens a new event instance; the fields below fill it until the item
                    // closes.
                    if(xpp.getName().equals("item"))
                        eventins = new JFEventInstance();
                    else if(xpp.getName().equalsIgnoreCase("Event")){
                        Map<String, String> attrs = getJFEventAttributes(xpp);
                        
                        // the event name is expected in a CDATA section
                        if (xpp.nextToken() == XmlPullParser.CDSECT) {
                            String eventName = xpp.getText();
                            // for linked events, the name contains (number:activityname);
                            // strip the number to look up the event
                            eventName = getJFEventNameFromCDSECT(eventName);
                            // The stripped name is looked up first as given, then under the proxy
                            // prefix.
                            event = events.get(eventName);
                            if (event == null) {
                                event = events.get(PROXY_EVENT_PREFIX + eventName);
                            }
                            if (event == null) {
                                String type = attrs.get("GeneratorType");
                                // An unknown event is created from the raw CDATA text but stored
                                // under the stripped name.
                                event = JFEventFactory.getEventFactory().createEvent(type, xpp.getText());
                                events.put(eventName, event);
                            }
                            // Attributes are written onto the shared event object, so they change
                            // it for every definition that references it.
                            for (Map.Entry<String, String> entry : attrs.entrySet()) {
                                // set all other attributes as they are
                                event.setAttribute(entry.getKey(), entry.getValue());
                            }
                        }
                    } else if(xpp.getName().equalsIgnoreCase("time")) {
                        if (!oldServer) {
                            xpp.nextTag();
                            time = new JFTime(xpp.nextText());
                        } else {
                            try {
                                time = new JFTime(JFDateTimeParser.oldParse(xpp.nextText()));
                            } catch (ParseException pe) {
                                JFDebug.println("JFFlowInstance::fromXML: wrong format of startTime " + pe.getMessage());
                            }
                        }
                    }
                    else if(xpp.getName().equalsIgnoreCase("RuntimeInfo"))
                        runtimeInfo = xpp.nextText();
                    else if(xpp.getName().equalsIgnoreCase("TriggerFile")) {
                        triggerFile = xpp.nextText();
                    } else if(xpp.getName().equalsIgnoreCase("CompletedManually")) {
                        // Only the exact text Yes sets the flag.
                        if ("Yes".equals(xpp.nextText())) {
                            isCompletedManually = true;
                        }
                    }
                } else if(event_type == XmlPullParser.END_TAG) {
                    // Returning here leaves the cursor on the closing events tag for the caller.
                    if(xpp.getName().equals("events")) return;
                    if(xpp.getName().equals("item")) {
                        // The event's target is resolved by name lookups that also accept instance
                        // names.
                        setupJFEvent(event);
                        eventins.setJFEventDefinition(event);
                        eventins.setRuntimeInfo(runtimeInfo);
                        eventins.setTime(time);
                        eventins.setTriggerFile(triggerFile);
                        eventins.setCompletedManually(isCompletedManually);
                        // Link events are wrapped so later code can pick them out by type, as the
                        // instance readers do when registering link event instances.
                        if (event.getEventGeneratorType().equals("link")) {
                            if(owner instanceof JFFlowInstance)
                                ((JFFlowInstance)owner).addJFEventInstance(
                                        new JFLinkEventInstance(eventins));
                            else if(owner instanceof JFJobInstance)
                                ((JFJobInstance)owner).addJFEventInstance(
                                        new JFLinkEventInstance(eventins));
                            else if(owner instanceof JFFlowArrayInstance)
                                ((JFFlowArrayInstance) owner).addJFEventInstance(
                                        new JFLinkEventInstance(eventins));
                        } else {
                            if(owner instanceof JFFlowInstance)
                                ((JFFlowInstance)owner).addJFEventInstance(eventins);
                            else if(owner instanceof JFJobInstance)
                                ((JFJobInstance)owner).addJFEventInstance(eventins);
                            else if(owner instanceof JFFlowArrayInstance)
                                ((JFFlowArrayInstance) owner).addJFEventInstance(eventins);
                        }
                    }
                }
                
                event_type = xpp.next();
            }
        }
        
        // Reached only for a self-closing events tag, moving to the next tag.
        xpp.nextTag();
    }

    /**
     * Get a JFTemplateData from XML.
     * @param xpp
     * @return The template data read from the XML.
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws java.io.IOException
     */
    private JFTemplateData getJFTemplateJobFromXML(XmlPullParser xpp) throws XmlPullParserException, IOException, JFException {
        // Starts on the TemplateData start tag and reads Execution and Submission parameters up to
        // its closing tag. An Execution without a Type throws a JFException.
        String ttName = xpp.getAttributeValue(null, "TemplateName");
        String ttVersion = xpp.getAttributeValue(null, "Version");
        JFTemplateData tt = new JFTemplateData();
        tt.setTemplateName(ttName);
        tt.setVersion(ttVersion);
        while (xpp.getEventType() != XmlPullParser.END_TAG
                || !xpp.getName().equals("TemplateData")) {
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                if (xpp.getName().equals("Execution")) {
                    //  * &lt;Execution Type="${execType}" Action="${ATTR_VALUE}"&gt;
                    String execType = xpp.getAttributeValue(null, "Type");
                    String execAction = xpp.getAttributeValue(null, "Action");
                    if (execType != null && execType.length() > 0) {
                        // execution type codes: lsf 0, oracle 1, zos 2, script 3, others 4
                        int code;
                        // Known types map to their codes and any other, such as sas, to
                        // EXECUTION_TYPE_OTHER, while the original string is kept as well.
                        if (execType.equals("lsf")) {
                            code = JFTemplateData.EXECUTION_TYPE_LSF;
                        } else if (execType.equals("script")) {
                            code = JFTemplateData.EXECUTION_TYPE_SCRIPT;
                        } else if (execType.equals("oracle")) {
                            code = JFTemplateData.EXECUTION_TYPE_ORACLE;
                        } else if (execType.equals("zos")) {
                            code = JFTemplateData.EXECUTION_TYPE_ZOS;
                        } else {
                            code = JFTemplateData.EXECUTION_TYPE_OTHER;
                        }
                        tt.setExecutionTypeString(execType);
                        tt.setExecutionType(code);
                        tt.setExecutionAction(execAction);
                        //get execution parameters if there is
                        tt.setExecutionParameters(getJFTemplateParameterListFromXML(xpp, xpp.getName()));
                    } else {
                        throw new JFException(JFResource.getString("TEMPLATE_DATA_INVALID") + ": "
                                + JFResource.getString("TEMPLAET_TYPE_NOT_DEFINED"));
                    }
                } else if (xpp.getName().equals("Submission")) {
                    //get submission parameters if there is
                    tt.setSubmissionParameters(getJFTemplateParameterListFromXML(xpp, xpp.getName()));
                }
            }
            xpp.next();
        }
        return tt;
    }
    
    /**
     * Reads every Param up to the closing end tag. A self-closing Param has one input from its
     * Input attribute; otherwise each Repeat child adds one input in document order, so two Repeat
     * children give a two-element array. A missing Name, Input or Repeat Input throws a
     * JFException with the same message text.
     */
    private JFTemplateParameterList getJFTemplateParameterListFromXML(XmlPullParser xpp, String end)
    throws XmlPullParserException, IOException, JFException {
        JFTemplateParameterList parameters = new JFTemplateParameterList();

        while (xpp.getEventType() != XmlPullParser.END_TAG
                || !xpp.getName().equals(end)) {
            if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals("Param")) {
                JFTemplateParameter parameter = new JFTemplateParameter();
                String name = xpp.getAttributeValue(null, "Name");
                if (name == null) {
                    throw new JFException(JFResource.getString("TEMPLATE_INVALID_CONTENT") + ":" + JFResource.getString("TEMPLATE_PARAM_NAME_NULL"));
                }
                parameter.setName(name);
                String caption = xpp.getAttributeValue(null, "Caption");
                // A caption made only of spaces is not stored.
                if (caption != null && caption.trim().length() > 0) {
                    parameter.setCaption(caption);
                }

                String[] inputs = null;
                if (xpp.isEmptyElementTag()) {
                    String in = xpp.getAttributeValue(null, "Input");
                    if (in == null) {
                        throw new JFException(JFResource.getString("TEMPLATE_INVALID_CONTENT") + ":" + JFResource.getString("TEMPLATE_PARAM_NAME_NULL"));
                    }
                    
                    //initialize the input
                    inputs = new String[]{in};

                } else {
                    List<String> ins = new ArrayList<String>();

                    while (xpp.getEventType() != XmlPullParser.END_TAG
                            || !xpp.getName().equals("Param")) {

                        if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals("Repeat")) {
                            String in = xpp.getAttributeValue(null, "Input");
                            if (in == null) {
                                throw new JFException(JFResource.getString("TEMPLATE_INVALID_CONTENT") + ":" + JFResource.getString("TEMPLATE_PARAM_NAME_NULL"));
                            }
                            ins.add(in);
                        }
                        xpp.next();
                    }

                    inputs = new String[ins.size()];
                    ins.toArray(inputs);
                }

                parameter.setUserInput(inputs);
                parameters.addParameter(parameter);

            }

            xpp.next();
        }
        
        return parameters;
    }

    /**
     * Tries the name as given, then without the part up to the first ':'; for example U:F:J falls
     * back to F:J.
     */
    private JFJob getJobDefByName(String jobName) {
        JFJob job = this.jobs.get(jobName);
        if (job == null) {
            // try flow instance name
            String name = getDefinitionNameFromInstanceName(jobName);
            job = this.jobs.get(name);
        }
        return job;
    }

    /**
     * Checks the main flow by full name, then by the name after the first ':', then subFlows with
     * the full name and with that shortened name.
     */
    private JFFlow getFlowDefByName(String flowName) {
        JFFlow flow = null;
        if (flowName.equals(this.mainFlow.getName())) {
            flow = this.mainFlow;
        } else if (getDefinitionNameFromInstanceName(flowName).equals(this.mainFlow.getName())) {
            // sub flow instance within mainflow
            flow = this.mainFlow;
        } else {
            // sub-flow instance name
            flow = this.subFlows.get(flowName);
            if (flow == null) {
                // then it should be defined flow or sub-flow instance of defined flow
                String name = getDefinitionNameFromInstanceName(flowName);
                flow = this.subFlows.get(name);
            }
        }
        return flow;
    }

    /**
     * Same two-step lookup as for jobs, against jobArrays.
     */
    private JFJobArray getJobArrayDefByName(String jobArrName) {
        JFJobArray jfJobArr = this.jobArrays.get(jobArrName);
        if (jfJobArr == null) {
            // try flow instance name
            String name = getDefinitionNameFromInstanceName(jobArrName);
            jfJobArr = this.jobArrays.get(name);
        }
        return jfJobArr;
    }

    /**
     * Same two-step lookup, against flowArrays.
     */
    private JFFlowArray getFlowArrayDefByName(String flowArrName) {
        JFFlowArray jfFlowArr = this.flowArrays.get(flowArrName);
        if (jfFlowArr == null) {
            // try flow instance name
            String name = getDefinitionNameFromInstanceName(flowArrName);
            jfFlowArr = this.flowArrays.get(name);
        }
        return jfFlowArr;
    }

    /**
     * Only looks targets up by name and never creates placeholders, so an unknown target leaves
     * the reference null; compare _setupJFEvent, which creates them.
     */
    private void setupJFEvent(JFEvent evt) {
        String eventType = evt.getEventGeneratorType();
        if (eventType.equals("lsf")
                || eventType.equals("manual")
                || eventType.equals("otherbatch")
                || eventType.equals("local")) {
            JFJobEvent e = (JFJobEvent)evt;
            e.m_jobRef = getJobDefByName(e.m_jobName);
        } else if (eventType.equals("variable")) {
            JFVariableEvent e = (JFVariableEvent)evt;
            e.m_jobRef = getJobDefByName(e.m_jobName);
        } else if (eventType.equals("link")) {
            JFLinkEvent e = (JFLinkEvent)evt;
            e.m_linkJobRef = getJobDefByName(e.m_linkJobName);
        } else if (eventType.equals("flow")) {
            JFFlowEvent e = (JFFlowEvent)evt;
            e.m_flowRef = getFlowDefByName(e.m_flowName);
        } else if (eventType.equals("jobarray")) {
            JFJobArrayEvent e = (JFJobArrayEvent)evt;
            e.m_jobArrRef = getJobArrayDefByName(e.m_jobArrName);
        } else if (eventType.equals("flowarray")) {
            JFFlowArrayEvent e = (JFFlowArrayEvent)evt;
            e.m_flowArrRef = getFlowArrayDefByName(e.m_flowArrName);
        } else if (eventType.equals("dynamicflow")) {
            // nothing to set up
        } else if (eventType.equals("dynamicflowarray")) {
            // nothing to set up
        } else if (eventType.equals("FileAgent_v1.0")) {
        } else if (eventType.equals("job_except")) {
            JFJobExceptionEvent e = (JFJobExceptionEvent)evt;
            e.m_jobRef = getJobDefByName(e.m_jobName);
        } else if (eventType.equals("jobarray_except")) {
            JFJobArrayExceptionEvent e = (JFJobArrayExceptionEvent)evt;
            e.m_jobArrRef = getJobArrayDefByName(e.m_jobArrName);
        } else if (eventType.equals("flowarray_except")) {
            JFFlowArrayExceptionEvent e = (JFFlowArrayExceptionEvent)evt;
            e.m_flowArrRef = getFlowArrayDefByName(e.m_flowArrName);
        } else if (eventType.equals("dynamicflowarray_except")) {
            // nothing to set up
        } else if (eventType.equals("dynamicflow_except")) {
            // nothing to set up
        } else if (eventType.equals("flow_except")) {
            JFFlowExceptionEvent e = (JFFlowExceptionEvent)evt;
            e.m_flowRef = getFlowDefByName(e.m_flowName);
        }
    }

    /**
     * It will have the format of FlowName:JobName
     * @param instanceName JFJob instance name
     * @return the part before the last ':', the parent flow's name of the given JFJob instance
     */
    private String getJFFlowNameFromJFJobName(String instanceName) {
        // With no ':' lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException,
        // so every job name passed here must contain one.
        return instanceName.substring(0, instanceName.lastIndexOf(":"));
    }

    /**
     * Get the definition name from the instance name: everything after the first ':',
     * for example ParentFlow:SubFlow:Job gives SubFlow:Job.
     * @param instanceName instance name
     * @return the definition name
     */
    private String getDefinitionNameFromInstanceName(String instanceName) {
        // With no ':' indexOf gives -1, so the whole name is returned; for example F gives F.
        return instanceName.substring(instanceName.indexOf(":") + 1);
    }

    /**
     * Get the name of the parent definition: everything before the last ':'.
     * @param defName definition name
     * @return the parent definition name
     */
    private String getParentDefinitionName(String defName)  {
        // As with job names, a name without ':' makes substring throw
        // StringIndexOutOfBoundsException.
        return defName.substring(0, defName.lastIndexOf(":"));
    }

    /**
     * Removes a numeric prefix inside the parentheses; for example a(12:act) gives a(act), while
     * F:e stays F:e because F is not a number. A name with no '(' that starts with digits and a
     * ':', such as 7:x, comes back as x.
     */
    private String getJFEventNameFromCDSECT(String eventName) {
        String pos = null;
        String event = null;
        try {
            // if anything in this block fails, the whole string is used as the event name,
            // even if it contains (number:signname)
            pos = eventName.substring(eventName.indexOf("(") + 1, eventName.length());
            event = eventName.substring(0, eventName.indexOf("(") + 1) + pos.substring(pos.indexOf(":") + 1);
            // if current event name is not in right format, we will get exception here
            Integer.parseInt(pos.substring(0, pos.indexOf(":")));
        } catch (Exception e) {
            event = eventName;
        }
        return event;
    }
}
