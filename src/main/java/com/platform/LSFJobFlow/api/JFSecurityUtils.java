package com.platform.LSFJobFlow.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Security helpers of the client. getKRBCache gives the user's Kerberos ticket cache, which the
 * managers hand to the server (as KRBTGT) so that it can act for the user.
 */
class JFSecurityUtils {

    private JFSecurityUtils() {
    }

    /**
     * Reads the Kerberos ticket cache of the user running the process: the file that KRB5CCNAME
     * names (a plain path or "FILE:path"), else the default /tmp/krb5cc_&lt;uid&gt;.
     *
     * @return the content of the cache, Base64 encoded; null when there is no readable cache file
     *         (no Kerberos on this machine, or a cache kept elsewhere than in a file).
     */
    static String getKRBCache() {
        String name = System.getenv("KRB5CCNAME");
        String path = null;
        if (name != null && name.length() > 0) {
            if (name.startsWith("FILE:")) {
                path = name.substring("FILE:".length());
            } else if (name.indexOf(':') < 0 || name.startsWith("/")) {
                path = name;
            } else {
                // DIR:, KEYRING:, MEMORY:, API: and the like hold no file to send
                JFDebug.println("JFSecurityUtils.getKRBCache: cache type not supported: " + name);
                return null;
            }
        } else {
            long uid = getUid();
            if (uid < 0) {
                return null;
            }
            path = "/tmp/krb5cc_" + uid;
        }

        File cache = new File(path);
        if (!cache.isFile() || !cache.canRead()) {
            return null;
        }
        try {
            byte[] content = Files.readAllBytes(cache.toPath());
            if (content.length == 0) {
                return null;
            }
            return Base64.getEncoder().encodeToString(content);
        } catch (IOException e) {
            JFDebug.println("JFSecurityUtils.getKRBCache: cannot read " + path + ": " + e);
            return null;
        }
    }

    /**
     * @return the user id of the process, or -1 where the system has none to give.
     */
    private static long getUid() {
        try {
            return new com.sun.security.auth.module.UnixSystem().getUid();
        } catch (Throwable e) {
            return -1;
        }
    }
}
