// Stand-in for the flow server: the JFScheduler service (flow definitions: submit, read, versions,
// control, trigger, proxies).
package com.platform.LSFJobFlow.standin;

public class JFStandInScheduler {

    public JFStandInScheduler(JFStandInServer server, JFStandInFlows flows, JFStandInInstances instances) {
    }
}
