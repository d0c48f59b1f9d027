// Stand-in for the flow server: the flow instances and their jobs (JFInstanceManager, JFJobService,
// JFManual services), kept in memory; no job runs on a cluster.
package com.platform.LSFJobFlow.standin;

import org.w3c.dom.Document;

public class JFStandInInstances {

    public JFStandInInstances(JFStandInServer server, JFStandInFlows flows) {
    }

    /**
     * Creates an instance of a stored definition and starts it.
     *
     * @param flowName the definition's full name, "user:flow"
     * @param version the version of the definition that runs
     * @param definition the definition (a copy that the instance may keep)
     * @param user the user who triggers it
     * @param variableList "NAME=value;NAME=value", or ""
     * @return the new instance's id
     */
    public long trigger(String flowName, String version, Document definition, String user, String variableList) {
        return 0;
    }
}
