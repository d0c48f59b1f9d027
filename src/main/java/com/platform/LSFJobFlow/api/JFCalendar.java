package com.platform.LSFJobFlow.api;

import java.net.ProtocolException;

import org.w3c.dom.Element;

/**
 * A calendar defined on the server, which time events name (calendar@user). JFOutParams builds one
 * from each element of a calendar list, whose Name attribute is required:
 * <pre>
 * &lt;item Name="weekdays"/&gt;
 * </pre>
 */
public class JFCalendar {

    JFCalendar(Element calendar) throws ProtocolException {
        JFCommon.requiredAttribute(calendar, "Name");
    }
}
