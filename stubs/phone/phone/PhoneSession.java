// Stand-in for the phone running the panel, and the page's part in it: the start command. It
// launches MainActivity under Robolectric with the device and server stand-ins plugged in, then
// reads lines from standard input: a GiroNative call in the page's own form (appVersion(),
// setGps("usb"), musicVolume(0.5)) is made on the very object MainActivity registered, and what
// it returns is printed; a phone event (see handle) is played. After each line the main looper
// and the app's worker threads run for a while; every script the app runs in the page is printed,
// one per line, in order. End of input destroys the activity.
package phone;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import br.com.telretia.painel.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.class, Elm327.DeviceShadow.class, Elm327.SocketShadow.class, UsbGps.ManagerShadow.class})
public class PhoneSession {
    private static final Pattern CALL = Pattern.compile("(\\w+)\\((.*)\\)");

    public static void main(String[] args) {
        Result result = new JUnitCore().run(PhoneSession.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        Page.echo = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        phone.allow(activity);
        Object bridge = shadowOf(activity.web).getJavascriptInterface("GiroNative");
        settle(1000);
        showStarted(phone);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Matcher call = CALL.matcher(line);
            if (call.matches()) invoke(bridge, call.group(1), new JSONArray("[" + call.group(2) + "]"));
            else handle(phone, controller, line.split("\\s+"));
            settle(1000);
            showStarted(phone);
        }
        controller.pause().stop().destroy();
        settle(200);
        phone.close();
        Page.echo = null;
    }

    /** Calls the bridge method of that name and argument count, and prints what it returns. */
    static void invoke(Object bridge, String name, JSONArray args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length()) continue;
            Object[] values = new Object[args.length()];
            for (int i = 0; i < values.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                values[i] = type == double.class ? args.getDouble(i) : type == boolean.class ? args.getBoolean(i) : args.getString(i);
            }
            Object result = m.invoke(bridge, values);
            if (m.getReturnType() != void.class) System.out.println(name + " -> " + result);
            return;
        }
        System.out.println("GiroNative has no " + name + " with " + args.length() + " argument(s)");
    }

    /**
     * Phone events: back (the back key), lux V (a light reading), fix LAT LON [M/S] (a GPS
     * location), usb (the USB GPS receiver attached, handed to the app with the permission to open
     * it), usb allow or usb deny (the user's answer to the app's USB permission request), file (a tap on the page's file input), pick URI or
     * cancel (the image chooser's answer), get URL (the page's request for URL, to the activity's
     * WebViewClient), pause, resume, wait SECONDS.
     */
    static void handle(Phone phone, ActivityController<MainActivity> controller, String[] w) throws Exception {
        MainActivity activity = controller.get();
        switch (w[0]) {
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "lux":
                shadowOf((SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE)).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder().setSensor(phone.light).setValues(new float[]{Float.parseFloat(w[1])})
                                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
                break;
            case "fix":
                Location loc = new Location(LocationManager.GPS_PROVIDER);
                loc.setLatitude(Double.parseDouble(w[1]));
                loc.setLongitude(Double.parseDouble(w[2]));
                if (w.length > 3) loc.setSpeed(Float.parseFloat(w[3]));
                loc.setTime(System.currentTimeMillis());
                loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(loc);
                break;
            case "usb":
                if (w.length > 1) {
                    if (!UsbGps.ManagerShadow.answer(w[1].equals("allow"))) System.out.println("no USB permission request is open");
                    break;
                }
                shadowOf((UsbManager) activity.getSystemService(Activity.USB_SERVICE)).addOrUpdateUsbDevice(phone.usbGps.device, true);
                controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, phone.usbGps.device));
                break;
            case "file":
                WebView web = activity.web;
                shadowOf(web).getWebChromeClient().onShowFileChooser(web, (ValueCallback<Uri[]>) uris ->
                        System.out.println("file chooser -> " + (uris == null ? "null" : Arrays.toString(uris))), null);
                break;
            case "pick":
            case "cancel":
                ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
                if (chooser == null) { System.out.println("no chooser is open"); break; }
                shadowOf(activity).receiveResult(chooser.intent, w[0].equals("pick") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        w[0].equals("pick") ? new Intent().setData(Uri.parse(w[1])) : null);
                break;
            case "get":
                WebResourceResponse got = shadowOf(activity.web).getWebViewClient().shouldInterceptRequest(activity.web, Page.request(w[1]));
                System.out.println("get " + w[1] + " -> " + (got == null ? "left to the WebView"
                        : got.getStatusCode() + " " + got.getMimeType() + ", " + got.getData().readAllBytes().length + " bytes"));
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "wait":
                settle((long) (Double.parseDouble(w[1]) * 1000));
                break;
            default:
                System.out.println("unknown line: " + String.join(" ", w));
        }
    }

    /** Prints the activities the app started (settings, links, the music app), as the phone opens them. */
    static void showStarted(Phone phone) {
        for (Intent i; (i = shadowOf(phone.app).getNextStartedActivity()) != null; ) System.out.println("started " + i);
    }

    /** Lets the main looper, its clock and the app's worker threads run for about that long. */
    static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
