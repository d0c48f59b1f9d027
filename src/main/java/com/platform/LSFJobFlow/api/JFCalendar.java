package com.platform.LSFJobFlow.api;

import java.net.ProtocolException;

import org.w3c.dom.Element;

/**
 * A calendar defined on the server, which time events name (calendar@user). JFOutParams builds one
 * from each element of a calendar list:
 * <pre>
 * &lt;item Name="weekdays" Owner="alice" Expression="*:*:mon-fri" Description="..."/&gt;
 * </pre>
 * Name is required; the others are optional and "" when absent.
 */
public class JFCalendar {

    private String m_name;
    private String m_owner;
    private String m_expression;
    private String m_description;

    JFCalendar(Element calendar) throws ProtocolException {
        m_name = JFCommon.requiredAttribute(calendar, "Name");
        m_owner = calendar.getAttribute("Owner");
        m_expression = calendar.getAttribute("Expression");
        m_description = calendar.getAttribute("Description");
    }

    public String getName() {
        return m_name;
    }

    /**
     * @return the user who owns the calendar, "" for a system calendar.
     */
    public String getOwner() {
        return m_owner;
    }

    /**
     * @return the calendar expression that gives its dates.
     */
    public String getExpression() {
        return m_expression;
    }

    public String getDescription() {
        return m_description;
    }

    public String toString() {
        return (m_owner.length() == 0) ? m_name : m_name + "@" + m_owner;
    }
}
