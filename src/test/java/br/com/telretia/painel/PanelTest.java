/*
 * Starts MainActivity on the test Phone before each test and tears it down after, handing
 * subclasses the phone, the activity and the page bridge. Scripts sent to the page collect in
 * Page.scripts. seen marks how far await has consumed them, so awaits match in order and each
 * script is matched once, while comes only looks ahead. idle advances the main looper's clock and
 * also sleeps, so worker threads keep pace.
 */
package br.com.telretia.painel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.obd.PanelBridge;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import phone.Elm327;
import phone.Page;
import phone.Phone;
import phone.UsbGps;

/** MainActivity started on the phone stand-in, as the start command runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.class, Elm327.DeviceShadow.class, Elm327.SocketShadow.class, UsbGps.ManagerShadow.class})
public abstract class PanelTest {
    protected Phone phone;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected PanelBridge bridge;
    // Index of the first script in Page.scripts that await has not yet consumed.
    private int seen;

    @Before
    public void startPanel() throws Exception {
        phone = new Phone();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        phone.allow(activity);
        bridge = (PanelBridge) shadowOf(activity.web).getJavascriptInterface("GiroNative");
        idle(100);
        // Startup runs for 100 ms, and then all of its scripts are marked as seen.
        seen = Page.scripts.size();
        while (shadowOf(phone.app).getNextStartedActivity() != null) continue;
    }

    @After
    public void stopPanel() {
        if (!activity.isDestroyed) controller.pause().stop().destroy();
        phone.close();
    }

    /** The next script the page gets, after those already awaited, that contains the text. */
    protected String await(String text) {
        // The deadline is 10 s of wall-clock time; a match also skips the unmatched scripts that
        // come before it.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (int i = seen; i < Page.scripts.size(); i++) {
                if (Page.scripts.get(i).contains(text)) {
                    seen = i + 1;
                    return Page.scripts.get(i);
                }
            }
            idle(20);
        }
        fail("no script with " + text + " in " + Page.scripts.subList(seen, Page.scripts.size()));
        return null;
    }

    /** Whether a script with the text comes within that time. */
    protected boolean comes(String text, long ms) {
        // Leaves seen unchanged, so a script found here can still be awaited later.
        idle(ms);
        for (int i = seen; i < Page.scripts.size(); i++) if (Page.scripts.get(i).contains(text)) return true;
        return false;
    }

    /** Lets the main looper, its clock and the worker threads run for about that long. */
    protected static void idle(long ms) {
        // Runs ms/20 + 1 steps, so idle(0) still advances 20 ms and idle(1000) about 1020 ms.
        for (long t = 0; t <= ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
