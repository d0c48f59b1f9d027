package com.platform.LSFJobFlow.api;

/**
 * Selects flow instances by owner, flow definition and state. A field left unset selects all;
 * the set fields must all match. The instance lists use the whole filter, the flow definition
 * and manual job lists only its user.
 */
public class JFFilter {

	private String m_user = null;
	private String m_flowName = null;
	private int[] m_states = null;

	/**
	 * Creates a filter that selects every instance.
	 */
	public JFFilter() {
	}

	/**
	 * Creates a filter that selects the instances owned by the user.
	 */
	public JFFilter(String user) {
		m_user = user;
	}

	/**
	 * Returns the user whose instances are selected, or null for all users.
	 */
	public String getUser() {
		return m_user;
	}

	/**
	 * Selects the instances of one flow definition, named in full ("user:flow") or without the
	 * user.
	 */
	public void setFlowName(String flowName) {
		m_flowName = flowName;
	}

	/**
	 * Selects the instances in any of the given JFFlowInstance.FLOW_* states; null or an empty
	 * array selects all states.
	 */
	public void setStates(int[] states) {
		m_states = (states == null || states.length == 0) ? null : (int[]) states.clone();
	}

	/**
	 * Writes the filter as the server reads it, leaving out the fields that are not set, e.g.
	 * <code>&lt;JFFilter&gt;&lt;user&gt;u1&lt;/user&gt;&lt;flowName&gt;u1:f&lt;/flowName&gt;
	 * &lt;states&gt;&lt;state&gt;1&lt;/state&gt;&lt;/states&gt;&lt;/JFFilter&gt;</code>.
	 */
	String toXML() {
		StringBuffer xml = new StringBuffer(128);
		xml.append("<JFFilter>");
		if (m_user != null) {
			xml.append("<user>" + JFXMLSource.convertToXMLAttrString(m_user) + "</user>");
		}
		if (m_flowName != null) {
			xml.append("<flowName>" + JFXMLSource.convertToXMLAttrString(m_flowName) + "</flowName>");
		}
		if (m_states != null) {
			xml.append("<states>");
			for (int i = 0; i < m_states.length; i++) {
				xml.append("<state>" + m_states[i] + "</state>");
			}
			xml.append("</states>");
		}
		xml.append("</JFFilter>");
		return xml.toString();
	}
}
