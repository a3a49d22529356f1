/*
 * Robolectric tests that drive MainActivity through its shadows, its WebView clients and the
 * PanelBridge. They check what the activity starts, what it requests and which scripts reach the
 * page. The helpers at the end stand in for the page's file callback and for the light sensor.
 */
package br.com.telretia.painel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InsetsController;
import android.view.KeyEvent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;

import app.obd.PanelBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import phone.Page;

public class MainActivityTest extends PanelTest {
    @Test
    public void startShowsThePanelFullScreenAndAsksForPermissions() {
        // The panel is the bundled index.html, with the bridge registered as GiroNative.
        assertEquals("file:///android_asset/index.html", shadowOf(activity.web).getLastLoadedUrl());
        assertTrue(shadowOf(activity.web).getJavascriptInterface("GiroNative") instanceof PanelBridge);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        InsetsController insets = (InsetsController) activity.getWindow().getInsetsController();
        // Zero means no system bar is requested visible, and a swipe shows the bars only for a
        // while.
        assertEquals(0, insets.getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.getSystemBarsBehavior());
        // The last permission request includes location, Bluetooth connect and audio media access.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_MEDIA_AUDIO)));
        // Bars shown again by the user are hidden on the next focus.
        insets.show(WindowInsets.Type.systemBars());
        activity.onWindowFocusChanged(true);
        assertEquals(0, insets.getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
    }

    @Test
    public void grantedPermissionsRestartGpsInThePendingModeOnly() {
        // With location denied, internal mode reports none until a grant restarts it.
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bridge.setGps("internal");
        await("gps(\"none\"");
        phone.allow(activity);
        shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(GpsTest.fix("gps", -23.5, -46.6, 0f));
        await("gps(\"internal\",-23.5,-46.6,true");
        // After switching to none, a later grant starts nothing.
        bridge.setGps("none");
        await("gps(\"none\"");
        phone.allow(activity);
        assertFalse(comes("gps(", 300));
    }

    @Test
    public void backKeyGoesToThePage() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the press and the release are dispatched; the page gets GIRO.back and the activity
        // stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("window.GIRO&&window.GIRO.back&&window.GIRO.back();", await("back"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void carImageChooserAnswersThePage() {
        List<Object> answers = new ArrayList<>();
        showChooser(answers);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) answers.get(0));
        // The callback is cleared once answered, so each chooser is answered only once.
        assertNull(activity.fileChooserCallback);

        showChooser(answers);
        // A cancelled pick answers null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
        // A second chooser while one waits answers the first with null.
        showChooser(answers);
        showChooser(answers);
        // Three answers so far: the picked URI, the cancel's null, and the null given to the
        // chooser that was still waiting.
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
    }

    @Test
    public void openUrlOpensOnlyHttpsLinks() {
        bridge.openUrl("https://www.openstreetmap.org");
        Intent opened = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://www.openstreetmap.org"), opened.getData());
        // Plain http and file links open nothing.
        bridge.openUrl("http://www.openstreetmap.org");
        bridge.openUrl("file:///sdcard/x");
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void lightReadingsReachThePageAtMostOnceASecond() {
        assertTrue(bridge.hasLightSensor());
        lux(120f);
        // 80 arrives within the same second as 120 and is dropped; after a second has passed, 60
        // goes through.
        lux(80f);
        assertEquals("window.GIRO&&window.GIRO.lux&&window.GIRO.lux(120.0);", await("lux("));
        assertFalse(comes("lux(80.0)", 100));
        idle(1000);
        lux(60f);
        await("lux(60.0)");

        controller.pause().stop().destroy();
        // With the light sensor removed, a fresh activity's bridge reports none, since
        // getDefaultSensor then gives null.
        shadowOf((SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE)).removeSensor(phone.light);
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(new PanelBridge(other).hasLightSensor());
    }

    @Test
    public void bundledFilesComeFromTheAssetsForTheirHostOnly() throws Exception {
        // Requests for ia.checar.local are answered from the assets with a JavaScript type and an
        // open CORS header.
        WebResourceResponse js = activity.web.getWebViewClient().shouldInterceptRequest(activity.web, Page.request("https://ia.checar.local/x/painel.js"));
        assertEquals("application/javascript", js.getMimeType());
        assertEquals("*", js.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertTrue(new String(js.getData().readAllBytes(), "UTF-8").contains("window.GIRO"));
        // Other hosts and unknown files get null, which leaves the WebView to load them itself.
        assertNull(activity.web.getWebViewClient().shouldInterceptRequest(activity.web, Page.request("https://example.com/painel.js")));
        assertNull(activity.web.getWebViewClient().shouldInterceptRequest(activity.web, Page.request("https://ia.checar.local/nada.wasm")));
    }

    @Test
    public void bridgeBasics() {
        assertEquals("1.8", bridge.appVersion());
        // Page logs go to the log under the tag GIRO.
        bridge.log("painel pronto");
        assertEquals("painel pronto", ShadowLog.getLogsForTag("GIRO").get(0).msg);
        // ready only has to run without throwing.
        bridge.ready();
    }

    private void showChooser(List<Object> answers) {
        // answers::add serves as the page's ValueCallback, collecting each value it is given.
        activity.web.getWebChromeClient().onShowFileChooser(activity.web, answers::add, null);
    }

    private void lux(float value) {
        // Sends one light reading, timestamped now, to every registered listener.
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(phone.light).setValues(new float[]{value})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }
}
