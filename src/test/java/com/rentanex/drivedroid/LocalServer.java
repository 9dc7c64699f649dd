/*
 * Starts one HTTP server process on a free local port the first time a URL is asked for, and
 * stores the app's "server" preference pointing at it. The process and the port are static, so
 * every later call in the same JVM gets the same URL; synchronized keeps two callers from starting
 * two servers.
 */
package com.rentanex.drivedroid;

import android.content.Context;
import android.preference.PreferenceManager;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs the stand-in server (stubs/bin/httpd) for a test class and points the app at it.
 */
public final class LocalServer {
    static Process server;
    static int port;

    public static synchronized String url() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the socket is closed at once so the server
            // can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            server = new ProcessBuilder("stubs/bin/httpd", Integer.toString(port)).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // The server process is destroyed when the JVM exits, since nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Tries to connect up to 100 times, 50 ms apart (about 5 s); the URL is returned
            // either way.
            for (int i = 0; i < 100; i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception notYet) {
                    Thread.sleep(50);
                }
            }
        }
        return "http://127.0.0.1:" + port + "/";
    }

    /** Points the app's server preference at the stand-in. */
    public static void use(Context context) throws Exception {
        // commit writes synchronously, so the preference is stored before the app reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server", url()).commit();
    }
}
