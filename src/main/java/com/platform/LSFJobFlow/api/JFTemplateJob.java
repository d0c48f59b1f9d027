package com.platform.LSFJobFlow.api;

import org.w3c.dom.Element;

/**
 * A job made from a job template. Besides the attributes of a job it holds the template data:
 * the template's name and version and the parameters given to it. Its JobDef carries the data
 * as a TemplateData element.
 */
public class JFTemplateJob extends JFJob {

    private JFTemplateData m_templateData = null;

    /**
     * A template job of the default execution type, without template data.
     * @param jobDefName the job name.
     */
    public JFTemplateJob(String jobDefName) {
        super(jobDefName);
    }

    /**
     * A template job with the name, execution type, attributes and handlers of a job.
     * @param job the job to take them from.
     */
    public JFTemplateJob(JFJob job) {
        super(job.getName());
        setExecutionType(job.getExecutionType());
        setAttributes(job.getAttributes());
        JFHandler[] handlers = job.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            addHandler(handlers[i]);
        }
    }

    public JFTemplateData getTemplateData() {
        return m_templateData;
    }

    public void setTemplateData(JFTemplateData templateData) {
        m_templateData = templateData;
    }

    /**
     * Reads the template data from a TemplateData element.
     * @throws JFException if the element lacks the execution type or a parameter name.
     */
    void initTemplateDataFromXML(Element templateDataElement) throws JFException {
        m_templateData = JFTemplateData.fromXML(templateDataElement);
    }

    /**
     * The job's JobDef with the TemplateData element as its last child.
     */
    String toXML(String context) {
        String xml = super.toXML(context);
        if (m_templateData == null) {
            return xml;
        }
        int end = xml.lastIndexOf("\n</JobDef>");
        return xml.substring(0, end) + m_templateData.toXML() + xml.substring(end);
    }

    /**
     * A deep copy: the template data is copied too.
     */
    public Object clone() {
        JFTemplateJob job = (JFTemplateJob) super.clone();
        if (job != null && m_templateData != null) {
            job.m_templateData = (JFTemplateData) m_templateData.clone();
        }
        return job;
    }
}
