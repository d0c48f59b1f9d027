package com.platform.LSFJobFlow.api;

import java.net.ProtocolException;

import org.w3c.dom.Element;

/**
 * The configuration of another batch system that jobs can be sent to (jobs of execution type
 * JFJob.EXECUTION_TYPE_OTHER_BATCH name it by its batch name), as
 * JFAdminManager.getAllOtherBatchCfg lists them. The server sends each one as an element
 * <pre>
 * &lt;item BatchName="grid" SubmitCmd="gsubmit" KillCmd="gkill" StatusCmd="gstat" Description="..."/&gt;
 * </pre>
 * BatchName is required; the others are optional and "" when absent.
 */
public class JFOtherBatchCfg {

    private String m_batchName;
    private String m_submitCmd;
    private String m_killCmd;
    private String m_statusCmd;
    private String m_description;

    JFOtherBatchCfg(Element cfg) throws ProtocolException {
        m_batchName = JFCommon.requiredAttribute(cfg, "BatchName");
        m_submitCmd = cfg.getAttribute("SubmitCmd");
        m_killCmd = cfg.getAttribute("KillCmd");
        m_statusCmd = cfg.getAttribute("StatusCmd");
        m_description = cfg.getAttribute("Description");
    }

    /**
     * @return the name by which jobs choose this batch system.
     */
    public String getBatchName() {
        return m_batchName;
    }

    public String getSubmitCmd() {
        return m_submitCmd;
    }

    public String getKillCmd() {
        return m_killCmd;
    }

    public String getStatusCmd() {
        return m_statusCmd;
    }

    public String getDescription() {
        return m_description;
    }
}
