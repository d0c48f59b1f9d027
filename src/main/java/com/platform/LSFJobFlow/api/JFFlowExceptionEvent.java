/*
 * Represents a flow-level exception (missed schedule, cannot run, overrun or underrun) and
 * converts it to and from a comma-separated definition string. initFromDefinition parses
 * "Type,FlowName[,minutes]" into a type code, a flow name and a new JFFlow. generateDefinition
 * writes the same layout back, prefixing a parent name set by setParentName and then clearing it.
 * Display text comes from JFResource lookups keyed by the type, and the minute value only counts
 * for OVERRUN and UNDERRUN.
 */
package com.platform.LSFJobFlow.api;

import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class JFFlowExceptionEvent extends com.platform.LSFJobFlow.api.JFEvent {
	
	public static final String EVENT_GENERATOR_TYPE = "flow_except";
	
	public final static int	MISSCHEDULE = 0;
	public final static int	CANNOT_RUN  = 2;
	public final static int	OVERRUN = 3;
	public final static int	UNDERRUN = 4;
	
	/**
	 * The value -1 matches no case, so the text methods return "" until a type is set.
	 */
	protected int m_exceptType = -1;  //initialized to invalid setting

	protected String		m_eventParent = ""; // optional ancestor info
	
	protected String		m_flowName = "";	// name of the flow
	JFFlow					m_flowRef = null;		// flow reference

	protected int			m_value = 0;		// time value for overrun & underrun

	/**
	 * OVERRUN and UNDERRUN are rejected here because they need minutes; the three-argument
	 * constructor takes those.
	 */
	public JFFlowExceptionEvent(JFFlow inFlow, int excType) {
		super();
		if (inFlow == null)
			throw new NullPointerException(JFResource.getString("EVENT_NULL"));
		switch (excType) {
		case MISSCHEDULE:
		case CANNOT_RUN:
			m_exceptType = excType;
			m_flowRef = inFlow;	
			break;
		case OVERRUN:
		case UNDERRUN:
			throw new IllegalArgumentException(JFResource.getString("EXCEPT_INIT_TYPE"));
		default:
			throw new IllegalArgumentException(JFResource.getString("JOBEVENT_INVALID_TYPE"));
		}
	}
	
	/**
	 * Takes excType without checking it; minutes is only reported back for OVERRUN or UNDERRUN.
	 */
	public JFFlowExceptionEvent(JFFlow inFlow, int excType, int minutes) {
		if (inFlow == null) throw new NullPointerException(JFResource.getString("EVENT_NULL"));
		m_exceptType = excType;
		m_flowRef = inFlow;
		m_value = minutes;
	}
	
	public int getEventType(){
		return 	m_exceptType;
	}
	
	public JFFlow getEventFlow(){
		return m_flowRef;
	}

	public int getValue(){
			if (m_exceptType != OVERRUN && m_exceptType != UNDERRUN)
				throw new  IllegalStateException(JFResource.getString("EXCEPT_TIME_REQD"));
		return m_value;
	}

	/**
	 * Leaves the type at -1 and the flow null, so initFromDefinition can fill them in afterwards.
	 */
	public JFFlowExceptionEvent() {
	}

	public String getEventGeneratorType() {
		return EVENT_GENERATOR_TYPE;
	}
	public void initFromDefinition(java.lang.String inString)
			throws JFException {
		if (inString == null) throw new NullPointerException(JFResource.getString("EVENT_DEFN_NULL"));
		try {
			// For example, "Overrun, nightly, 30" gives OVERRUN, flow "nightly" and 30 minutes. A
			// missing token raises EVENT_DEFN_INC, and non-numeric minutes raise
			// JOBEVENT_DEFN_NAN.
			StringTokenizer st = new StringTokenizer(inString, ",");
			String eventTypeString = st.nextToken().trim();
			// An unrecognised type word leaves m_exceptType unchanged, and no error is raised.
			if (eventTypeString.equalsIgnoreCase("Misschedule"))
				m_exceptType = MISSCHEDULE;
			else if (eventTypeString.equalsIgnoreCase("CannotRun"))
				m_exceptType = CANNOT_RUN;
			else if (eventTypeString.equalsIgnoreCase("Overrun"))
				m_exceptType = OVERRUN;
			else if (eventTypeString.equalsIgnoreCase("Underrun"))
				m_exceptType = UNDERRUN;
			m_flowName = st.nextToken().trim();
			m_flowRef = new JFFlow(m_flowName);
			if (m_exceptType == OVERRUN || m_exceptType == UNDERRUN) {
				String timeString = st.nextToken().trim();
				m_value = Integer.valueOf(timeString).intValue();
			}
		} catch (NumberFormatException e) {
			throw new JFException(JFResource.getString("JOBEVENT_DEFN_NAN"));
		} catch (NoSuchElementException e) {
			throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
		}
	}

	/**
	 * After setParentName("outer"), an overrun of 30 minutes on flow "f" produces
	 * "Overrun,outer:f,30".
	 */
	public String generateDefinition() {
		StringBuffer strBuf = new StringBuffer(10);
		strBuf.append(eventType());
		strBuf.append("," + getFullWorkItemName());
		if (m_exceptType == OVERRUN || m_exceptType == UNDERRUN)
			strBuf.append("," + m_value);
		// Clearing the parent makes the prefix apply to this one call only.
		m_eventParent = ""; // reset this value
		return strBuf.toString();
	}
	

	String getFullWorkItemName() {
		return m_eventParent + getFlowName();
	}

	/**
	 * Returns the same words that initFromDefinition accepts, so a generated definition parses
	 * back to the same type.
	 */
	protected String eventType() {
		String type = "";
		switch (m_exceptType) {
		case MISSCHEDULE:
			type = "Misschedule";
			break;
		case CANNOT_RUN:
			type = "CannotRun";
			break;
		case OVERRUN:
			type = "Overrun";
			break;
		case UNDERRUN:
			type = "Underrun";
			break;
		}
		return type;
	}

	protected String eventTypeString() {
		String desc = "";
		switch (m_exceptType) {
		case MISSCHEDULE:
			desc = JFResource.getString("Misschedule");
			break;
		case CANNOT_RUN:
			desc = JFResource.getString("CannotRun");
			break;
		case OVERRUN:
			desc = JFResource.getString("Overrun");
			break;
		case UNDERRUN:
			desc = JFResource.getString("Underrun");
			break;
		}
		return desc;
	}
	
	protected String eventTypeDesc() {
		String desc = "";
		switch (m_exceptType) {
		case MISSCHEDULE:
			desc = JFResource.getString("EVENT_DESC_MISSCHEDULE");
			break;
		case CANNOT_RUN:
			desc = JFResource.getString("EVENT_DESC_CANNOT_RUN");
			break;
		case OVERRUN:
			desc = JFResource.getString("EVENT_DESC_OVERRUN");
			break;
		case UNDERRUN:
			desc = JFResource.getString("EVENT_DESC_UNDERRUN");
			break;
		}
		return desc;
	}
	

	/**
	 * The flow reference's name takes precedence, and m_flowName is used only when no reference
	 * exists.
	 */
	public String getFlowName() {
		String fullName =  m_flowName;
		if (m_flowRef != null)
			fullName = m_flowRef.getName();
		return fullName;
	}
	/**
	 * An empty name keeps the previous parent. The colon separates the parent from the flow name
	 * in getFullWorkItemName.
	 */
	void setParentName(String inName) {
		if (!inName.equals(""))
			m_eventParent = inName + ":";
	}

	public String toString() {
		return "Flow: " + getFlowName()
				+ " " + eventTypeString()
				+ " " + JFResource.getString("Exception");
	}


	public String getEventTypeDescription() {
		String desc;
		switch (m_exceptType) {
		case OVERRUN:
		case UNDERRUN:
			String eventType = eventTypeDesc();
			String value  = "";
			// The minutes are passed as a String, so MessageFormat prints them as-is, for example
			// 1500 rather than a grouped number.
			value  +=m_value;
			Object[] msgArgs = {eventType, value};
			String eventMsg = JFResource.getString("OVER_OR_UNDER_RUN_MINUTES");
			MessageFormat mf = new MessageFormat(eventMsg);
			desc = mf.format(msgArgs);
			break;
		default:
			desc = eventTypeDesc();
		}
		return desc;
	}


	/**
	 * For example, OVERRUN with 45 minutes gives "Runs > 45 min", and an unset type gives "".
	 */
	public String getExpression() {
		String expression = "";
		
		switch (m_exceptType) {
		case MISSCHEDULE:
			expression = "Misses schedule";
			break;
		case CANNOT_RUN:
			expression = "Cannot run";
			break;
		case OVERRUN:
			expression =  "Runs > " + m_value + " min";
			break;
		case UNDERRUN:
			expression = "Runs < " + m_value + " min";
			break;
		default:
			expression = "";
		}
		
		return expression;
	}



}
