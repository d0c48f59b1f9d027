/*
 * Ties a job to a variable expression and converts it to and from a "job,expression" definition
 * string. initFromDefinition splits a definition at the first comma and validates the expression
 * unless it is else; generateDefinition writes it back, prefixed with the parent name set by
 * setParentName. The job name comes from either a held JFJob or a stored string, chosen by the
 * IsProxy attribute: proxy events and events without a job reference use the stored name.
 */
package com.platform.LSFJobFlow.api;

import java.util.NoSuchElementException;

/**
 * <code> JFVariableEvent </code> class is used to define the dependency
 * relations between variable expression and a job
 * <p>
 * <code>JFVariableEvent similar to <code>JFJobEvent</code></code>
 * 
 * @see JFEvent
 */

public class JFVariableEvent extends JFEvent {
	/**
	 * Identifies an event that depends on the state of a variable.
	 */
	public static final int VARIABLE = 0;

	public static final String EVENT_GENERATOR_TYPE_VE = "variable";

	public static final String ELSE_EXPRESSION = "else";
	
	private String m_eventParent = ""; // full name of parent module
	private String m_generatorType = EVENT_GENERATOR_TYPE_VE;
	private JFVariableExpression m_expression = new JFVariableExpression("");
	String m_jobName = "";
	JFJob m_jobRef = null;
	
	/**
	 * True only when IsProxy is exactly "Yes"; a missing attribute, as after the no-argument
	 * constructor, counts as not proxy.
	 */
	public boolean isProxy(){
		String sIsProxy = getAttribute("IsProxy");
		return sIsProxy!=null&&sIsProxy.equals("Yes");
	}

	/**
	 * Validates the variable expression of this event.
	 */
	public void validate() throws JFException {
		m_expression.validate();
	}
	
	/**
	 * With no job reference, builds a new JFJob from the part of the name after the last colon,
	 * e.g. "flow:sub:job1" gives "job1"; that job is not stored.
	 */
	public JFJob getEventJob(){
		if(m_jobRef!=null)
			return m_jobRef;
		else {
			String jobName = getJobName();
			if (jobName.indexOf(":") != -1)
				jobName = jobName.substring(jobName
						.lastIndexOf(":") + 1, jobName.length());
			return  new JFJob(jobName, getEventGeneratorType());
		}
	}
	
	public JFVariableEvent(JFJob jobRef, int eventType) {
		if (jobRef == null)
			throw new NullPointerException(JFResource
					.getString("EVENT_NULL"));

		// Only VARIABLE (0) is accepted; such events hold a job reference and are marked not
		// proxy.
		switch (eventType) {
		case VARIABLE:
			m_jobRef = jobRef;
			m_generatorType = EVENT_GENERATOR_TYPE_VE;
			setAttribute("IsProxy", "No");
			break;
		default:
			throw new IllegalArgumentException(JFResource
					.getString("VARIABLEEVENT_INVALID_TYPE"));
		}
	}

	public JFVariableEvent() {
	}

	public String getEventGeneratorType() {
		return m_generatorType;
	}
	
	public void setEventGeneratorType(String generatorType) {
		m_generatorType = generatorType;
	}

	public String getExpression() {
		String expression = m_expression.getExpression();

		// Any case of else is shown as "Else"; generateDefinition writes the stored text
		// unchanged.
		if (ELSE_EXPRESSION.equalsIgnoreCase(expression)) {
			return "Else";
		}

		return expression;
	}

	public void setExpression(String sExpression) 
	{
		m_expression.setExpression(sExpression);
	}

	public void initFromDefinition(String definition) throws JFException {
		int separatorLocation;
		String strExpression;

		if (definition == null)
			throw new NullPointerException(JFResource
					.getString("EVENT_DEFN_NULL"));

		try {
			// For "flow:job1,x>3" the job name is "flow:job1" and the expression "x>3"; with no
			// comma indexOf gives -1, substring throws IndexOutOfBoundsException and it becomes an
			// EVENT_DEFN_INC JFException. Commas after the first stay in the expression.
			separatorLocation = definition.indexOf(',');
			m_jobName = definition.substring(0, separatorLocation);
			strExpression = definition.substring(separatorLocation + 1);
			
			// An "else" expression is not validated
			m_expression.setExpression(strExpression);
			if (!ELSE_EXPRESSION.equalsIgnoreCase(strExpression))
				validate();
				
		} catch (NoSuchElementException e) {
			throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
		} catch (IndexOutOfBoundsException e) {
			throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
		}
	}

	private int findFirstNotOf(String str, String delim) {
		if (str == null || delim == null) {
			return -1;
		}

		int len = str.length();

		for (int i = 0; i < len; i++) {
			if (delim.indexOf(str.charAt(i)) == -1) {
				return i;
			}
		}

		return -1;
	}

	public String generateDefinition() {
		StringBuffer definition = new StringBuffer(10);

		definition.append(getFullWorkItemName());
		definition.append(",");
		definition.append(m_expression.getExpression());
		
		// The parent prefix is cleared after each use, so setParentName must be called again
		// before the next call to keep the prefix.
		m_eventParent = "";
		return definition.toString();
	}

	/*
	 * prepare FullWorkItemName from parent and external work item name.
	 */
	String getFullWorkItemName() {
		String temp = "";
		// Proxy names are written without the parent prefix.
		if(!isProxy())
			temp += m_eventParent;
		
		temp += getJobName();
		return temp;
	}

	public String getJobName() {
		if(isProxy())
			return m_jobName;
		if(m_jobRef == null)
			return m_jobName;
		return m_jobRef.getName();
	}
	
	/**
	 * For non-proxy events both the referenced job and the stored name are renamed, so getJobName
	 * gives the same name whether or not a reference is held.
	 */
	void setJobName(String jobName){
		if(isProxy())
			m_jobName = jobName;
		else{
			if(m_jobRef!=null)
				m_jobRef.setName(jobName);
			m_jobName = jobName;
		}
	}
	
	void setParentName(String parentName) {
		// An empty parent name leaves any earlier prefix in place; otherwise the prefix is the
		// parent name plus a colon, e.g. "flow" gives "flow:".
		if (!parentName.equals("")) // not for top level project's children
			m_eventParent = parentName + ":";
	}

	public String toString() {
		StringBuffer eventInfo = new StringBuffer();

		// Unlike generateDefinition, shows the name without the parent prefix and the expression
		// with else normalized.
		eventInfo.append("" + getJobName());
		eventInfo.append("," + getExpression());

		return eventInfo.toString();
	}

	public String getEventDescription(){
		return getExpression();
	}

	public void setEventObject(Object eventObject) {
		// The cast throws ClassCastException for any object that is not a JFJob.
		m_jobRef = (JFJob) eventObject;
	}
}
