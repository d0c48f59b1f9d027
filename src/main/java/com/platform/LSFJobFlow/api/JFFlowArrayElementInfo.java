package com.platform.LSFJobFlow.api;

import java.util.Date;

/**
 * The state of one element of a flow array instance: its index, state (a JFFlowInstance.FLOW_*
 * code), exit code and times. The element's flow instance is named after the array with the
 * index in brackets, for example "12:user:flow:arr(3)".
 */
public class JFFlowArrayElementInfo {

	String m_name = null;
	int m_index = 0;
	int m_state = JFFlowInstance.FLOW_WAITING;
	int m_exitCode = 0;
	Date m_startTime = null;
	Date m_finishTime = null;

	JFFlowArrayElementInfo() {
	}

	/**
	 * Returns the name of the flow array the element belongs to.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Returns the name of the element's flow instance, the array's name followed by "(index)".
	 */
	public String getElementName() {
		return m_name + "(" + m_index + ")";
	}

	public int getIndex() {
		return m_index;
	}

	public int getState() {
		return m_state;
	}

	public int getExitCode() {
		return m_exitCode;
	}

	public Date getStartTime() {
		return m_startTime;
	}

	public Date getFinishTime() {
		return m_finishTime;
	}
}
