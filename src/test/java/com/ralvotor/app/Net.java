package com.ralvotor.app;

import android.os.Looper;
import org.robolectric.Robolectric;
import stubserver.StubServer;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the stand-in server, and a main looper run until a condition holds. */
public final class Net {
    private Net() {}

    /**
     * The stand-in server, and the manifest's content providers (created by the host at start).
     * Frames come only as the looper's clock is advanced, as on a device whose clock runs on its
     * own: the host otherwise advances the clock at each frame, so an endless animation (a
     * progress spinner) keeps idle() running at every frame.
     */
    public static void server() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        StubServer.start();
        com.ralvotor.app.start.AppStart.createProviders();
    }

    public interface Cond { boolean ok() throws Exception; }

    /** Runs the main looper (and background tasks) until cond holds, 15 s at most. */
    public static boolean until(Cond cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (cond.ok()) return true;
            Thread.sleep(50);
        }
        return cond.ok();
    }
}
