package com.platform.LSFJobFlow.api;

/**
 * A source that a flow definition can be built from, such as an XML file or an XML string.
 */
interface JFFlowSource {

    /**
     * Builds the flow that this source defines.
     * @return the flow, with its jobs, arrays, subflows, events and handlers.
     * @throws JFException if the definition is invalid.
     */
    JFFlow createFlow() throws JFException;
}
