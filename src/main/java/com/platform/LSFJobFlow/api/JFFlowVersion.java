package com.platform.LSFJobFlow.api;

import org.w3c.dom.Node;

/**
 * Version record of a flow, filled by fromXML or the package-private setters. Code outside the
 * package can only read it.
 */
public class JFFlowVersion {
	private String m_version = "1.0"; // read-only
	private JFUser m_submissionUser;  // read-only
	private JFTime m_submissionTime;  // read-only
	private String m_comments = "";
	
	public JFFlowVersion() {}

	/**
	 * Gets the version of the flow. 
	 */
	public String getVersion()
	{
		return m_version;
	}

	/**
	 * Gets the submission user of this version. The data are read-only.
	 * 
	 * Returns the submission user.
	 */
	public JFUser getSubmissionUser()
	{
		return m_submissionUser;
	}

	/**
	 * Gets additional information about this version. 
	 */
	public String getComments()
	{
		return m_comments;
	}

	/**
	 * Gets the submission time of this version. The data are read-only. 
	 */
	public JFTime getSubmissionTime()
	{
		return m_submissionTime;
	}
	

	/**
	 * Reads child elements by name. Any element absent from node leaves its field as it was, so
	 * the defaults "1.0" and "" survive. When an element repeats, the last one wins.
	 */
	public void fromXML (Node node) throws JFException
	{
		int i;

		for (i=0; i<node.getChildNodes().getLength(); ++i)
		{
			Node item = node.getChildNodes().item(i);
			if (item.getNodeName().equals("version"))
			{
				if (item.getFirstChild() != null) {
					m_version = item.getFirstChild().getNodeValue();
				}
			}
			if (item.getNodeName().equals("submissionUser"))
			{
                // An empty element leaves the field unchanged instead of setting it to null.
                if (item.getFirstChild() != null) {
                    m_submissionUser = new JFUser (item.getFirstChild().getNodeValue());
                }
			}
			if (item.getNodeName().equals("submissionTime"))
			{
				m_submissionTime = new JFTime (item.getFirstChild());
			}
			if (item.getNodeName().equals("comments"))
			{
				if (item.getFirstChild() != null) {
					m_comments = item.getFirstChild().getNodeValue();
				}
			}
		}
	}
	
	void setVersion(String version) {
		m_version = version;
	}
	
	void setSubmissionUser(JFUser user) {
		m_submissionUser = user;
	}
	
	void setComments(String comments) {
		m_comments = comments;
	}
	
	void setSubmissionTime(JFTime time) {
		m_submissionTime = time;
	}
}
