package app.obd;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import br.com.telretia.painel.MainActivity;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.util.List;
import java.util.Locale;

/**
 * Fonte de posição do painel: o GPS do aparelho ("internal"), um receptor NMEA numa porta serial
 * USB ("usb") ou nenhuma ("none"). Tudo chega à página por {@link GpsCallback#sendGps}.
 */
public final class GpsReader {
    private static final String USB_PERMISSION = "br.com.telretia.painel.USB_PERMISSION";
    public final MainActivity activity;
    public final GpsCallback callback;
    /** The USB serial loop runs while this is true. */
    public volatile boolean running;
    /** When the last fix from the GPS provider came; GpsListener drops network fixes near it. */
    public volatile long lastFixTime;
    public GpsListener listener;
    /** Hears the answer to the USB permission request while usb mode waits for it. */
    private BroadcastReceiver permissionReceiver;

    public GpsReader(MainActivity activity, GpsCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public final void start(String mode) {
        stop();
        if ("internal".equals(mode)) startInternal();
        else if ("usb".equals(mode)) startUsb();
        else noSource();
    }

    /** Ends what runs: location updates are removed and the serial loop closes its port. */
    public final void stop() {
        running = false;
        if (listener != null) {
            ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
            listener = null;
        }
        if (permissionReceiver != null) {
            activity.unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }
    }

    private void startInternal() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean allowed = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        GpsListener l = new GpsListener(this);
        boolean any = false;
        if (allowed) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (lm.isProviderEnabled(provider)) {
                    lm.requestLocationUpdates(provider, 1000L, 0f, l, Looper.getMainLooper());
                    any = true;
                }
            }
        }
        if (any) listener = l;
        else noSource();
    }

    private void startUsb() {
        UsbManager usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usb);
        if (drivers.isEmpty()) {
            // Nothing attached yet: MainActivity starts again when a device is attached.
            noSource();
            return;
        }
        UsbSerialDriver driver = drivers.get(0);
        if (!usb.hasPermission(driver.getDevice())) {
            // Allowed, usb starts again if it is still the chosen source; a denial leaves "none".
            permissionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    stop(); // the wait is over
                    boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (granted && "usb".equals(activity.pendingGpsMode)) start("usb");
                }
            };
            activity.registerReceiver(permissionReceiver, new IntentFilter(USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED);
            // Mutable, so that the system can add its answer to the intent.
            Intent intent = new Intent(USB_PERMISSION).setPackage(activity.getPackageName());
            usb.requestPermission(driver.getDevice(), PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_MUTABLE));
            noSource();
            return;
        }
        UsbDeviceConnection connection = usb.openDevice(driver.getDevice());
        if (connection == null) {
            noSource();
            return;
        }
        running = true;
        new Thread(new SerialGpsTask(driver.getPorts().get(0), connection, this, 0), "gps-usb").start();
    }

    /** Tells the page that no source gives positions. */
    private void noSource() {
        callback.sendGps(0.0, 0.0, 0.0, Boolean.FALSE, "none");
    }

    /**
     * An RMC sentence of any talker with a valid checksum becomes a position: latitude and
     * longitude in degrees, fix when the status is A, speed from knots to km/h.
     */
    public final void parseNmeaSentence(String line) {
        // A read under way when stop came still ends in here.
        if (!running) return;
        int star = line.lastIndexOf('*');
        if (!line.startsWith("$") || star < 0 || star + 3 > line.length()) return;
        int sum = 0;
        for (int i = 1; i < star; i++) sum ^= line.charAt(i);
        if (!String.format(Locale.ROOT, "%02X", sum).equalsIgnoreCase(line.substring(star + 1, star + 3))) return;
        String[] f = line.substring(1, star).split(",", -1);
        if (f[0].length() != 5 || !f[0].endsWith("RMC") || f.length < 8) return;
        try {
            double lat = degrees(f[3], 2) * ("S".equals(f[4]) ? -1 : 1);
            double lon = degrees(f[5], 3) * ("W".equals(f[6]) ? -1 : 1);
            double speed = f[7].isEmpty() ? 0.0 : Double.parseDouble(f[7]) * 1.852;
            callback.sendGps(lat, lon, speed, "A".equals(f[2]), "usb");
        } catch (NumberFormatException e) {
            Log.w("GIRO-GPS", "NMEA inválida: " + line);
        }
    }

    /** "ddmm.mmmm" (or "dddmm.mmmm") to degrees; empty is 0. */
    private static double degrees(String value, int degreeDigits) {
        if (value.isEmpty()) return 0.0;
        return Integer.parseInt(value.substring(0, degreeDigits)) + Double.parseDouble(value.substring(degreeDigits)) / 60.0;
    }
}
