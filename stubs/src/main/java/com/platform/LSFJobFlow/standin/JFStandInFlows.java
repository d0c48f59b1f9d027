// Stand-in for the flow server: the stored flow definitions, loaded at start from the folder that the
// settings name (flowsDir), with their versions and states kept in memory after that.
package com.platform.LSFJobFlow.standin;

public class JFStandInFlows {

    public JFStandInFlows(JFStandInServer server) throws Exception {
    }
}
