/*
 * Runs one whole session against the flow server: configuration is read and the user logged in
 * first, then the admin, definition, instance and job managers are made and used in turn, and
 * logout comes last before the process exits. Each flow instance id that triggerFlow returns links
 * the managers, since it is looked up in the instance manager and joined into job names for the
 * job manager. The print helper shows an instance and its jobs after each round of job actions.
 */
import java.util.Arrays;

import com.platform.LSFJobFlow.api.JFAdminManager;
import com.platform.LSFJobFlow.api.JFConfigManager;
import com.platform.LSFJobFlow.api.JFException;
import com.platform.LSFJobFlow.api.JFFilter;
import com.platform.LSFJobFlow.api.JFFlow;
import com.platform.LSFJobFlow.api.JFFlowDefinitionManager;
import com.platform.LSFJobFlow.api.JFFlowInstance;
import com.platform.LSFJobFlow.api.JFFlowManager;
import com.platform.LSFJobFlow.api.JFJobInstance;
import com.platform.LSFJobFlow.api.JFJobManager;
import com.platform.LSFJobFlow.api.JFLoginManager;
import com.platform.LSFJobFlow.api.JFPseudoFlow;
import com.platform.LSFJobFlow.api.JFPseudoManualJobInstance;

/**
 * Example: logs in, asks the server who its admins are, sets and reads a global variable,
 * lists the stored flows, reads one back, shows a submit refused by the licence check,
 * triggers the flow and drives its jobs.
 */
public class JFExample {

    public static void main(String[] args) throws Exception {
        JFConfigManager.init();                       // js.conf from the JS_ENVDIR folder
        JFLoginManager.login("u1", "secret");
        System.out.println("logged in as " + JFLoginManager.getUserName());

        JFAdminManager admin = new JFAdminManager();
        System.out.println("admins: " + Arrays.toString(admin.getAdmins()));
        admin.setGlobalVariables("RUN_DATE=2026-12-17");
        System.out.println("RUN_DATE = " + admin.getGlobalVariables().getProperty("RUN_DATE"));

        JFFlowDefinitionManager definitions = new JFFlowDefinitionManager();
        for (JFPseudoFlow f : definitions.getPseudoFlows(new JFFilter("u1"))) {
            System.out.println("stored flow " + f.getName() + " version " + f.getVersion());
        }
        JFFlow flow = definitions.getFlow("Daily");
        System.out.println("read back " + flow.getName() + ": " + Arrays.toString(flow.getAllActivitiesWithType()));
        try {
            // The JFException is caught so the refusal is only printed and the run goes on with
            // the stored definition.
            definitions.submitFlow(flow, false);
        } catch (JFException e) {
            System.out.println("submit refused: " + e.getMessage());
        }

        JFFlowManager instances = new JFFlowManager();
        JFJobManager jobs = new JFJobManager();
        // Flow variables go as a NAME=value list; the second trigger below passes none.
        long id = definitions.triggerFlow("Daily", "DAY=monday");
        System.out.println("triggered instance " + id);
        print(instances.getInstance(id));
        // Job names join instance id, user, flow and job with ':', so id 42 gives
        // "42:u1:Daily:Extract".
        jobs.setJobComplete(id + ":u1:Daily:Extract");
        jobs.setJobComplete(id + ":u1:Daily:Load");
        // Each pseudo manual job the manager lists is completed with the text "approved".
        for (JFPseudoManualJobInstance m : jobs.getPseudoManualJobs()) {
            System.out.println("completing manual job " + m.getName());
            jobs.completeManualJob(m.getName(), "approved");
        }
        print(instances.getInstance(id));

        long id2 = definitions.triggerFlow("Daily");
        // Killing the first job of a fresh instance shows the state the flow takes after a kill
        // rather than after completion.
        jobs.killJob(id2 + ":u1:Daily:Extract");
        print(instances.getInstance(id2));

        JFLoginManager.logout();
        System.exit(0);                               // the login manager's timer thread keeps the JVM up
    }

    private static void print(JFFlowInstance fi) {
        // getStateStr turns the flow's numeric state into text, while job states are printed as
        // getState returns them.
        System.out.println(fi.getName() + " " + JFFlowInstance.getStateStr(fi.getState()));
        for (JFJobInstance j : fi.getJobInstances()) {
            System.out.println("  " + j.getName() + " state " + j.getState());
        }
    }
}
