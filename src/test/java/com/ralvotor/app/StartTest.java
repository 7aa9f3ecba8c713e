/*
 * Robolectric tests of app start without login. One runs SplashActivity until it starts Home, then
 * checks the cached items and the ad config it loaded. The other has HomePresenter validate an
 * unknown session key and waits for the session-expired broadcast.
 */
package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.ralvotor.app.activity.HomeActivity;
import com.ralvotor.app.activity.SplashActivity;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.HomePresenter;
import java.util.List;
import app.account.ItemCache;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Net.server();
    }

    /** The app's start: Splash loads the ad config and the home sections, then opens Home. */
    @Test
    public void splashLoadsHomeSectionsThenOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // A one-element array holds the intent, since the lambda cannot assign a local; the loop
        // waits until the splash has started any activity.
        assertTrue(Net.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(ItemCache.items.isEmpty());
        // The sections can arrive after Home is started, so they are waited for apart.
        assertTrue(Net.until(() -> AppConfig.getInstance().getSections() != null));
        assertEquals("ad_manager", AppConfig.getInstance().getSections().getHome().getTop().getAdType());
    }

    /** A session key the backend doesn't know makes the app broadcast that the session expired. */
    @Test
    public void unknownSessionKeyBroadcastsSessionExpired() throws Exception {
        // Built without setup(), so the splash's own start never runs; only the presenter's check
        // does.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        new HomePresenter(splash).validateSession("no-such-session");
        assertTrue(Net.until(() -> {
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            return sent.stream().anyMatch(i -> "android.SessionExpiredReceiver".equals(i.getAction()));
        }));
    }
}
