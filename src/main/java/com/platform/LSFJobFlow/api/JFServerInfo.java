package com.platform.LSFJobFlow.api;

import java.net.ProtocolException;

import org.w3c.dom.Element;

/**
 * The state of the flow server, as JFAdminManager.getServerStatus gives it. The server sends it as
 * the first element of its "hosts" answer, whose HostName attribute is required:
 * <pre>
 * &lt;item HostName="master1"/&gt;
 * </pre>
 */
public class JFServerInfo {

    JFServerInfo(Element info) throws ProtocolException {
        JFCommon.requiredAttribute(info, "HostName");
    }
}
