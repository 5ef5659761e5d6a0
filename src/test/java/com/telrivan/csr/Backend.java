/*
 * Provides helpers for tests. idleUntil pumps the main looper until a condition holds, and find,
 * create and allowClients send REST requests through call to read rows, add rows and change class
 * permissions.
 */
package com.telrivan.csr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test glue: waits on the main looper for the app's Parse callbacks, and reads or writes the
 * local Parse Server (stubs/parse-server) directly with its master key to set up and check data.
 */
final class Backend {
    private static final String URL = "http://127.0.0.1:1337/parse/";

    private Backend() {
    }

    /**
     * Alternates 50 ms of looper time, a check and 50 ms of real sleep, so background network
     * threads can deliver. It fails after about 20 seconds of wall-clock time. The condition is
     * checked only after the looper has run, so even one that is already true lets queued work run
     * once.
     */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static JSONArray find(String className, JSONObject where) throws Exception {
        // The where clause is JSON sent URL-encoded in the query string, and the matching rows
        // come back under results.
        String query = "?where=" + URLEncoder.encode(where.toString(), "UTF-8");
        return new JSONObject(call("GET", "classes/" + className + query, null)).getJSONArray("results");
    }

    static String create(String className, JSONObject row) throws Exception {
        return new JSONObject(call("POST", "classes/" + className, row)).getString("objectId");
    }

    /** Lets clients do an operation on a class, or refuses it, so that the server answers it with an error. */
    static void allowClients(String className, String operation, boolean allowed) throws Exception {
        call("POST", "schemas/" + className, new JSONObject()); // creates the class where it is still missing
        // Public access is the wildcard key set to true; an empty object grants the operation to
        // no client.
        JSONObject anyone = allowed ? new JSONObject().put("*", true) : new JSONObject();
        // Reads the current permissions and replaces only the one operation, so the class's other
        // permissions stay as they were.
        JSONObject rights = new JSONObject(call("GET", "schemas/" + className, null)).getJSONObject("classLevelPermissions");
        call("PUT", "schemas/" + className, new JSONObject().put("classLevelPermissions", rights.put(operation, anyone)));
    }

    static String call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", TelriVan.PARSE_APPLICATION_ID);
        c.setRequestProperty("X-Parse-Master-Key", "local-dev-master-key");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above the body is read from the error stream, so an error reply comes
        // back as text instead of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
