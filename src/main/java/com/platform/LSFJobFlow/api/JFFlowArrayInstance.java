package com.platform.LSFJobFlow.api;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The instance of a flow array in a flow instance: its state (a JFFlowInstance.FLOW_* code),
 * exit code and times, the state of each element (JFFlowArrayElementInfo) with the element's
 * local and input variables, the array's events, and the element flow instances fetched with
 * JFFlowManager.getFlowArrayElementInstance.
 */
public class JFFlowArrayInstance {

	/**
	 * The instance name, such as "12:user:flow:arr"; element instances add "(index)".
	 */
	String m_name = null;
	/**
	 * The definition of the flow that each element runs.
	 */
	JFFlow m_flowDefinition = null;

	private JFFlowArray m_flowArray = null;
	private String m_owner = null;
	private int m_state = JFFlowInstance.FLOW_WAITING;
	private int m_exitCode = 0;
	private JFTime m_startTime = null;
	private JFTime m_finishTime = null;
	private String m_firstElement = null;
	private String m_lastElement = null;
	/**
	 * Smallest and largest element index known; 0 while none is.
	 */
	private int m_firstIndex = 0;
	private int m_lastIndex = 0;
	private Properties m_itemLocalVariables = new Properties();
	private Map<Integer, JFFlowArrayElementInfo> m_elements = new TreeMap<Integer, JFFlowArrayElementInfo>();
	private Map<Long, Properties> m_localVars = new HashMap<Long, Properties>();
	private Map<Long, Properties> m_inputVars = new HashMap<Long, Properties>();
	private LinkedList<JFEventInstance> m_events = new LinkedList<JFEventInstance>();
	private Map<String, JFFlowInstance> m_flowInstances = new LinkedHashMap<String, JFFlowInstance>();

	JFFlowArrayInstance() {
	}

	public String getName() {
		return m_name;
	}

	void setName(String name) {
		m_name = name;
	}

	public String getOwner() {
		return m_owner;
	}

	void setOwner(String owner) {
		m_owner = owner;
	}

	/**
	 * Returns the owner that a flow array of the named definition has when none was sent: the
	 * name's user part (see JFFlowInstance.getUserByFlowName).
	 */
	String getUserByFlowArrayName(String flowName) {
		return JFFlowInstance.getUserByFlowName(flowName);
	}

	public JFFlow getFlowDefinition() {
		return m_flowDefinition;
	}

	void setFlowDefinition(JFFlow flow) {
		m_flowDefinition = flow;
	}

	/**
	 * Returns the flow array as this instance runs it, with the first and last element it was
	 * given.
	 */
	public JFFlowArray getFlowArray() {
		return m_flowArray;
	}

	void setJFFlowArray(JFFlowArray flowArray) {
		m_flowArray = flowArray;
	}

	public int getState() {
		return m_state;
	}

	void setState(int state) {
		m_state = state;
	}

	/**
	 * Only DONE, EXIT and KILLED count as finished.
	 */
	public boolean isFinished() {
		return m_state == JFFlowInstance.FLOW_DONE
			|| m_state == JFFlowInstance.FLOW_EXIT
			|| m_state == JFFlowInstance.FLOW_KILLED;
	}

	public int getExitCode() {
		return m_exitCode;
	}

	void setExitCode(int exitCode) {
		m_exitCode = exitCode;
	}

	public Date getStartTime() {
		return dateOf(m_startTime);
	}

	public String getStartTimeString() {
		return (m_startTime == null) ? null : m_startTime.getTimeString();
	}

	void setStartTime(JFTime time) {
		m_startTime = time;
	}

	public Date getFinishTime() {
		return dateOf(m_finishTime);
	}

	public String getFinishTimeString() {
		return (m_finishTime == null) ? null : m_finishTime.getTimeString();
	}

	void setFinishTime(JFTime time) {
		m_finishTime = time;
	}

	/**
	 * Returns the first element as the definition gives it, a number or a variable.
	 */
	public String getFirstElement() {
		return m_firstElement;
	}

	void setFirstElement(String firstElement) {
		m_firstElement = firstElement;
	}

	public String getLastElement() {
		return m_lastElement;
	}

	void setLastElement(String lastElement) {
		m_lastElement = lastElement;
	}

	/**
	 * Returns the smallest element index known, 0 while none is.
	 */
	public int getFirstIndex() {
		return m_firstIndex;
	}

	void setFirstIndex(int index) {
		m_firstIndex = index;
	}

	/**
	 * Returns the largest element index known, 0 while none is.
	 */
	public int getLastIndex() {
		return m_lastIndex;
	}

	void setLastIndex(int index) {
		m_lastIndex = index;
	}

	/**
	 * Returns the local variables that every element of the array gets.
	 */
	public Properties getItemLocalVariables() {
		return m_itemLocalVariables;
	}

	void setItemLocalVariables(Properties vars) {
		m_itemLocalVariables = vars;
	}

	/**
	 * Returns the local variables of the element, or null if none were sent.
	 */
	public Properties getLocalVariables(long index) {
		return m_localVars.get(Long.valueOf(index));
	}

	void putLocalVars(long index, Properties vars) {
		m_localVars.put(Long.valueOf(index), vars);
	}

	/**
	 * Returns the input variables of the element, or null if none were sent.
	 */
	public Properties getInputVariables(long index) {
		return m_inputVars.get(Long.valueOf(index));
	}

	void putInputVars(long index, Properties vars) {
		m_inputVars.put(Long.valueOf(index), vars);
	}

	/**
	 * Returns the element states in index order.
	 */
	public JFFlowArrayElementInfo[] getElementInfos() {
		JFFlowArrayElementInfo[] infos = new JFFlowArrayElementInfo[m_elements.size()];
		m_elements.values().toArray(infos);
		return infos;
	}

	/**
	 * Returns the state of the element, or null for an index not known.
	 */
	public JFFlowArrayElementInfo getElementInfo(int index) {
		return m_elements.get(Integer.valueOf(index));
	}

	/**
	 * Stores the element state under its index, replacing any one stored before.
	 */
	void putJFFlowArrayElementInfo(JFFlowArrayElementInfo info) {
		m_elements.put(Integer.valueOf(info.m_index), info);
	}

	/**
	 * Stores the element state and widens the known index range to its index.
	 */
	private void addElement(JFFlowArrayElementInfo info) {
		putJFFlowArrayElementInfo(info);
		if (m_firstIndex == 0 || info.m_index < m_firstIndex) {
			m_firstIndex = info.m_index;
		}
		if (m_lastIndex == 0 || info.m_index > m_lastIndex) {
			m_lastIndex = info.m_index;
		}
	}

	/**
	 * Makes a waiting element for each index from first to last that has none yet, as when the
	 * array starts. A negative index or an empty range makes none.
	 */
	void createElements(int first, int last) {
		if (first < 0 || last < first) {
			JFDebug.println("JFFlowArrayInstance::createElements: no elements for <" + first + "," + last + ">");
			return;
		}
		m_firstIndex = first;
		m_lastIndex = last;
		for (int i = first; i <= last; i++) {
			if (m_elements.get(Integer.valueOf(i)) == null) {
				JFFlowArrayElementInfo info = new JFFlowArrayElementInfo();
				info.m_name = m_name;
				info.m_index = i;
				putJFFlowArrayElementInfo(info);
			}
		}
	}

	/**
	 * Applies a status change of the element named "array(index)": its state, and the times and
	 * exit code that are given (null leaves the old value).
	 */
	void updateElement(String elementName, int state, Date startTime, Date finishTime, String exitCode) {
		int open = elementName.lastIndexOf('(');
		int close = elementName.lastIndexOf(')');
		int index;
		try {
			index = Integer.parseInt(elementName.substring(open + 1, close).trim());
		} catch (RuntimeException e) {
			JFDebug.println("JFFlowArrayInstance::updateElement: no index in <" + elementName + ">");
			return;
		}
		JFFlowArrayElementInfo info = m_elements.get(Integer.valueOf(index));
		if (info == null) {
			info = new JFFlowArrayElementInfo();
			info.m_name = m_name;
			info.m_index = index;
			addElement(info);
		}
		info.m_state = state;
		if (startTime != null) {
			info.m_startTime = startTime;
		}
		if (finishTime != null) {
			info.m_finishTime = finishTime;
		}
		if (exitCode != null) {
			try {
				info.m_exitCode = Integer.parseInt(exitCode.trim());
			} catch (NumberFormatException e) {
				JFDebug.println("JFFlowArrayInstance::updateElement: exit code <" + exitCode + "> is not a number");
			}
		}
	}

	/**
	 * Returns a new array of the array's event instances; the elements are shared.
	 */
	public JFEventInstance[] getEventInstances() {
		JFEventInstance[] eventArr = new JFEventInstance[m_events.size()];
		m_events.toArray(eventArr);
		return eventArr;
	}

	void addJFEventInstance(JFEventInstance eventInstance) {
		m_events.add(eventInstance);
	}

	/**
	 * Adds an event instance for each event that triggers this array in the parent flow and has
	 * none yet, matched with JFEvent.equalsWithPosition. A link instance that matches takes the
	 * flow's own definition object.
	 */
	void initializeEventInstances(JFFlow parentFlow) {
		Iterator eventDefnItr = parentFlow.getEvents(m_name);
		if (eventDefnItr == null) {
			return;
		}
		while (eventDefnItr.hasNext()) {
			JFEvent eventDefn = (JFEvent) eventDefnItr.next();
			boolean found = false;
			for (JFEventInstance eventInst : m_events) {
				if (eventInst.getEventDefinition().equalsWithPosition(eventDefn)) {
					if (eventInst instanceof JFLinkEventInstance) {
						eventInst.eventDefinition = eventDefn;
					}
					found = true;
					break;
				}
			}
			if (!found) {
				JFEventInstance eventInst = eventDefn.getEventGeneratorType().equals("link")
					? new JFLinkEventInstance() : new JFEventInstance();
				eventInst.eventDefinition = eventDefn;
				m_events.add(eventInst);
			}
		}
	}

	/**
	 * Returns the fetched flow instance of the element with that name ("array(index)"), or null.
	 */
	public JFFlowInstance getFlowInstance(String elementName) {
		return m_flowInstances.get(elementName);
	}

	/**
	 * Keeps a fetched element flow instance under its name, replacing one fetched before.
	 */
	void addFlowInstance(JFFlowInstance flowInstance) {
		m_flowInstances.put(flowInstance.getName(), flowInstance);
	}

	/**
	 * Reads the array instance from its item element, with the same children as the server's
	 * instance document: name, owner, state, statusCode, startTime, finishTime, ItemlocalVars,
	 * firstElement, lastElement, elements and events. The flow the elements run is the flow array
	 * of that name in parentFlow, the definition of the enclosing flow instance.
	 */
	void fromXML(Node node, JFFlow parentFlow) throws JFException {
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node child = node.getChildNodes().item(i);
			String name = child.getNodeName();
			if (name.equals("name")) {
				m_name = child.getTextContent();
			} else if (name.equals("owner")) {
				m_owner = child.getTextContent();
			} else if (name.equals("state")) {
				m_state = Integer.parseInt(child.getTextContent().trim());
			} else if (name.equals("statusCode")) {
				m_exitCode = Integer.parseInt(child.getTextContent().trim());
			} else if (name.equals("startTime")) {
				m_startTime = JFTime.fromXML(child);
			} else if (name.equals("finishTime")) {
				m_finishTime = JFTime.fromXML(child);
			} else if (name.equals("ItemlocalVars")) {
				m_itemLocalVariables = readVariables(child, true);
			} else if (name.equals("firstElement")) {
				m_firstElement = child.getTextContent();
			} else if (name.equals("lastElement")) {
				m_lastElement = child.getTextContent();
			} else if (name.equals("elements")) {
				elementsFromXML(child);
			} else if (name.equals("events")) {
				eventsFromXML(child, parentFlow);
			}
		}

		JFFlowArray flowArray = (parentFlow == null || m_name == null) ? null : parentFlow.getFlowArray(m_name);
		if (flowArray == null) {
			throw new JFException(JFResource.getString("DEFN_FLOW_NOT_FOUND", new Object[] {m_name}));
		}
		m_flowDefinition = flowArray.getFlowDefinition();
		if (m_owner == null) {
			m_owner = getUserByFlowArrayName(m_flowDefinition.getName());
		}
		m_flowArray = new JFFlowArray(m_name, m_flowDefinition, m_firstElement, m_lastElement);
		initializeEventInstances(parentFlow);
	}

	private static Date dateOf(JFTime time) {
		return (time == null) ? null : time.getTime();
	}

	/**
	 * Reads the item children of a variables element, each with varName and varValue attributes.
	 */
	private Properties readVariables(Node varsNode, boolean decode) {
		Properties props = new Properties();
		for (Element item : JFCommon.childElements(varsNode)) {
			if (item.getNodeName().equals("item")) {
				String varName = item.getAttribute("varName");
				String varValue = item.getAttribute("varValue");
				if (decode) {
					varName = JFXMLSource.decodeXML(varName);
					varValue = JFXMLSource.decodeXML(varValue);
				}
				props.put(varName, varValue);
			}
		}
		return props;
	}

	private void elementsFromXML(Node elementsNode) {
		for (int j = 0; j < elementsNode.getChildNodes().getLength(); j++) {
			Node element = elementsNode.getChildNodes().item(j);
			if (!element.getNodeName().equals("element")) {
				continue;
			}
			JFFlowArrayElementInfo info = new JFFlowArrayElementInfo();
			info.m_name = m_name;
			Properties localVars = null;
			Properties inputVars = null;
			for (int k = 0; k < element.getChildNodes().getLength(); k++) {
				Node field = element.getChildNodes().item(k);
				String name = field.getNodeName();
				if (name.equals("index")) {
					info.m_index = Integer.parseInt(field.getTextContent().trim());
				} else if (name.equals("state")) {
					info.m_state = Integer.parseInt(field.getTextContent().trim());
				} else if (name.equals("statusCode")) {
					info.m_exitCode = Integer.parseInt(field.getTextContent().trim());
				} else if (name.equals("startTime")) {
					info.m_startTime = dateOf(JFTime.fromXML(field));
				} else if (name.equals("finishTime")) {
					info.m_finishTime = dateOf(JFTime.fromXML(field));
				} else if (name.equals("localVars")) {
					localVars = readVariables(field, false);
				} else if (name.equals("inputVars")) {
					inputVars = readVariables(field, false);
				}
			}
			addElement(info);
			if (localVars != null) {
				putLocalVars(info.m_index, localVars);
			}
			if (inputVars != null) {
				putInputVars(info.m_index, inputVars);
			}
		}
	}

	/**
	 * Reads the event instances and points each event at the job, flow or array it names in
	 * parentFlow. Link events get a JFLinkEventInstance.
	 */
	private void eventsFromXML(Node eventsNode, JFFlow parentFlow) throws JFException {
		for (int j = 0; j < eventsNode.getChildNodes().getLength(); j++) {
			JFEventInstance eventInst = new JFEventInstance();
			eventInst.fromXML(eventsNode.getChildNodes().item(j));
			JFEvent evt = eventInst.getEventDefinition();
			String type = evt.getEventGeneratorType();
			if (parentFlow != null) {
				if (type.equals("lsf") || type.equals("manual") || type.equals("otherbatch") || type.equals("local")) {
					((JFJobEvent) evt).m_jobRef = parentFlow.getJob(((JFJobEvent) evt).m_jobName);
				} else if (type.equals("variable")) {
					((JFVariableEvent) evt).m_jobRef = parentFlow.getJob(((JFVariableEvent) evt).m_jobName);
				} else if (type.equals("link")) {
					((JFLinkEvent) evt).m_linkJobRef = parentFlow.getJob(((JFLinkEvent) evt).m_linkJobName);
				} else if (type.equals("flow")) {
					((JFFlowEvent) evt).m_flowRef = parentFlow.getFlow(((JFFlowEvent) evt).m_flowName);
				} else if (type.equals("jobarray")) {
					((JFJobArrayEvent) evt).m_jobArrRef = parentFlow.getJobArray(((JFJobArrayEvent) evt).m_jobArrName);
				} else if (type.equals("job_except")) {
					((JFJobExceptionEvent) evt).m_jobRef = parentFlow.getJob(((JFJobExceptionEvent) evt).m_jobName);
				} else if (type.equals("jobarray_except")) {
					((JFJobArrayExceptionEvent) evt).m_jobArrRef = parentFlow.getJobArray(((JFJobArrayExceptionEvent) evt).m_jobArrName);
				} else if (type.equals("flow_except")) {
					((JFFlowExceptionEvent) evt).m_flowRef = parentFlow.getFlow(((JFFlowExceptionEvent) evt).m_flowName);
				} else if (type.equals("flowarray")) {
					((JFFlowArrayEvent) evt).m_flowArrRef = parentFlow.getFlowArray(((JFFlowArrayEvent) evt).m_flowArrName);
				} else if (type.equals("flowarray_except")) {
					((JFFlowArrayExceptionEvent) evt).m_flowArrRef = parentFlow.getFlowArray(((JFFlowArrayExceptionEvent) evt).m_flowArrName);
				}
			}
			if (type.equals("link")) {
				eventInst = new JFLinkEventInstance(eventInst);
			}
			m_events.add(eventInst);
		}
	}
}
