/*
 * Prepares the app's surroundings for a Robolectric test and lets it wait on the app. start()
 * starts the backend stub once per JVM on the port of ApiUrls.baseUrl and on later calls only
 * reloads its data, then writes the sign-in and push-id preferences, grants location, feeds a GPS
 * fix and binds the advertising id service. waitFor() polls a condition while draining the main
 * looper, and layout() sizes a view to a fixed frame.
 */
package com.torbedex;

import static android.content.Context.MODE_PRIVATE;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.torbedex.base.ApiUrls;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stub.AdIdServiceStub;
import stub.BackendStub;

/**
 * The backend stand-in on ApiUrls' address with fresh data, a signed-in user on a device that
 * has a push id, a location and an advertising id, and a wait that runs the main looper.
 */
final class Backend {
    /**
     * Static so it outlives one test; later start() calls reuse the running stub rather than
     * starting another on the same port.
     */
    static BackendStub stub;

    static BackendStub start(String userId, String authToken) throws Exception {
        File data = new File("stubs/backend.json");
        if (stub == null) {
            stub = BackendStub.start(URI.create(ApiUrls.baseUrl).getPort(), data);
        } else {
            // Replaces the running stub's data with a fresh parse of the file, so each start
            // begins from the file's contents.
            stub.data = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        }
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both values are stored before start() returns and the
        // activity is built.
        app.getSharedPreferences("My", MODE_PRIVATE).edit().putString("user_id", userId).putString("AuthToken", authToken).commit();
        app.getSharedPreferences("ah_firebase", MODE_PRIVATE).edit().putString("regId", "push-" + userId).commit();
        // Granting both permissions lets a runtime permission check pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(28.6);
        location.setLongitude(77.2);
        // Sent after GPS is enabled, so the enabled provider delivers this fix.
        shadowOf(locationManager).simulateLocation(location);
        AdIdServiceStub.install(app, "ad-id-" + userId);
        return stub;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Deadline of 20 seconds of wall time; the condition is still checked once after each idle
        // even near the deadline.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task queued on the main looper, including callbacks posted from other
            // threads, before testing the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Pauses 20 ms so background threads can post more work before the next idle.
            Thread.sleep(20);
        }
    }

    /**
     * EXACTLY specs force a 1080 by 1920 pixel size whatever the view's own layout params ask for;
     * layout then places it at the origin.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
