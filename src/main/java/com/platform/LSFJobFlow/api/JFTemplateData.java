/*
 * Holds the template part of a template job and converts it to and from the TemplateData XML
 * element. fromXML reads the TemplateName and Version attributes, then the Execution and
 * Submission children, each through parametersFromXML; toXML writes the same shape back and leaves
 * out null attributes. The execution type exists twice: as the written string and as a numeric
 * code. fromXML sets both through executionTypeCode, but the two setters do not keep them in step.
 * clone gives the copy its own clones of both parameter lists.
 */
package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The template part of a template job: which template and version the job was made from, how it
 * executes (type, action and execution parameters) and its submission parameters. It is written
 * as a TemplateData element inside the job's JobDef.
 */
public class JFTemplateData implements Cloneable {

    /** Execution type codes. */
    public static final int EXECUTION_TYPE_LSF = 0;
    public static final int EXECUTION_TYPE_ORACLE = 1;
    public static final int EXECUTION_TYPE_ZOS = 2;
    public static final int EXECUTION_TYPE_SCRIPT = 3;
    public static final int EXECUTION_TYPE_OTHER = 4;

    private String m_templateName = null;
    private String m_version = null;
    /**
     * toXML writes this string, while getExecutionType reports the code below;
     * setExecutionTypeString does not update the code, so callers must set both.
     */
    private String m_executionTypeString = null;
    private int m_executionType = EXECUTION_TYPE_LSF;
    private String m_executionAction = null;
    private JFTemplateParameterList m_executionParameters = null;
    private JFTemplateParameterList m_submissionParameters = null;

    public JFTemplateData() {
    }

    public String getTemplateName() {
        return m_templateName;
    }

    public void setTemplateName(String templateName) {
        m_templateName = templateName;
    }

    public String getVersion() {
        return m_version;
    }

    public void setVersion(String version) {
        m_version = version;
    }

    /**
     * @return the execution type as written, such as "lsf" or "script".
     */
    public String getExecutionTypeString() {
        return m_executionTypeString;
    }

    public void setExecutionTypeString(String executionType) {
        m_executionTypeString = executionType;
    }

    /**
     * @return the execution type code, one of the EXECUTION_TYPE constants.
     */
    public int getExecutionType() {
        return m_executionType;
    }

    public void setExecutionType(int executionType) {
        m_executionType = executionType;
    }

    public String getExecutionAction() {
        return m_executionAction;
    }

    public void setExecutionAction(String executionAction) {
        m_executionAction = executionAction;
    }

    public JFTemplateParameterList getExecutionParameters() {
        return m_executionParameters;
    }

    public void setExecutionParameters(JFTemplateParameterList parameters) {
        m_executionParameters = parameters;
    }

    public JFTemplateParameterList getSubmissionParameters() {
        return m_submissionParameters;
    }

    public void setSubmissionParameters(JFTemplateParameterList parameters) {
        m_submissionParameters = parameters;
    }

    /**
     * @return the code of an execution type: lsf 0, oracle 1, zos 2, script 3, any other 4.
     */
    static int executionTypeCode(String executionType) {
        // The match is exact and case-sensitive, so "LSF", "Script" or null all give
        // EXECUTION_TYPE_OTHER, 4.
        if ("lsf".equals(executionType)) {
            return EXECUTION_TYPE_LSF;
        } else if ("oracle".equals(executionType)) {
            return EXECUTION_TYPE_ORACLE;
        } else if ("zos".equals(executionType)) {
            return EXECUTION_TYPE_ZOS;
        } else if ("script".equals(executionType)) {
            return EXECUTION_TYPE_SCRIPT;
        }
        return EXECUTION_TYPE_OTHER;
    }

    /**
     * Writes the TemplateData element.
     */
    String toXML() {
        StringBuffer xml = new StringBuffer(256);
        // The leading newline and two spaces put the element on its own line when
        // JFTemplateJob.toXML splices it in before the closing JobDef tag.
        xml.append("\n  <TemplateData");
        appendXMLAttribute(xml, "TemplateName", m_templateName);
        appendXMLAttribute(xml, "Version", m_version);
        xml.append(">");
        // With no type string the whole Execution element is skipped, so any action or execution
        // parameters that were set are lost from the XML.
        if (m_executionTypeString != null) {
            xml.append("<Execution");
            appendXMLAttribute(xml, "Type", m_executionTypeString);
            appendXMLAttribute(xml, "Action", m_executionAction);
            xml.append(">");
            if (m_executionParameters != null) {
                xml.append(m_executionParameters.toXML());
            }
            xml.append("</Execution>");
        }
        // Example: a submission list holding one parameter with one value gives <Submission><Param
        // Name="n" Input="v"/></Submission>.
        if (m_submissionParameters != null) {
            xml.append("<Submission>" + m_submissionParameters.toXML() + "</Submission>");
        }
        xml.append("</TemplateData>");
        return xml.toString();
    }

    private static void appendXMLAttribute(StringBuffer xml, String name, String value) {
        // A null value writes no attribute, so fromXML's hasAttribute checks leave that field null
        // again on a round trip; an empty string is written as Name="".
        if (value != null) {
            xml.append(" " + name + "=\"" + JFXMLSource.convertToXMLAttrString(value) + "\"");
        }
    }

    /**
     * Reads a TemplateData element, the form that toXML writes.
     * @throws JFException if the execution type or a parameter name is missing.
     */
    static JFTemplateData fromXML(Element element) throws JFException {
        JFTemplateData data = new JFTemplateData();
        if (element.hasAttribute("TemplateName")) {
            data.setTemplateName(element.getAttribute("TemplateName"));
        }
        if (element.hasAttribute("Version")) {
            data.setVersion(element.getAttribute("Version"));
        }

        // If several Execution or Submission children appear, each one overwrites the previous, so
        // the last one wins.
        for (Element child : JFCommon.childElements(element)) {
            if (child.getTagName().equals("Execution")) {
                String type = child.getAttribute("Type");
                // DOM getAttribute returns "" for an absent attribute, so a missing Type and an
                // empty Type both fail here.
                if (type.length() == 0) {
                    throw new JFException(JFResource.getString("TEMPLATE_DATA_INVALID") + ": "
                            + JFResource.getString("TEMPLAET_TYPE_NOT_DEFINED"));
                }
                data.setExecutionTypeString(type);
                data.setExecutionType(executionTypeCode(type));
                if (child.hasAttribute("Action")) {
                    data.setExecutionAction(child.getAttribute("Action"));
                }
                data.setExecutionParameters(parametersFromXML(child));
            } else if (child.getTagName().equals("Submission")) {
                data.setSubmissionParameters(parametersFromXML(child));
            }
        }
        return data;
    }

    /**
     * Reads the Param children of an element. A Param holds one value in its Input attribute, or
     * one value per Repeat child.
     */
    private static JFTemplateParameterList parametersFromXML(Element element) throws JFException {
        JFTemplateParameterList list = new JFTemplateParameterList();
        // getElementsByTagName searches all descendants, not just direct children, so Param
        // elements nested deeper inside the element are read as well.
        NodeList params = element.getElementsByTagName("Param");
        for (int i = 0; i < params.getLength(); i++) {
            Element param = (Element) params.item(i);
            if (!param.hasAttribute("Name")) {
                throw new JFException(JFResource.getString("TEMPLATE_INVALID_CONTENT") + ":"
                        + JFResource.getString("TEMPLATE_PARAM_NAME_NULL"));
            }
            JFTemplateParameter parameter = new JFTemplateParameter();
            parameter.setName(param.getAttribute("Name"));
            String caption = param.getAttribute("Caption");
            // An absent Caption comes back as "", and blank or whitespace-only captions leave the
            // caption null, so toXML then writes no Caption attribute.
            if (caption.trim().length() > 0) {
                parameter.setCaption(caption);
            }

            List<String> inputs = new ArrayList<String>();
            // The Input attribute takes precedence and any Repeat children are then ignored.
            // Example: Input="a" gives ["a"]; two Repeat children with Input "a" and "b" give
            // ["a","b"]; neither gives an empty array, which toXML writes back as an empty Param
            // element.
            if (param.hasAttribute("Input")) {
                inputs.add(param.getAttribute("Input"));
            } else {
                NodeList repeats = param.getElementsByTagName("Repeat");
                for (int j = 0; j < repeats.getLength(); j++) {
                    Element repeat = (Element) repeats.item(j);
                    // A Repeat without Input is reported with the same message as a Param without
                    // a name.
                    if (!repeat.hasAttribute("Input")) {
                        throw new JFException(JFResource.getString("TEMPLATE_INVALID_CONTENT") + ":"
                                + JFResource.getString("TEMPLATE_PARAM_NAME_NULL"));
                    }
                    inputs.add(repeat.getAttribute("Input"));
                }
            }
            // setUserInput copies this array, so the parameter does not share it with this method.
            parameter.setUserInput(inputs.toArray(new String[inputs.size()]));
            list.addParameter(parameter);
        }
        return list;
    }

    /**
     * A deep copy: the parameter lists are copied too.
     */
    public Object clone() {
        try {
            // Object.clone copies the fields shallowly. The String fields stay shared, which is
            // harmless because strings are immutable, so only the two mutable lists need replacing
            // below.
            JFTemplateData data = (JFTemplateData) super.clone();
            if (m_executionParameters != null) {
                data.m_executionParameters = (JFTemplateParameterList) m_executionParameters.clone();
            }
            if (m_submissionParameters != null) {
                data.m_submissionParameters = (JFTemplateParameterList) m_submissionParameters.clone();
            }
            return data;
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, Object.clone does not throw here, so this
            // null is not returned in practice.
            return null;
        }
    }
}
