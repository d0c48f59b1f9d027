package com.platform.LSFJobFlow.api;

/**
 * Tracing of the library. It is on when the system property or the
 * environment variable JS_API_DEBUG is "true".
 */
public class JFDebug {

    public static boolean debugMode = "true".equalsIgnoreCase(
        System.getProperty("JS_API_DEBUG", System.getenv("JS_API_DEBUG")));

    private JFDebug() {
    }

    public static void println(String message) {
        if (debugMode) {
            System.err.println("[JF] " + message);
        }
    }
}
