package com.platform.LSFJobFlow.api;

/**
 * One parameter of a job template: its name, the caption shown for it, and the values the user
 * gave for it (one, or several for a repeated parameter).
 */
public class JFTemplateParameter implements Cloneable {

    private String m_name = null;

    private String m_caption = null;

    private String[] m_userInput = new String[0];

    public JFTemplateParameter() {
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getCaption() {
        return m_caption;
    }

    public void setCaption(String caption) {
        m_caption = caption;
    }

    /**
     * @return a copy of the values given for the parameter.
     */
    public String[] getUserInput() {
        return m_userInput.clone();
    }

    /**
     * @param userInput the values given for the parameter; null means none.
     */
    public void setUserInput(String[] userInput) {
        m_userInput = (userInput == null) ? new String[0] : userInput.clone();
    }

    /**
     * Writes the parameter as a Param element: a single value in its Input attribute, several as
     * Repeat children.
     */
    String toXML() {
        StringBuffer xml = new StringBuffer(64);
        xml.append("<Param Name=\"" + JFXMLSource.convertToXMLAttrString(m_name) + "\"");
        if (m_caption != null) {
            xml.append(" Caption=\"" + JFXMLSource.convertToXMLAttrString(m_caption) + "\"");
        }
        if (m_userInput.length == 1) {
            xml.append(" Input=\"" + JFXMLSource.convertToXMLAttrString(m_userInput[0]) + "\"/>");
        } else {
            xml.append(">");
            for (int i = 0; i < m_userInput.length; i++) {
                xml.append("<Repeat Input=\"" + JFXMLSource.convertToXMLAttrString(m_userInput[i]) + "\"/>");
            }
            xml.append("</Param>");
        }
        return xml.toString();
    }

    public Object clone() {
        try {
            JFTemplateParameter p = (JFTemplateParameter) super.clone();
            p.m_userInput = m_userInput.clone();
            return p;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
