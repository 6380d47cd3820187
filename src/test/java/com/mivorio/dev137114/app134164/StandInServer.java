/*
 * Runs one shared local HTTP server process for the tests. start launches python3 with the script
 * and port, logs its output to target/standin.log and polls until the port accepts a connection. A
 * server already answering on the port is reused, and stop leaves such a server running because it
 * ends only a process this class launched. Both methods are synchronized over the single static
 * process field.
 */
package com.mivorio.dev137114.app134164;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Starts the local stand-in server (stubs/server/standin.py) once for the test run, unless one
 * already answers on its port, and stops it when the JVM ends.
 */
public final class StandInServer {
    public static final int PORT = 8765;
    private static Process process;

    public static synchronized void start() {
        if (answers()) {
            return;
        }
        try {
            process = new ProcessBuilder("python3", "stubs/server/standin.py", String.valueOf(PORT))
                    .redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
            // The hook destroys the process when the JVM exits, so the server outlives single
            // tests but not the run.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls up to 100 times, 50 ms apart, for about five seconds. If the port still does
            // not answer, start returns anyway and the first request fails instead.
            for (int i = 0; i < 100 && !answers(); i++) {
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Stops the server this run started, so a test can see the app's error path. */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                // Restores the interrupt flag. process is still cleared, so a later start launches
                // a new server.
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    private static boolean answers() {
        // A successful TCP connect is the whole check, and try-with-resources closes the socket at
        // once.
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
