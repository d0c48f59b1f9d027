package com.platform.LSFJobFlow.api;

/**
 * <code>JFVersion</code> is the wrapper class for the
 * JFModule and JFTask version functionality.
 */
public class JFVersion {
	
	/** Job Flow module/task version information */
	private String m_version = null;
	/** Numeric version number for comparission purposes */
	private float m_versionNumber = (float) 0.0;
	
	/**
	 * Constructor.
	 * 
	 * The JFVersion object represents Module or Task version.
	 * The numeric value is parsed from the version string.
	 * 
	 * @param version - the version of the module/task
	 */
	public JFVersion(String version) {
		m_version = version;
		if (m_version != null && m_version.length() > 0)
			try {
				// Comparisons use only this float, so "1.10" equals "1.1" and is lower than "1.9"
				// (1.1 < 1.9).
				m_versionNumber = Float.parseFloat(m_version);
			} catch (NumberFormatException nfe) {
				// version is not numeric therefore numeric version is zero
			}
	}
	
	/**
	 * The number is parsed again from the copied string; a null argument throws
	 * NullPointerException.
	 */
	public JFVersion(JFVersion jfVersion) {
		m_version = jfVersion.getVersion();
		if (m_version != null && m_version.length() > 0)
			try {
				m_versionNumber = Float.parseFloat(m_version);
			} catch (NumberFormatException nfe) {
				// version is not numeric therefore numeric version is zero
			}
	}
	
	/**
	 * @see #JFVersion
	 * @return the actual version as string
	 */
	String getVersion() {
		return m_version;
	}
	
	/**
	 * @return the numeric version (0 if version is not numeric)
	 */
	float getVersionNumber() {
		return m_versionNumber;
	}
	
	/**
	 * Compares two versions.
	 * 
	 * Two versions are equal when (aVersion==null && bVersion==null)
	 * or (aVersion!=null && bVersion!=null && aVersion.num==bVersion.num).
	 * Non-numeric versions such as 1.96a have the numeric value 0.
	 * 
	 * @param version another version to compare with the current version
	 * @return true - if versions are equal
	 *         false - otherwise
	 */
	boolean equals(JFVersion version) {
		// This overloads Object.equals rather than overriding it, so collections and hash-based
		// lookups do not use it.
		if (m_version == null && version == null)
			return true;
		// The null check is on this object's string but on the argument object itself, not its
		// string. A JFVersion wrapping null therefore compares by its numeric value 0.
		if (m_version == null || version == null)
			return false;
		
		return 0 == Float.compare(m_versionNumber, version.getVersionNumber());
	}
	
	/**
	 * Compares current version to the input version and returns
	 * comparission result.
	 * 
	 * Two versions are equal when (aVersion==null && bVersion==null)
	 * or (aVersion!=null && bVersion!=null && aVersion.num==bVersion.num).
	 * Non-numeric versions such as 1.96a have the numeric value 0.
	 * 
	 * @param version another version to compare with the current version
	 * @return 0 - if versions are equal (null==null or another version equals to the current one)
	 *         a positive value - if the current version is greater than the another one ("<code>version</code>")
	 *         a negative value - if the another version ("<code>version</code>") is greater than the current one,
	 *                            or if only one of them is null
	 *         
	 */
	public int compareTo(JFVersion version) {
		if (m_version == null && version == null)
			return 0;
		// Returns -1 whichever side is null, so swapping the two operands does not flip the sign.
		if (m_version == null || version == null)
			return -1;
		
		return Float.compare(m_versionNumber, version.getVersionNumber());
	}
	
	/**
	 * Compares current version to the input version and returns
	 * comparison result.
	 * 
	 * Two versions are equal when (version==null && m_version==null)
	 * or (version!=null && m_version!=null && version.num==m_version.num).
	 * Non-numeric versions such as 1.96a have the numeric value 0.
	 * 
	 * @param version another version to compare with the current version
	 * @return 0 - if versions are equal (null==null or another version equals to the current one)
	 *         a positive value - if the current version is greater than the another one ("<code>version</code>"),
	 *                            or if the another version is null or empty
	 *         a negative value - if the another version ("<code>version</code>") is greater than the current one,
	 *                            or if the current version is null
	 *         
	 */
	public int compareTo(String version) {
		if (m_version == null && version == null)
			return 0;
		if (m_version == null)
			return -1;
		// An empty argument string counts as lower than any non-null current version, even "0" or
		// a non-numeric one.
		if (version == null || version.length() < 1) 
			return 1;
		
		return Float.compare(m_versionNumber, (new JFVersion(version)).getVersionNumber());
	}
}
