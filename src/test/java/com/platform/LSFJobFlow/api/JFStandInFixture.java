package com.platform.LSFJobFlow.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import com.platform.LSFJobFlow.standin.JFStandInServer;

/**
 * Starts the flow server stand-in in-process on a free port, with the settings of
 * stubs/standin.properties and a folder of stored flows of the test's own, points the
 * library at it and logs in.
 */
class JFStandInFixture implements AutoCloseable {

    final JFStandInServer server;
    final Path flowsDir;

    /**
     * @param dir a folder of the test's own
     * @param overrides settings that replace those of stubs/standin.properties, as name, value pairs
     */
    JFStandInFixture(Path dir, String... overrides) throws Exception {
        flowsDir = Files.createDirectories(dir.resolve("flows"));
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/standin.properties")) {
            settings.load(in);
        }
        settings.setProperty("flowsDir", flowsDir.toString());
        for (int i = 0; i + 1 < overrides.length; i += 2) {
            settings.setProperty(overrides[i], overrides[i + 1]);
        }
        File file = dir.resolve("standin.properties").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
        server = new JFStandInServer(file);
        server.start(0);

        Properties conf = new Properties();
        conf.setProperty("JS_HOST", "127.0.0.1");
        conf.setProperty("JS_PORT", Integer.toString(server.port()));
        JFConfigManager.init(conf);
        JFServiceProxy.m_serverOn = true;
        JFConfigManager.needRefresh();
        JFAdminManager.needRefresh();
        JFLoginManager.login("u1", "secret");
    }

    public void close() {
        JFLoginManager.logout();
        server.stop();
    }
}
