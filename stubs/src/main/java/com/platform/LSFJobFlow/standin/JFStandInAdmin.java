// Stand-in for the flow server: the admin services (JFDaemonReconfig, JFAccessService, JFLSFCfg,
// JFOtherBatchCfgService, JFAlarmManager, JFServerInfoService), answered from the settings and from state in memory.
package com.platform.LSFJobFlow.standin;

public class JFStandInAdmin {

    public JFStandInAdmin(JFStandInServer server) {
    }
}
