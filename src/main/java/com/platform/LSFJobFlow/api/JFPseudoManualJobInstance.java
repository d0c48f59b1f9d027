package com.platform.LSFJobFlow.api;

/**
 * Brief information about an active manual job, as JFJobManager.getPseudoManualJobs lists it.
 * The server sends each one as an element
 * <pre>
 * &lt;item Name="12:alice:payroll:approve" State="5" Owner="alice" Description="..."
 *       NotificationMethod="email" NotificationAddress="ops@example.com"
 *       NotificationMessage="..." NonZeroSuccessExitCodes="3 4"/&gt;
 * </pre>
 * read by JFOutParams.getParamManualJobs: Name and State are required, the others optional.
 * The name is the id that JFJobManager.completeManualJob takes; the state is one of the
 * JFJobInstance.JOB_* codes.
 */
public class JFPseudoManualJobInstance {

    private String m_name;
    private int m_state = JFJobInstance.JOB_UNKNOWN;
    private String m_owner = null;
    private String m_description = null;
    private String m_notificationMethod = null;
    private JFEmailAddress m_notificationAddress = new JFEmailAddress("");
    private String m_notificationMessage = null;
    private String m_nonZeroSuccessExitCodes = null;

    JFPseudoManualJobInstance(String name) {
        m_name = name;
    }

    /**
     * @return the id of the manual job, to hand to JFJobManager.completeManualJob.
     */
    public String getName() {
        return m_name;
    }

    /**
     * @return the state of the job, one of the JFJobInstance.JOB_* codes.
     */
    public int getState() {
        return m_state;
    }

    /**
     * @return the user who owns the job, or null when the server did not say.
     */
    public String getOwner() {
        return m_owner;
    }

    public String getDescription() {
        return m_description;
    }

    /**
     * @return how the owner is told that the job waits for completion, or null.
     */
    public String getNotificationMethod() {
        return m_notificationMethod;
    }

    /**
     * @return where the notification goes; an empty address when there is none.
     */
    public JFEmailAddress getNotificationAddress() {
        return m_notificationAddress;
    }

    public String getNotificationMessage() {
        return m_notificationMessage;
    }

    /**
     * @return the exit codes besides 0 that count as success, as the job defines them, or null.
     */
    public String getNonZeroSuccessExitCodes() {
        return m_nonZeroSuccessExitCodes;
    }

    void setState(int state) {
        m_state = state;
    }

    void setOwner(String owner) {
        m_owner = owner;
    }

    void setDescription(String description) {
        m_description = description;
    }

    void setNotificationMethod(String method) {
        m_notificationMethod = method;
    }

    void setNotificationAddress(JFEmailAddress address) {
        m_notificationAddress = address;
    }

    void setNotificationMessage(String message) {
        m_notificationMessage = message;
    }

    void setNonZeroSuccessExitCodes(String codes) {
        m_nonZeroSuccessExitCodes = codes;
    }
}
