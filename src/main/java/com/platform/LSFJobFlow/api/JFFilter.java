package com.platform.LSFJobFlow.api;

/**
 * Selects flow instances, flow definitions and manual jobs by their owner.
 */
public class JFFilter {

	private String m_user = null;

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
	 * Writes the filter as the server reads it, leaving out the user when it is not set, e.g.
	 * <code>&lt;JFFilter&gt;&lt;user&gt;u1&lt;/user&gt;&lt;/JFFilter&gt;</code>.
	 */
	String toXML() {
		StringBuffer xml = new StringBuffer(128);
		xml.append("<JFFilter>");
		if (m_user != null) {
			xml.append("<user>" + JFXMLSource.convertToXMLAttrString(m_user) + "</user>");
		}
		xml.append("</JFFilter>");
		return xml.toString();
	}
}
