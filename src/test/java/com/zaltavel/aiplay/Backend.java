package com.zaltavel.aiplay;

import backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The replacement of the app's server, started once per test run on a free port of 127.0.0.1, with
 * both of ATZConfig's servers pointed at it before ATZConfig is read.
 */
final class Backend {
    private static BackendServer server;
    private static File images;

    private Backend() {}

    static synchronized BackendServer server() throws IOException {
        if (server == null) {
            images = Files.createTempDirectory("lib").toFile();
            server = new BackendServer(0, images);
            server.start();
            System.setProperty("aiplay.server_a", server.url());
            System.setProperty("aiplay.server_b", server.url());
        }
        return server;
    }

    /** The folder that the server's lib/ serves. */
    static synchronized File images() throws IOException {
        server();
        return images;
    }
}
