package com.platform.LSFJobFlow.api;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>JFXMLSource</code> creates a JFFlow object from an XML data source.
 *
 * An instance of this class uses the org.w3c.dom interfaces to iteratively
 * parse the incoming XML document and create a JFFlow object tree.
 */
class JFXMLSource implements JFFlowSource
{
  Node m_root = null;

  /**
   * Create a Flow source given an org.w3c.Node as a root
   */
  public JFXMLSource(Node root)
  {
    m_root = root;
  }

  public JFFlow createFlow() throws JFException
  {
    // The document element must be passed, not the Document itself, whose node type is not
    // ELEMENT_NODE. m_root must not be null.
    if (m_root.getNodeType() != Node.ELEMENT_NODE)
    {
      throw new JFException (JFResource.getString("DEFN_ROOT_NOT_ELEMENT"));
    }

    // Extract information from the JobflowDef element
    Element e = (Element)m_root;

    // Check for the version; must be present, and must be 3.0.
    String version = e.getAttribute("DTDVersion");
    // DOM returns "" for an absent attribute. Only the exact string "3.0" is accepted, so "3" or "
    // 3.0" is rejected.
    if (version.equals(""))
    {
      throw new JFException (JFResource.getString("DEFN_VERSION_UNSUPPORTED"));
    }
    if (!"3.0".equals(version))
    {
      throw new JFException (JFResource.getString("DEFN_VERSION_UNSUPPORTED"));
    }

    // Get the mainflow name
    String mainName = e.getAttribute("MainEntry");
    if (mainName.equals(""))
    {
      throw new JFException (JFResource.getString("DEFN_MAIN_UNSPECIFIED"));
    }
    String description = getAttributeOrNull(e, "Description");
    String exitCond = getAttributeOrNull(e, "ExitConditionIgnoreWaitingActivities");
    String behaviour = getAttributeOrNull(e, "EndBehaviour");
    String flowStateMailWhen = getAttributeOrNull(e, "FlowStateMailWhen");
    String mailDest = getAttributeOrNull(e, "MailDestination");
    String exclusive = getAttributeOrNull(e, "Exclusive");
    String updateType = getAttributeOrNull(e, "UpdateType");
    String envVars = convertToXMLAttrString(getAttributeOrNull(e, "FlowEnvVars"));
    String workingDir = convertToXMLAttrString(getAttributeOrNull(e, "FlowWorkingDir"));
    String exitCodeRule = convertToXMLAttrString(getAttributeOrNull(e, "ExitCodeRule"));
    String owner = convertToXMLAttrString(getAttributeOrNull(e, "Owner"));

    // Get all children
    NodeList nl = e.getChildNodes();

    // Get all JobDefs, and all FlowDefs.  Let's leave the events to be the
    // last ones.
    Hashtable jobPool = new Hashtable();
    Hashtable dynamicFlowPool = new Hashtable();
    Hashtable subFlowPool = new Hashtable();
    Hashtable subFlowElementPool = new Hashtable();
    // Only direct child elements of the root are pooled. Other tags are ignored. A repeated name
    // replaces the earlier entry, so the last definition wins.
    for ( int i=0; i < nl.getLength(); i++ )
    {
      if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
      {
        Element el = (Element)nl.item(i);
        if (el.getTagName().equals("JobDef"))
        {
          String name = el.getAttribute("Name");
          if (name.equals(""))
          {
            throw new JFException(JFResource.getString("DEFN_NONAME_JOB"));
          }

          // Put it into the job pool
          jobPool.put(name, getJob(el));
        }
        else if (el.getTagName().equals("JobFlowDef"))
        {
          String name = el.getAttribute("Name");
          if (name.equals(""))
          {
            throw new JFException(JFResource.getString("DEFN_NONAME_FLOW"));
          }

          // Put the flow into the pool
          subFlowPool.put(name, new JFFlow(getName(name)));

          // And put the element into the element pool
          subFlowElementPool.put(name, el);
        }
        else if (el.getTagName().equals("JobDynamicFlowDef"))
        {
          String name = el.getAttribute("Name");
          if (name.equals(""))
          {
            throw new JFException(JFResource.getString("DEFN_NONAME_FLOW"));
          }

          // Put the flow into the pool
          dynamicFlowPool.put(name, getDynamicFlow(el));
        }
      }
    }

    // Get the main flow
    JFFlow mainFlow = getFlow(mainName, jobPool, dynamicFlowPool, subFlowPool, subFlowElementPool);

    // Re-set the main flow name, and set its description
    mainFlow.setName(mainName);
    // These run after getFlow, so values on the root element override the same attributes copied
    // from the JobFlowDef element. The values from Description to UpdateType are stored as they
    // are read. The decoded ones below come back unchanged, except that a literal "<newline>"
    // becomes a single space.
    if (description != null)
      mainFlow.setAttribute("Description", description);

    if (exitCond != null)
      mainFlow.setAttribute("ExitConditionIgnoreWaitingActivities", exitCond);

    if (behaviour != null)
      mainFlow.setAttribute("EndBehaviour", behaviour);

    if (mailDest != null)
      mainFlow.setAttribute("MailDestination", mailDest);

    if (flowStateMailWhen != null)
      mainFlow.setAttribute("FlowStateMailWhen", flowStateMailWhen);

    if (exclusive != null)
      mainFlow.setAttribute("Exclusive", exclusive);

    if (updateType != null)
      mainFlow.setAttribute("UpdateType", updateType);

    if (envVars != null)
      mainFlow.setAttribute("FlowEnvVars", decodeXML(envVars));

    if (workingDir != null)
      mainFlow.setAttribute("FlowWorkingDir", decodeXML(workingDir));

    if (exitCodeRule != null)
      mainFlow.setAttribute("ExitCodeRule", decodeXML(exitCodeRule));

    if (owner != null)
      mainFlow.setAttribute("Owner", decodeXML(owner));

    // Get output from flow as a whole
    String overrideStdout = convertToXMLAttrString(getAttributeOrNull(e, "FlowOverrideStdout"));
    String createStdout   = convertToXMLAttrString(getAttributeOrNull(e, "FlowCreateStdout"));
    String stdoutDir      = convertToXMLAttrString(getAttributeOrNull(e, "FlowStdoutDir"));
    String stdout         = convertToXMLAttrString(getAttributeOrNull(e, "FlowStdout"));
    String stdoutAutoIndex = convertToXMLAttrString(getAttributeOrNull(e, "FlowStdoutAutoIndex"));
    String useStdoutFrom  = convertToXMLAttrString(getAttributeOrNull(e, "FlowUseStdoutFrom"));

    String overrideStderr = convertToXMLAttrString(getAttributeOrNull(e, "FlowOverrideStderr"));
    String createStderr   = convertToXMLAttrString(getAttributeOrNull(e, "FlowCreateStderr"));
    String stderrDir      = convertToXMLAttrString(getAttributeOrNull(e, "FlowStderrDir"));
    String stderr         = convertToXMLAttrString(getAttributeOrNull(e, "FlowStderr"));
    String stderrAutoIndex = convertToXMLAttrString(getAttributeOrNull(e, "FlowStderrAutoIndex"));
    String useStderrFrom  = convertToXMLAttrString(getAttributeOrNull(e, "FlowUseStderrFrom"));

    // The "use from" values are not stored themselves; their presence
    // only switches the corresponding override flag on.
    if (overrideStdout != null)
      mainFlow.setAttribute("FlowOverrideStdout", decodeXML(overrideStdout));
    if (createStdout != null)
      mainFlow.setAttribute("FlowCreateStdout", decodeXML(createStdout));
    if (stdoutDir != null)
      mainFlow.setAttribute("FlowStdoutDir", decodeXML(stdoutDir));
    if (stdout != null)
      mainFlow.setAttribute("FlowStdout", decodeXML(stdout));
    if (stdoutAutoIndex != null)
      mainFlow.setAttribute("FlowStdoutAutoIndex", decodeXML(stdoutAutoIndex));
    // This runs after the explicit FlowOverrideStdout is set, so a FlowUseStdoutFrom value forces
    // "Yes" even when the override is given as "No".
    if (useStdoutFrom != null)
      mainFlow.setAttribute("FlowOverrideStdout", "Yes");

    if (overrideStderr != null)
      mainFlow.setAttribute("FlowOverrideStderr", decodeXML(overrideStderr));
    if (createStderr != null)
      mainFlow.setAttribute("FlowCreateStderr", decodeXML(createStderr));
    if (stderrDir != null)
      mainFlow.setAttribute("FlowStderrDir", decodeXML(stderrDir));
    if (stderr != null)
      mainFlow.setAttribute("FlowStderr", decodeXML(stderr));
    if (stderrAutoIndex != null)
      mainFlow.setAttribute("FlowStderrAutoIndex", decodeXML(stderrAutoIndex));
    // This has the same ordering as stdout: FlowUseStderrFrom forces "Yes" over an explicit
    // FlowOverrideStderr.
    if (useStderrFrom != null)
      mainFlow.setAttribute("FlowOverrideStderr", "Yes");

    return mainFlow;
  }

  // The value of an attribute of the root element, or null when the element does not have it
  // (DOM's getAttribute gives "" for an absent attribute).
  private static String getAttributeOrNull(Element e, String name)
  {
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }

  // Return the flow object as specifieid by the name
  private JFFlow getFlow(String name, Map jobPool, Map dynamicFlowPool, Map subFlowPool, Map subFlowElementPool) throws JFException
  {
    // Get the element using the name
    Element flowElement = (Element)subFlowElementPool.get(name);

    // Hashtable underlying all our subroutines
    Hashtable jobArrPool = new Hashtable();
    Hashtable dynamicFlowArrPool = new Hashtable();
    Hashtable flowArrPool = new Hashtable();
    List linkList = new LinkedList();
    Hashtable linkEvPool = new Hashtable();

    // Get the flow from the hashtable
    JFFlow flow = (JFFlow)subFlowPool.get(name);
    JFJob termJob = null;

    // Flows created as shells by flow-level events are in the flow pool but not in the element
    // pool, so naming one as a SubFlow activity throws here.
    if ((flowElement == null)||(flow == null))
    {
      throw new JFException(JFResource.getString("DEFN_FLOW_NOT_FOUND", new Object[]{name}));
    }

    // Extract attributes from current element, set on flow
    attributesFromXML(flowElement, flow.getAttributes());

    // Get the activities
    NodeList nl = flowElement.getElementsByTagName("ActivityDef");

    // For each activity, get all the events
    for (int i=0; i < nl.getLength(); i++)
    {
      // ActivityDef elements are gathered from every depth below the flow element, in document
      // order, and not only from direct children.
      Element activityElement = (Element)nl.item(i);
      String actName = activityElement.getAttribute("ImplementRefer");
      String actType = activityElement.getAttribute("ImplementType");
      String indexList = activityElement.getAttribute("IndexList");
      String firstElement = activityElement.getAttribute("FirstElement");
      String lastElement = activityElement.getAttribute("LastElement");

      // The activity must have a name
      if (actName.equals(""))
      {
        throw new JFException(JFResource.getString("DEFN_MISSING_ATTR", new Object[]{name}));
      }

      // Get child events from this element
      NodeList nlEvents = activityElement.getElementsByTagName("Events");
      Element eventsElement = null;
      JFEvent es[] = null;
      // An activity without an Events element keeps null events and AND (0) combination.
      int combinationOp = JFFlow.COMB_AND;

      // Just get the next one; there's only one
      if (nlEvents.getLength() > 0)
      {
        // Only the first Events descendant is used.
        eventsElement = (Element)nlEvents.item(0);
        es = getEvents(eventsElement, jobPool, subFlowPool, dynamicFlowPool, jobArrPool, flowArrPool, dynamicFlowArrPool, linkList, false);
        combinationOp = getEventsCombination(eventsElement);
      }

      // Get handler events from this element
      NodeList nlHandlers = activityElement.getElementsByTagName("Exceptions");
      List handlerList = new LinkedList();

      if (nlHandlers.getLength() > 0)
      {
        handlerList = getHandlers((Element)nlHandlers.item(0), jobPool, subFlowPool, dynamicFlowPool, jobArrPool, flowArrPool, dynamicFlowArrPool, linkList, false);
      }

      if (actType.equals("Job"))
      {
        // Now call activity-add-job
        JFJob job = (JFJob)jobPool.get(actName);
        if (job == null)
        {
          throw new JFException(JFResource.getString("DEFN_JOB_NOT_FOUND", new Object[]{actName}));
        }
        // Jobs are shared through jobPool, so a second activity implementing the same job replaces
        // this handler list and merges its attributes into the same object.
        job.m_handlerList = handlerList;

        // The link job's own events are recorded under its name for the bridging step at the end.
        // A later activity for the same job replaces the entry.
        if (job.getExecutionType().equals("link"))
        {
          // Put the events on the list for linking
          linkEvPool.put(actName, new JFLinkEvent(es, combinationOp));
        }

        // When several link jobs carry ExitCodeValue, the last one read becomes the termination
        // job.
        if (job.getExecutionType().equals("link") && (job.getAttribute("ExitCodeValue") != null))
        {
          termJob = job;
        }

        // Set the attributes for this job
        job.setAttributes(attributesFromXML(activityElement, job.getAttributes()));

        // IndexList being present at all, even empty, makes this a job array activity.
        if (!activityElement.hasAttribute("IndexList"))
        {
          flow.m_activities.add(flow.new Activity(job.getName(), job, es, combinationOp));
        }
        else
        {
          // Get the array from the pool
          JFJobArray jobArr = (JFJobArray)jobArrPool.get(actName);
          // There is one array per job name within each getFlow call, possibly created earlier by
          // an event reference. setArrayIndex runs on every activity, so the IndexList of the last
          // activity for that job is the one kept.
          if (jobArr == null)
          {
            // Need to create the array
            jobArr = new JFJobArray(job.getName(), job, indexList);
            // Add the array to the pool
            jobArrPool.put(actName, jobArr);
          }

          // Set the array index on the array
          jobArr.setArrayIndex(indexList);

          // Now add the job as a job array
          flow.m_activities.add(flow.new Activity(job.getName(), jobArr, es, combinationOp));
        }
      }
      else if (actType.equals("SubFlow"))
      {
        // This recurses with the shared job and flow pools but fresh array pools and a fresh link
        // list, so arrays and link bridging are per flow.
        JFFlow subflow = getFlow(actName, jobPool, dynamicFlowPool, subFlowPool, subFlowElementPool);

        if (subflow == null)
        {
          throw new JFException(JFResource.getString("DEFN_FLOW_NOT_FOUND", new Object[]{actName}));
        }

        subflow.m_handlerList = handlerList;

        // Set attributes
        subflow.setAttributes(attributesFromXML(activityElement, subflow.getAttributes()));

        // FirstElement being present decides the array form. LastElement reads as "" when absent.
        if (!activityElement.hasAttribute("FirstElement"))
        {
          flow.m_activities.add(flow.new Activity(subflow.getName(), subflow, es, combinationOp));
        }
        else
        {
          // Get the array from the pool
          JFFlowArray subflowArr = (JFFlowArray)flowArrPool.get(actName);
          if (subflowArr == null)
          {
            // Need to create the array
            subflowArr = new JFFlowArray(subflow.getName(), subflow, firstElement, lastElement);
            // Add the array to the pool
            flowArrPool.put(actName, subflowArr);
          }

          // Set the flow start/end indices
          subflowArr.setFirstElement(firstElement);
          subflowArr.setLastElement(lastElement);

          // Add activity
          flow.m_activities.add(flow.new Activity(subflowArr.getName(), subflowArr, es, combinationOp));
        }
      }
      else if (actType.equals("DynamicSubFlow"))
      {
        // Dynamic flows are fully built up front by getDynamicFlow, so there is no recursion here.
        JFDynamicFlow subflow = (JFDynamicFlow)dynamicFlowPool.get(actName);

        if (subflow == null)
        {
          throw new JFException(JFResource.getString("DEFN_FLOW_NOT_FOUND", new Object[]{actName}));
        }

        // Set attributes
        subflow.setAttributes(attributesFromXML(activityElement, subflow.getAttributes()));

        if (!activityElement.hasAttribute("FirstElement"))
        {
          flow.m_activities.add(flow.new Activity(subflow.getName(), subflow, es, combinationOp));
        }
        else
        {
          // Get the array from the pool
          JFDynamicFlowArray subflowArr = (JFDynamicFlowArray)dynamicFlowArrPool.get(actName);
          if (subflowArr == null)
          {
            // Need to create the array
            subflowArr = new JFDynamicFlowArray(subflow.getName(), subflow, firstElement, lastElement);
            // Add the array to the pool
            dynamicFlowArrPool.put(actName, subflowArr);
          }

          // Set the flow start/end indices
          subflowArr.setFirstElement(firstElement);
          subflowArr.setLastElement(lastElement);

          // Add activity
          flow.m_activities.add(flow.new Activity(subflowArr.getName(), subflowArr, es, combinationOp));
        }
      }
    }

    // Unlike ActivityDef, these are direct children only, and their names are matched ignoring
    // case.
    NodeList childNodes = flowElement.getChildNodes();
    for (int i=0; i<childNodes.getLength(); i++)
    {
      Node childNode;
      childNode = childNodes.item(i);
      if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equalsIgnoreCase("FlowVersion"))
      {
        JFFlowVersion flowVersion = new JFFlowVersion();
        flowVersion.fromXML(childNode);

        flow.setFlowVersion(flowVersion);
      }
      // Flow-level trigger events pass allowCreate as true, so a flow or dynamic flow they name
      // that is not yet pooled is created as an empty shell and put into the shared pool, where
      // later lookups will find it.
      if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equalsIgnoreCase("Events"))
      {
        Element eventNode = (Element) childNode;
        flow.setTriggerEvents(getEvents(eventNode,jobPool,
                                   subFlowPool,dynamicFlowPool,
                                    jobArrPool,flowArrPool,dynamicFlowArrPool, 
                                    linkList, true),getEventsCombination(eventNode));
      }
      if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equalsIgnoreCase("TriggeredEvents"))
      {
        List eventInstances = new LinkedList();
        int eventnum = childNode.getChildNodes().getLength();
        for (int eventCounter = 0; eventCounter < eventnum; eventCounter ++)
        {
          JFEventInstance eventInstance = new JFEventInstance();
          Node eventNode = childNode.getChildNodes().item(eventCounter);
          eventInstance.fromXML(eventNode);
          eventInstances.add(eventInstance);
        }
        // An empty TriggeredEvents element leaves the flow's triggered events unset.
        if (eventInstances.size() > 0)
        {
          JFEventInstance[] eventInstanceArray = new JFEventInstance[eventInstances.size()];
          eventInstances.toArray(eventInstanceArray);
          flow.setTriggeredEvents(eventInstanceArray);
        }
      }
      if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equalsIgnoreCase("Exceptions"))
      {
        // A flow-level Exceptions element replaces any handler list already set on this flow, for
        // example one set as a subflow activity.
        flow.m_handlerList = getHandlers((Element) childNode,jobPool,
                                    subFlowPool,dynamicFlowPool,
                                    jobArrPool,flowArrPool,dynamicFlowArrPool, linkList, true);
      }
    }

    // Set the termination job name
    if (termJob != null)
    {
      flow.m_termJob = termJob;

      if (termJob.getAttribute("ExitCodeValue") != null)
      {
        // ExitCodeValue is a comma-separated list, and each entry is stripped of scope. For
        // example, "Main:F1:J1,J2" gives the list [J1, J2].
        StringTokenizer st = new StringTokenizer(termJob.getAttribute("ExitCodeValue"), ",");
        flow.m_termActivities = new LinkedList();
        while (st.hasMoreTokens())
        {
          flow.m_termActivities.add(getName(st.nextToken()));
        }
      }
    }

    // Now fill in the events for all the linked jobs
    JFLinkEvent outEv;
    // This runs only after every activity is read, because a link event may name a job whose
    // activity appears later in the flow. Each collected link event takes over the events array
    // and combination of the activity that implements its linked job, sharing the array rather
    // than copying it. A linked job with no such activity in this flow throws.
    Iterator it = linkList.iterator();
    while (it.hasNext())
    {
      JFLinkEvent inEv = (JFLinkEvent)it.next();
      outEv = (JFLinkEvent)linkEvPool.get(inEv.m_linkJobName);
      if (outEv == null)
      {
        throw new JFException(JFResource.getString("DEFN_LINK_MISSING_EVS", new Object[]{flow.getName()}));
      }
      // need to copy over the events
      inEv.m_events = outEv.m_events;
      inEv.m_combinationOp = outEv.m_combinationOp;
    }

    // return the flow that you've just constructed
    return flow;
  }

  // Build events from XML information.  Note that to handle forward
  // references, the structures for jobs, flows, and arrays must
  // be specified.  If some of these elements are missing for an event,
  // they may be created and placed into the passed-in structure for
  // later use.
  //
  // Note that for all new elements that get created, there is a situation
  // where a JFJob can still be a proxy -- this is if the attribute states
  // that the job is a proxy.
  private JFEvent[] getEvents(Element eventsElement, Map jobPool, Map flowPool, Map dynamicFlowPool, Map jobArrPool, Map flowArrPool, Map dynamicFlowArrPool, List linkList, boolean allowCreate) throws JFException
  {
    // A null element gives null rather than an empty array. getHandlers treats both as having no
    // event.
    if (eventsElement == null)
      return null;

    // Get the events
    NodeList nlEvents = eventsElement.getElementsByTagName("Event");
    // Event elements are gathered from all depths, so events nested deeper inside this element are
    // included.
    JFEvent es[] = new JFEvent[nlEvents.getLength()];

    // Now create the events
    JFEventFactory evFactory = JFEventFactory.getEventFactory();
    for (int j = 0; j < nlEvents.getLength(); j++)
    {
      // Get the element corresponding to this event
      Element evElement = (Element)nlEvents.item(j);
      String genType = evElement.getAttribute("GeneratorType");
      if (genType.equals(""))
      {
        throw new JFException(JFResource.getString("DEFN_EVENT_NOGEN"));
      }
      // The first child must be text or CDATA holding the event definition. A comment or element
      // placed first is rejected.
      Node child = evElement.getFirstChild();
      if ((child == null) || (child.getNodeType() != Node.TEXT_NODE) &&
          (child.getNodeType() != Node.CDATA_SECTION_NODE))
      {
        throw new JFException(JFResource.getString("DEFN_NO_EVENTDEF"));
      }

      // Add the event
      es[j] = evFactory.createEvent(genType, child.getNodeValue());

      // Copy over attributes from event XML
      es[j].setAttributes(attributesFromXML(evElement, null));

      // Set the job, flow, arr fields
      if (genType.equals("lsf")    ||
          genType.equals("manual") ||
          genType.equals("otherbatch") ||
          genType.equals("local"))
      {
        // Keep the original generator type on the event
        ((JFJobEvent)es[j]).setEventGeneratorType(genType);

        // Get or create the job
        JFJob job = (JFJob)jobPool.get(((JFJobEvent)es[j]).m_jobName);
        // A job event on a "link" job is swapped for a link event built from the same text. The
        // swap keeps neither the attributes copied above nor the generator type set above. The
        // link block below then resolves it.
        if ((job != null) && job.getExecutionType().equals("link"))
        {
          // Replace the event with a link event, ignoring the generator type.
          es[j] = evFactory.createEvent("link", child.getNodeValue());
        }
        else
        {
          ((JFJobEvent)es[j]).m_jobRef = job;
          // A missing job is allowed only when the event is marked as a proxy.
          if ((((JFJobEvent)es[j]).m_jobRef == null)&&(!((JFJobEvent)es[j]).isProxy()))
          {
            throw new JFException(JFResource.getString("DEFN_NO_JOBEVENT",
                                                     new Object[]{((JFJobEvent)es[j]).m_jobName}));
          }
        }
      }
      else if (es[j].getEventGeneratorType().equals("variable"))
      {
        // Look up the job that owns the variable
        ((JFVariableEvent)es[j]).m_jobRef =
          (JFJob)jobPool.get(((JFVariableEvent)es[j]).m_jobName);
        if ((((JFVariableEvent)es[j]).m_jobRef == null)&&(!((JFVariableEvent)es[j]).isProxy()))
        {
          throw new JFException(JFResource.getString("DEFN_NO_VARIABLEEVENT",
                                                   new Object[]{((JFVariableEvent)es[j]).m_jobName}));
        }
      }
      else if (es[j].getEventGeneratorType().equals("flow"))
      {
        // Look up the flow
        ((JFFlowEvent)es[j]).m_flowRef =
          (JFFlow)flowPool.get(((JFFlowEvent)es[j]).m_flowName);
        // Activity-level events, where allowCreate is false, must name an existing flow unless
        // they are proxies.
        if ((((JFFlowEvent)es[j]).m_flowRef == null)&&(!((JFFlowEvent)es[j]).isProxy()))
        {
          // Is it allowed?
          if (!allowCreate)
          {
            throw new JFException(JFResource.getString("DEFN_NO_FLOWEVENT", new Object[]{((JFFlowEvent)es[j]).m_flowName}));
          }

          // Need to create the subflow and push it into the pool
          String fname = ((JFFlowEvent)es[j]).m_flowName;
          JFFlow f = new JFFlow(fname);
          flowPool.put(fname, f);

          // Add it to the current event
          ((JFFlowEvent)es[j]).m_flowRef = f;
        }
      }
      else if (es[j].getEventGeneratorType().equals("dynamicflow"))
      {
        // Look up the dynamic flow
        ((JFDynamicFlowEvent)es[j]).m_dynamicFlowRef =
          (JFDynamicFlow)dynamicFlowPool.get(((JFDynamicFlowEvent)es[j]).m_flowName);
        if ((((JFDynamicFlowEvent)es[j]).m_dynamicFlowRef == null)&&(!((JFDynamicFlowEvent)es[j]).isProxy()))
        {
          // Is it allowed?
          if (!allowCreate)
          {
            throw new JFException(JFResource.getString("DEFN_NO_FLOWEVENT", new Object[]{((JFFlowEvent)es[j]).m_flowName}));
          }

          // Need to create the subflow and push it into the pool
          String fname = ((JFDynamicFlowEvent)es[j]).m_flowName;
          JFDynamicFlow f = new JFDynamicFlow(fname);
          dynamicFlowPool.put(fname, f);

          // Add it to the current event
          ((JFDynamicFlowEvent)es[j]).m_dynamicFlowRef = f;
        }
      }
      else if (es[j].getEventGeneratorType().equals("jobarray"))
      {
        // Look for the arr in the pool; if the arr doesn't exist,
        // create it
        ((JFJobArrayEvent)es[j]).m_jobArrRef =
          (JFJobArray)jobArrPool.get(((JFJobArrayEvent)es[j]).m_jobArrName);

        // An array named by an event before its activity is read is created with an empty index
        // list and pooled. The activity that implements it later reuses the same object and sets
        // its index.
        if ((((JFJobArrayEvent)es[j]).m_jobArrRef == null)&&
            (!((JFJobArrayEvent)es[j]).isProxy()))
        {
          // Create it
          String arrName = ((JFJobArrayEvent)es[j]).m_jobArrName;

          // Look up the job in the Job Pool
          JFJob job = (JFJob)jobPool.get(arrName);
          if (job == null)
          {
            throw new JFException(JFResource.getString("DEFN_NO_JOBARRAYEVENT", new Object[]{arrName}));
          }

          // Create the job array
          JFJobArray arr = new JFJobArray(getName(arrName), job, "");

          // Push the arr into the pool
          jobArrPool.put(arrName, arr);

          // Add it to the current event
          ((JFJobArrayEvent)es[j]).m_jobArrRef = arr;
        }
      }
      else if (es[j].getEventGeneratorType().equals("job_except"))
      {
        // Just use the job
        ((JFJobExceptionEvent)es[j]).m_jobRef =
        (JFJob)jobPool.get(((JFJobExceptionEvent)es[j]).m_jobName);

        // There is no proxy exemption: a job exception event must always name a pooled job.
        if (((JFJobExceptionEvent)es[j]).m_jobRef == null)
        {
          throw new JFException(JFResource.getString("DEFN_NO_JOBEXCEPTEVENT", new Object[]{((JFJobExceptionEvent)es[j]).m_jobName}));
        }
      }
      else if (es[j].getEventGeneratorType().equals("jobarray_except"))
      {
        // Look for the arr in the pool; if the arr doesn't exist,
        // create it
        ((JFJobArrayExceptionEvent)es[j]).m_jobArrRef =
          (JFJobArray)jobArrPool.get(((JFJobArrayExceptionEvent)es[j]).m_jobArrName);

        // Unlike job array events, there is no proxy exemption here: the array is always found or
        // created, and the job must exist.
        if ((((JFJobArrayExceptionEvent)es[j]).m_jobArrRef == null))
        {
          // Create it
          String arrName = ((JFJobArrayExceptionEvent)es[j]).m_jobArrName;

          // Look up the job in the Job Pool
          JFJob job = (JFJob)jobPool.get(arrName);
          if (job == null)
          {
            throw new JFException(JFResource.getString("DEFN_NO_JOBARRAYEXCEPTEVENT", new Object[]{arrName}));
          }

          // Create the job array
          JFJobArray arr = new JFJobArray(getName(arrName), job, "");

          // Push the arr into the pool
          jobArrPool.put(arrName, arr);

          // Add it to the current event
          ((JFJobArrayExceptionEvent)es[j]).m_jobArrRef = arr;
        }
      }
      else if (es[j].getEventGeneratorType().equals("flow_except"))
      {
        // Look up the flow
        ((JFFlowExceptionEvent)es[j]).m_flowRef =
        (JFFlow)flowPool.get(((JFFlowExceptionEvent)es[j]).m_flowName);
        if (((JFFlowExceptionEvent)es[j]).m_flowRef == null)
        {
          // Is it allowed?
          if (!allowCreate)
          {
            throw new JFException(JFResource.getString("DEFN_NO_FLOWEXCEPTEVENT", new Object[]{((JFFlowExceptionEvent)es[j]).m_flowName}));
          }

          // Need to create the subflow and push it into the pool
          String fname = ((JFFlowExceptionEvent)es[j]).m_flowName;
          JFFlow f = new JFFlow(fname);
          flowPool.put(fname, f);

          // Add it to the current event
          ((JFFlowExceptionEvent)es[j]).m_flowRef = f;

        }
      }
      else if (es[j].getEventGeneratorType().equals("dynamicflow_except"))
      {
        // Look up the dynamic flow
        ((JFDynamicFlowExceptionEvent)es[j]).m_dynamicFlowRef =
        (JFDynamicFlow)dynamicFlowPool.get(((JFDynamicFlowExceptionEvent)es[j]).m_flowName);
        if (((JFDynamicFlowExceptionEvent)es[j]).m_dynamicFlowRef == null)
        {
          // Is it allowed?
          if (!allowCreate)
          {
            throw new JFException(JFResource.getString("DEFN_NO_FLOWEXCEPTEVENT", new Object[]{((JFDynamicFlowExceptionEvent)es[j]).m_flowName}));
          }

          // Need to create the subflow and push it into the pool
          String fname = ((JFDynamicFlowExceptionEvent)es[j]).m_flowName;
          JFDynamicFlow f = new JFDynamicFlow(fname);
          dynamicFlowPool.put(fname, f);

          // Add it to the current event
          ((JFDynamicFlowExceptionEvent)es[j]).m_dynamicFlowRef = f;

        }
      }
      else if (es[j].getEventGeneratorType().equals("flowarray"))
      {
        // Look for the arr in the pool; if the arr doesn't exist,
        // create it
        ((JFFlowArrayEvent)es[j]).m_flowArrRef =
          (JFFlowArray)flowArrPool.get(((JFFlowArrayEvent)es[j]).m_flowArrName);

        if ((((JFFlowArrayEvent)es[j]).m_flowArrRef == null)&&
            !((JFFlowArrayEvent)es[j]).isProxy())
        {
          // Create it
          String arrName = ((JFFlowArrayEvent)es[j]).m_flowArrName;

          // Look up the flow in the flow pool
          JFFlow f = (JFFlow)flowPool.get(arrName);
          if (f == null)
          {
            throw new JFException(JFResource.getString("DEFN_NO_FLOWARRAYEVENT", new Object[]{arrName}));
          }
          // Create the flow array
          JFFlowArray arr = new JFFlowArray(getName(arrName), f, null, null);

          // Push the arr into the pool
          flowArrPool.put(arrName, arr);

          // Add it to the current event
          ((JFFlowArrayEvent)es[j]).m_flowArrRef = arr;
        }
      }
      else if (es[j].getEventGeneratorType().equals("dynamicflowarray"))
      {
        // Look for the arr in the pool; if the arr doesn't exist,
        // create it
        ((JFDynamicFlowArrayEvent)es[j]).m_dynamicFlowArrRef =
          (JFDynamicFlowArray)dynamicFlowArrPool.get(((JFDynamicFlowArrayEvent)es[j]).m_flowArrName);

        if ((((JFDynamicFlowArrayEvent)es[j]).m_dynamicFlowArrRef == null)&&
            !((JFDynamicFlowArrayEvent)es[j]).isProxy())
        {
          // Create it
          String arrName = ((JFDynamicFlowArrayEvent)es[j]).m_flowArrName;

          // Look up the flow in the dynamic flow pool
          JFDynamicFlow f = (JFDynamicFlow)dynamicFlowPool.get(arrName);
          if (f == null)
          {
            throw new JFException(JFResource.getString("DEFN_NO_FLOWARRAYEVENT", new Object[]{arrName}));
          }
          // Create the flow array
          JFDynamicFlowArray arr = new JFDynamicFlowArray(getName(arrName), f, null, null);

          // Push the arr into the pool
          dynamicFlowArrPool.put(arrName, arr);

          // Add it to the current event
          ((JFDynamicFlowArrayEvent)es[j]).m_dynamicFlowArrRef = arr;
        }
      }
      else if (es[j].getEventGeneratorType().equals("flowarray_except"))
      {
        // Look up the flow array
        ((JFFlowArrayExceptionEvent)es[j]).m_flowArrRef =
          (JFFlowArray)flowArrPool.get(((JFFlowArrayExceptionEvent)es[j]).m_flowArrName);

        if (((JFFlowArrayExceptionEvent)es[j]).m_flowArrRef == null)
        {
          // Create the arr
          String arrName = ((JFFlowArrayExceptionEvent)es[j]).m_flowArrName;
          JFFlow f = (JFFlow)flowPool.get(arrName);
          if (f == null)
          {
            throw new JFException(JFResource.getString("DEFN_NO_FLOWARRAYEXCEPTEVENT", new Object[]{arrName}));
          }

          // Create the arr and place it in the pool
          JFFlowArray arr = new JFFlowArray(getName(arrName), f, null, null);
          flowArrPool.put(arrName, arr);

          // Set the arr on the exception
          ((JFFlowArrayExceptionEvent)es[j]).m_flowArrRef = arr;
        }
      }
      else if (es[j].getEventGeneratorType().equals("dynamicflowarray_except"))
      {
        // Look up the dynamic flow array
        ((JFDynamicFlowArrayExceptionEvent)es[j]).m_dynamicFlowArrRef =
          (JFDynamicFlowArray)dynamicFlowArrPool.get(((JFDynamicFlowArrayExceptionEvent)es[j]).m_flowArrName);

        if (((JFDynamicFlowArrayExceptionEvent)es[j]).m_dynamicFlowArrRef == null)
        {
          // Create the arr
          String arrName = ((JFDynamicFlowArrayExceptionEvent)es[j]).m_flowArrName;
          JFDynamicFlow f = (JFDynamicFlow)dynamicFlowPool.get(arrName);
          if (f == null)
          {
            throw new JFException(JFResource.getString("DEFN_NO_FLOWARRAYEXCEPTEVENT", new Object[]{arrName}));
          }

          // Create the arr and place it in the pool
          JFDynamicFlowArray arr = new JFDynamicFlowArray(getName(arrName), f, null, null);
          dynamicFlowArrPool.put(arrName, arr);

          // Set the arr on the exception
          ((JFDynamicFlowArrayExceptionEvent)es[j]).m_dynamicFlowArrRef = arr;
        }
      }

      // This is a separate check, not part of the chain above, so it handles both events declared
      // as "link" and job events swapped to link.
      if (es[j].getEventGeneratorType().equals("link"))
      {
        // Need to look up the job, in order to find children
        JFLinkEvent ev = (JFLinkEvent)es[j];
        ev.m_linkJobRef = (JFJob)jobPool.get(ev.m_linkJobName);
        if (ev.m_linkJobRef == null)
        {
          throw new JFException(JFResource.getString("DEFN_NO_LINKEVENT", new Object[]{ev.m_linkJobName}));
        }

        // For each event, add to a list, which will be bridged at the
        // end of flow processing.
        linkList.add(ev);
      }

      // Remove the GenType attribute from this event, since Event objects
      // don't have this.
      es[j].getAttributes().remove("GeneratorType");
    }

    return es;
  }


  // Extract handlers from the current element.  Again, like with jobs,
  // flows, etc., referenced resources that have not yet been defined
  // may be created.
  private List getHandlers(Element exceptElement, Map jobPool, Map flowPool, Map dynamicFlowPool, Map jobArrPool, Map flowArrPool, Map dynamicFlowArrPool, List linkList, boolean allowCreate) throws JFException
  {
    // This is the list you ultimately return -- fill it from any
    // handlers in a list contained by the element
    List handlerList = new LinkedList();

    // Initialize the activity name to null
    String actName = null;

    // If the element is null, return an empty list
    if (exceptElement == null)
    {
      return handlerList;
    }

    // Otherwise, extract exceptions from the list of exceptions
    NodeList nlHandlers = exceptElement.getElementsByTagName("Exception");

    // For each one, extract the action, delay, alarm job, and list
    // of events.  Add a JFHandler to the list of handlers.
    for (int j = 0; j < nlHandlers.getLength(); j++)
    {
      // Get the element corresponding to this handler
      Element handlerElement = (Element)nlHandlers.item(j);

      // Get the type attribute.  If not present, throw an exception.
      String type = handlerElement.getAttribute("Type");
      if (type.equals(""))
      {
        throw new JFException(JFResource.getString("DEFN_HANDLER_NOACTION"));
      }

      // Get the delay attribute.  If not present, default to one minute.
      // Any value less than one is converted to 1.
      String minuteStr = handlerElement.getAttribute("Delay");
      // Delay defaults to 1 minute, and values below 1 are raised to 1: "0" and "-5" both give 1.
      // Non-numeric text throws.
      int    minutes   = 1;
      if (!minuteStr.equals(""))
      {
        try
        {
          minutes = Integer.valueOf(minuteStr).intValue();
          if (minutes < 1)
          {
            minutes = 1;
          }
        }
        catch (Exception e)
        {
          throw new JFException(JFResource.getString("DEFN_HANDLER_INV_DELAY"));
        }
      }

      // Get the number of times an activity should be rerun.  Default is 30
      String rerunStr = handlerElement.getAttribute("NumberRerun");
      // NumberRerun defaults to 30. Values outside 1..50 are reset to 30, not clamped, so "60"
      // gives 30 and "0" gives 30.
      int numRerun = JFHandler.NUMBER_RERUN_DEFAULT;
      if (!rerunStr.equals(""))
      {
        try
        {
          numRerun = Integer.valueOf(rerunStr).intValue();
          if ((numRerun < 1)||
              (numRerun > JFHandler.NUMBER_RERUN_LIMIT))
          {
            numRerun = JFHandler.NUMBER_RERUN_DEFAULT;
          }
        }
        catch (Exception e)
        {
          throw new JFException(JFResource.getString("DEFN_HANDLER_INV_NUMBER_RERUN"));
        }
      }

      // Now, get the event(s).
      JFEvent handlerEvent;
      JFEvent evs[] = getEvents(handlerElement, jobPool, flowPool, dynamicFlowPool, jobArrPool, flowArrPool, dynamicFlowArrPool, linkList, allowCreate);

      // If no event is found for this handler, throw an exception.
      if ((evs == null)||(evs.length == 0))
      {
        throw new JFException(JFResource.getString("DEFN_HANDLER_NOEVENT"));
      }

      // Only the first event is used as the handler's trigger event.

      // Build the handler and add it to the list of handlers.
      // Depending on the action, fill the alarm job.
      JFHandler handler;
      // "alarm" is matched exactly, while "Kill" is trimmed and case-insensitive. So " kill " maps
      // to 0, and "Alarm" maps to 1, not 2.
      if (type.equals("alarm"))
      {
        // Get the job element
        NodeList nl = handlerElement.getElementsByTagName("JobDef");

        // No job element indicates an error -- no alarm job specified
        if (nl == null || nl.getLength() == 0)
        {
          throw new JFException(JFResource.getString("HANDLER_ALARM_NULL"));
        }

        // Get the job name from the element
        Element jobEl = (Element)nl.item(0);
        if (jobEl.getAttribute("Name").equals(""))
        {
          throw new JFException(JFResource.getString("HANDLER_ALARM_NAME_INVALID"));
        }

        // Build a JFJob from the job definition element
        JFJob job = getJob(jobEl);

        // Set up the handler with the alarm action (2)
        handler = new JFHandler(evs[0], JFHandler.ALARM, minutes, numRerun);
        // The alarm job comes from the first JobDef below the handler and is not added to any
        // pool.
        handler.setAlarmJob(job);
      }
      else
      {
        // "Kill" maps to action 0; any other type maps to action 1.
        handler =
          new JFHandler(evs[0], (type.trim().equalsIgnoreCase("Kill")) ? JFHandler.KILL : JFHandler.RERUN, minutes, numRerun);
      }
      handlerList.add(handler);
    }
    return handlerList;
  }

  // Get the type of combinatoric operation: 0 for AND, 1 for OR
  private int getEventsCombination(Element eventsElement)
  {
    // If the events element is null, simply return the combination
    // needed (i.e. AND).
    if (eventsElement == null)
    {
      return JFFlow.COMB_AND;
    }

    // Get the combination, and convert it to an int
    String combType = eventsElement.getAttribute("CombinationType");
    // The match is case-sensitive, so "or" falls through to AND.
    if (combType.equals("And"))
    {
      return JFFlow.COMB_AND;
    }
    else if (combType.equals("Or"))
    {
      return JFFlow.COMB_OR;
    }

    // If the combination type is not valid (or not-present), return
    // the default.
    return JFFlow.COMB_AND;
  }


  // Fetch the details of the flow as contained by the element
  JFDynamicFlow getDynamicFlow(Element jfElement) throws JFException
  {
    String name   = jfElement.getAttribute("Name");
    if (name.equals(""))
    {
      // You have to have a name for a flow
      throw new JFException(JFResource.getString("DEFN_NONAME_FLOW"));
    }

    // Create the flow
    JFDynamicFlow flow = new JFDynamicFlow(getName(name));

    NodeList childNodes = jfElement.getChildNodes();
    Element child = null;

    // Each child element becomes a flow attribute
    for (int i=0; i<childNodes.getLength(); i++)
    {
      // This is a likely-succeed, but let's make sure
      if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
      {
        // Extract the child
        child = (Element)childNodes.item(i);
        // Each child element's tag becomes an attribute name with its Value attribute ("" when
        // absent). A repeated tag keeps the last value.
        String attrName = child.getTagName();

        // Set the attribute for the flow
        flow.setAttribute(attrName, child.getAttribute("Value"));
        
        if (attrName.equals("VariableList"))
        {
          // VariableList is stored both as a raw attribute and as parsed variable properties.
          flow.setVarProps(JFCommon.fromVarList(child.getAttribute("Value")));
        }
      }
    }

    return flow;
  }

  // Factory method to fetch the details of the job contained
  // by the element
  JFJob getJob(Element jobElement) throws JFException
  {
    // The job must have a name
    String jobName   = jobElement.getAttribute("Name");
    if (jobName.equals(""))
    {
      throw new JFException(JFResource.getString("DEFN_NONAME_JOB"));
    }

    // Extract other items about the job
    JFJob theJob = null;
    Element child = null;

    // Now, check for a template
    NodeList tdList = jobElement.getElementsByTagName("TemplateData");
    // A TemplateData element at any depth below the JobDef makes this a template job.
    if ((tdList != null) && tdList.getLength() > 0)
    {
      // TemplateJob
      // Create the new template job
      theJob = new JFTemplateJob(getName(jobName));
      try
      {
        ((JFTemplateJob)theJob).initTemplateDataFromXML((Element)tdList.item(0));
      }
      catch (Exception e)
      {
        // Wrap any failure as a JFException
        throw new JFException(e.getMessage());
      }
    }
    else
    {
      // Create the job
      theJob = new JFJob(getName(jobName));
    }

    // Without the attribute, the JFJob default execution type is kept.
    if (jobElement.hasAttribute("ExecutionType"))
    {
      theJob.setExecutionType(jobElement.getAttribute("ExecutionType"));
    }

    // Set the attributes on the job
    NodeList childNodes = jobElement.getChildNodes();
    Element elItem = null;

    for (int i=0; i<childNodes.getLength(); i++)
    {
      // This is a likely-succeed, but let's make sure
      if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
      {
        // Extract the child
        elItem = (Element)childNodes.item(i);
        String attrName = elItem.getTagName();

        // Set the attribute for the job
        if (!attrName.equals("TemplateData"))
        {
          if (attrName.equals("Exceptions"))
          {
            // Job-level handlers resolve against a pool holding only this job, with empty flow and
            // array pools and allowCreate false. Their events can therefore name only this job or
            // proxies, and any link events collected here are never bridged.
            Hashtable tmpJobPool = new Hashtable();
            tmpJobPool.put(jobName, theJob);
            List handlerList =
              getHandlers(elItem, tmpJobPool, new Hashtable(), new Hashtable(), new Hashtable(), new Hashtable(), new Hashtable(), new LinkedList(), false);
            if (handlerList != null)
            {
              Iterator it = handlerList.iterator();
              while (it.hasNext())
              {
                JFHandler handler = (JFHandler)it.next();
                theJob.addHandler(handler);
              }
            }
          }
          else
          {
            // A missing Value attribute stores "".
            theJob.setAttribute(attrName, elItem.getAttribute("Value"));
          }
        }
      }
    }

    return theJob;
  }

  /*
   * getName will hide the scope of the job.  For example,
   * if a job was called "Main:Flow1:Job1", then it will be
   * stripped to "Job1"
   *
   * @param in nameWithScope   -- name of the object not stripped
   * @return String            -- stripped name
   */
  public static String getName(String nameWithScope)
  {
    int colon;

    // Get the position of the last ':' character
    if ( (colon = nameWithScope.lastIndexOf(':'))>= 0)
    {
      // For example, "Main:Flow1:Job1" gives "Job1", "Job1" is returned unchanged, and "A:" gives
      // "".
      return nameWithScope.substring(colon +1);
    }

    return nameWithScope;
  }

  /*
   * mergeName -- given an alias and a name, merge them
   * to get a hidden scope; for instance, "Job1"
   * and "Main" would result in a return value of
   * "Main:Job1"
   *
   * If either alias or name is null, the name is returned.
   *
   * @param    alias        -- an alias for an object
   * @param    name         -- a name for an object
   */
  public static String mergeName(String alias, String name)
  {
    // If either param is null, return the name.
    if ((alias == null)||(name == null))
      return name;

    // If the name has no colon, prefix it with the alias.
    if (name.indexOf(':') < 0)
    {
      // For example, alias "Main" with name "Job1" gives "Main:Job1".
      return alias + ":" + name;
    }
    else if (alias.indexOf(':') < 0)
    {
      // For example, alias "Main" with name "Flow1:Job1" returns "Flow1:Job1" unchanged.
      return name;
    }

    // Extract the main and sub fields from the alias

    StringTokenizer st = new StringTokenizer(alias, ":");
    // A colon-containing alias needs at least two non-empty fields; otherwise nextToken throws
    // NoSuchElementException. Only the first two fields are used.
    String main = st.nextToken();
    String sub  = st.nextToken();

    // Check to see if the name starts with the Main portion of the
    // alias.
    if (name.startsWith(main + ":" + sub + ":"))
    {
      // For example, alias "Main:Flow1" with name "Main:Flow1:Job1" is already fully scoped.
      return name;
    }
    else if (name.startsWith(sub + ":"))
    {
      // For example, alias "Main:Flow1" with name "Flow1:Job1" gives "Main:Flow1:Job1".
      return main + ":" + name;
    }

    // Name refers to either a root-level flow, or a root-level job
    return name;
  }

  /**
   * Copy the recognised attributes of an XML element into a Properties object
   * @param   objElement -- element whose attributes are read
   * @param   properties -- properties to fill; created when null
   */
  static Properties attributesFromXML(Element objElement, Properties properties)
  {
    if (properties==null)
    {
      properties = new Properties();
    }

    NamedNodeMap attributes = objElement.getAttributes();
    for (int i=0; i<attributes.getLength(); i++)
    {
      String name = attributes.item(i).getNodeName();
      // Only the listed names are copied, with raw values. Others, such as IndexList or
      // ImplementRefer, are ignored. A passed-in Properties object is filled in place and
      // returned.
      if (name.equals("PositionX")||
          name.equals("PositionY")||
          name.equals("Description")||
          name.equals("IsProxy")||
          name.equals("EndBehaviour")||
          name.equals("ExitConditionIgnoreWaitingActivities")||
          name.equals("FlowStateMailWhen")||
          name.equals("MailDestination")||
          name.equals("Exclusive")||
          name.equals("UpdateType")||
          name.equals("TargetFlowDefName")||
          name.equals("TargetFlowDefVersion")||
          name.equals("Source")||
          name.equals("Name")||
          name.equals("OnHold")||
          name.equals("ClientTZoffset")||
          name.equals("FlowEnvVars")||
          name.equals("FlowWorkingDir")||
          name.equals("ExitCodeRule")||
          name.equals("ServerTZoffset")||
          name.equals("TimeZone")||
          name.equals("CalExpr")||
          name.equals("CalDesc")||
          name.equals("CalCreationTime")||
          name.equals("NextTimeEvent")||
          name.equals("LastTimeEvent")||
          name.equals("TimeZoneType")||
          name.equals("TimeDuration")||
          name.equals("Owner")||
          name.equals("FlowStdout")||
          name.equals("FlowStderr")||
          name.equals("FlowCreateStdout")||
          name.equals("FlowCreateStderr")||
          name.equals("FlowOverrideStdout")||
          name.equals("FlowOverrideStderr")||
          name.equals("FlowStdoutDir")||
          name.equals("FlowStderrDir")||
          name.equals("FlowStdoutAutoIndex")||
          name.equals("FlowStderrAutoIndex"))
      {
        properties.setProperty(name, attributes.item(i).getNodeValue());
      }
    }
    return properties;
  }

  public static String decodeXML(String inputPattern)
  {
    String temp = inputPattern;
    // For example, "a&amp;b" gives "a&b", and "<newline>" becomes a single space.
    temp = replaceString (temp, "&amp;", "&");
    temp = replaceString (temp, "&lt;", "<");
    temp = replaceString (temp, "&gt;", ">");
    temp = replaceString (temp, "&quot;", "\"");
    temp = replaceString (temp, "&apos;", "'");
    temp = replaceString (temp, "<newline>", " ");
    return temp;
  }

  public static String convertToXMLAttrString(String inputPattern)
  {
    if (inputPattern == null)
    {
      return null;
    }

    String temp = inputPattern;
    // "&" must be escaped first, or the "&" in the entities produced below would be escaped again.
    // Null passes through as null, and "a<b" gives "a&lt;b".
    temp = replaceString (temp, "&", "&amp;");
    temp = replaceString (temp, "<", "&lt;");
    temp = replaceString (temp, ">", "&gt;");
    temp = replaceString (temp, "\"", "&quot;");
    temp = replaceString (temp, "'", "&apos;");
    return temp;
  }

  static String replaceString(String Line, String strStart, String strEnd)
  {
    String temp;


    if ( Line == null )
    {
      return null;
    }
    // An empty search string must return early, since indexOf("") is always 0 and the loop below
    // would never end.
    if (strStart == null || strStart.length() == 0
        || strEnd     == null)
    {
      return Line;
    }

    int    nStartLength = strStart.length() ;
    int    nEndLength = strEnd.length();
    StringBuffer tmpline = new StringBuffer();

    int nPosition=0;

    temp = Line;
    while (true)
    {
      if (temp==null)
        break;
      // Matches are replaced left to right without overlap, and replaced text is not rescanned, so
      // replacing "aa" with "b" in "aaa" gives "ba".
      nPosition = temp.indexOf(strStart);
      if (nPosition<0)
      {
        tmpline.append(temp);
        break;
      }
      tmpline.append(temp.substring(0, nPosition)).append(strEnd);
      temp   = temp.substring(nPosition+nStartLength);
    }

    return tmpline.toString();
  }
}
