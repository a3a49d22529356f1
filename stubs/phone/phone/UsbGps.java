// Stand-in for a USB GPS receiver: a CDC serial device that, once the app opens it, sends an
// NMEA RMC sentence (correct checksum) each second for a position that moves north-east at 54 km/h.
// Its USB manager keeps the app's permission request until the user answers it, as the system's
// dialog does.
package phone;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import static org.robolectric.Shadows.shadowOf;

public final class UsbGps implements Runnable {
    /** Receivers by USB device name. */
    public static final Map<String, UsbGps> BY_NAME = new ConcurrentHashMap<>();

    public final UsbDevice device;
    public volatile double lat = -23.5505, lon = -46.6333;
    public volatile boolean fix = true;
    /** Pulled out: the sentences stop and the app's read fails. */
    public volatile boolean unplugged;
    public volatile UsbDeviceConnection connection;

    public UsbGps(String name) {
        UsbInterface control = new UsbInterface(0, 0, "CDC control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10)});
        UsbInterface data = new UsbInterface(1, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "GPS", 0x80, 50);
        config.setInterfaces(new Parcelable[]{control, data});
        device = new UsbDevice.Builder(name, 0x1546, 0x01A7, UsbConstants.USB_CLASS_COMM, 0, 0, "GNSS", "Receptor GPS USB", "1.0",
                new UsbConfiguration[]{config}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        BY_NAME.put(name, this);
    }

    /** The USB manager shadow: opening a known receiver starts its sentences. */
    @Implements(UsbManager.class)
    public static class ManagerShadow extends ShadowUsbManager {
        static volatile UsbDevice asked;
        static volatile PendingIntent answerTo;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            asked = device;
            answerTo = pi;
        }

        /** The user's answer to the open request: allowed, the app may open the device. False when none is open. */
        public static boolean answer(boolean allow) throws PendingIntent.CanceledException {
            UsbDevice device = asked;
            PendingIntent pi = answerTo;
            if (device == null) return false;
            asked = null;
            answerTo = null;
            Application app = RuntimeEnvironment.getApplication();
            if (allow) shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
            pi.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow));
            return true;
        }

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            UsbDeviceConnection connection = super.openDevice(device);
            UsbGps gps = BY_NAME.get(device.getDeviceName());
            if (gps != null && connection != null) {
                gps.connection = connection;
                Thread t = new Thread(gps, "usb-gps");
                t.setDaemon(true);
                t.start();
            }
            return connection;
        }
    }

    @Override
    public void run() {
        UsbDeviceConnection c = connection;
        boolean opened = false;
        while (!unplugged) {
            try {
                shadowOf(c).writeIncomingData(sentence().getBytes(StandardCharsets.US_ASCII));
                opened = true;
                lat += 0.0001;
                lon += 0.0001;
            } catch (IllegalStateException e) {
                // Before the app reads there is no request yet; after it closes the port, there is none again.
                if (opened) return;
            }
            try { Thread.sleep(opened ? 1000 : 20); } catch (InterruptedException e) { return; }
        }
    }

    /** An RMC sentence for the current position, speed 29.16 knots (54 km/h). */
    public String sentence() {
        double alat = Math.abs(lat), alon = Math.abs(lon);
        String body = String.format(Locale.ROOT, "GPRMC,123519,%s,%02d%07.4f,%s,%03d%07.4f,%s,29.16,054.7,161226,,,A",
                fix ? "A" : "V", (int) alat, (alat - (int) alat) * 60, lat < 0 ? "S" : "N",
                (int) alon, (alon - (int) alon) * 60, lon < 0 ? "W" : "E");
        int sum = 0;
        for (char ch : body.toCharArray()) sum ^= ch;
        return String.format(Locale.ROOT, "$%s*%02X\r\n", body, sum);
    }
}
