/*
 * Checks that JFConfigManager reads js.conf from the directory named by the JS_ENVDIR system
 * property, and that it names the file's full path when the file is missing. Each test sets the
 * property before calling init(). The after-each step clears the property and re-initialises from
 * empty Properties, so no test sees another test's settings.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JFConfigManagerTest {

    @TempDir
    Path emptyDir;

    @AfterEach
    void forgetConfig() {
        System.clearProperty("JS_ENVDIR");
        JFConfigManager.init(new Properties());
    }

    @Test
    void readsJsConfOfTheEnvDir() throws Exception {
        // Starting from empty settings keeps values from an earlier init out of the assertions
        // below.
        JFConfigManager.init(new Properties());
        File conf = Paths.get(getClass().getResource("/jsconf/js.conf").toURI()).toFile();
        // Pointing JS_ENVDIR at the folder that holds the test resource makes the no-argument init
        // read that js.conf.
        System.setProperty("JS_ENVDIR", conf.getParent());
        JFConfigManager.init();

        assertEquals("/opt/js", JFConfigManager.getConfig("JS_HOME"));
        assertEquals("flowhost", JFConfigManager.getConfig("JS_HOST"));
        assertEquals("-a #1", JFConfigManager.getConfig("JS_SERVER_OPTIONS"));
        assertEquals("h1, h2", JFConfigManager.getConfig("JS_HOSTS"));
        assertEquals("1966", JFConfigManager.getConfig("JS_PORT"));
        assertNull(JFConfigManager.getConfig("EMPTY"));
        // JS_WORK_DIR is expected as JS_HOME joined to work with the platform separator, so the
        // check holds on any file system.
        assertEquals("/opt/js" + File.separator + "work", JFConfigManager.getConfig("JS_WORK_DIR"));
    }

    @Test
    void namesTheMissingFile() {
        System.setProperty("JS_ENVDIR", emptyDir.toString());
        JFException e = assertThrows(JFException.class, JFConfigManager::init);
        // Only the end of the message is checked, so the text before it may vary as long as the
        // resolved js.conf path closes it.
        assertTrue(e.getMessage().endsWith(emptyDir.resolve("js.conf").toString()));
    }
}
