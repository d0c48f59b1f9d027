package com.platform.LSFJobFlow.api;

import java.util.TimerTask;

/**
 * The timer task that lets JFLoginManager remove the logins of expired sessions.
 */
class JFPeriodic extends TimerTask {

    public void run() {
        try {
            JFLoginManager.periodic();
        } catch (RuntimeException e) {
            // an exception would cancel the timer and stop every later cleanup
            JFDebug.println("JFPeriodic: session cleanup failed: " + e);
        }
    }
}
