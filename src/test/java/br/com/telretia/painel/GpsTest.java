/*
 * Robolectric tests of position reporting. Each test picks a source with bridge.setGps and feeds
 * positions through the shadowed LocationManager, the simulated receiver in phone.usbGps, or
 * parseNmeaSentence directly. It then checks the GIRO.gps(source, lat, lon, fix, speed) scripts
 * the page receives. The USB cases grant or withhold the receiver's permission first, since that
 * decides whether any sentence is read.
 */
package br.com.telretia.painel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import phone.UsbGps;

public class GpsTest extends PanelTest {
    /**
     * Shadow of the activity's LocationManager, used both to inject fixes and to see which
     * providers still hold location requests.
     */
    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Stamps both wall-clock and elapsed-realtime time with now, so the fix reads as fresh;
     * MainActivityTest reuses it.
     */
    static Location fix(String provider, double lat, double lon, float speed) {
        Location loc = new Location(provider);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setSpeed(speed);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return loc;
    }

    @Test
    public void phoneGpsFixReachesThePageAndRecentGpsBeatsNetwork() {
        bridge.setGps("internal");
        locations().simulateLocation(fix(LocationManager.GPS_PROVIDER, -23.5, -46.6, 10f));
        // Speed is sent in km/h: 10 m/s times 3.6 gives 36.0.
        assertEquals("window.GIRO&&window.GIRO.gps(\"internal\",-23.5,-46.6,true,36.0);", await("gps("));
        locations().simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -23.4, -46.5, 0f));
        // A network fix right after a GPS fix is not passed on.
        assertFalse(comes("gps(", 100));
        // Ageing the last GPS fix by 16 seconds and letting a second pass lets the next network
        // fix through.
        activity.gps.lastFixTime -= 16000;
        idle(1000);
        locations().simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -23.4, -46.5, 3f));
        // The network fix keeps the internal label, and its 3 m/s is reported as 0.0.
        assertEquals("window.GIRO&&window.GIRO.gps(\"internal\",-23.4,-46.5,true,0.0);", await("gps("));
    }

    /** As after the user allowed the receiver once before. */
    private void usbAllowed() {
        shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(phone.usbGps.device, true);
    }

    @Test
    public void usbReceiverPositionsReachThePage() {
        usbAllowed();
        bridge.setGps("usb");
        // Starting USB mode first tells the page there is no position yet, at 0,0 with false.
        assertEquals("window.GIRO&&window.GIRO.gps(\"usb\",0.0,0.0,false,0.0);", await("gps("));
        // Sentences come 64 bytes a read, so each is joined from two reads.
        String first = await("gps(\"usb\",-23.55");
        assertTrue(first, first.endsWith(",true,54.00432);"));
        String next = await("gps(\"usb\",-23.55");
        assertFalse(next.equals(first));
        // Once the receiver loses its fix, the same speed arrives flagged false.
        phone.usbGps.fix = false;
        await(",false,54.00432);");
    }

    @Test
    public void noneStopsWhatRuns() {
        bridge.setGps("internal");
        assertFalse(locations().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        usbAllowed();
        bridge.setGps("usb");
        // USB mode drops the phone's own GPS request.
        assertTrue(locations().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        await("gps(\"usb\",-23.55");
        bridge.setGps("none");
        await("gps(\"none\",0.0,0.0,false,0.0)");
        assertFalse(comes("gps(\"usb\"", 2500));
    }

    @Test
    public void unpluggedReceiverIsClosed() {
        usbAllowed();
        bridge.setGps("usb");
        await("gps(\"usb\",-23.55");
        // Held before unplugging so it can be checked once the port is closed.
        UsbDeviceConnection held = phone.usbGps.connection;
        phone.usbGps.unplugged = true;
        await("gps(\"none\"");
        // The port is closed: the connection has no read waiting on the receiver any more.
        assertThrows(IllegalStateException.class, () -> shadowOf(held).writeIncomingData(new byte[1]));
    }

    @Test
    public void usbPermissionAnswerDecides() throws Exception {
        bridge.setGps("usb");
        await("gps(\"none\"");
        // answer reports whether a permission request was waiting; denying it leaves no position
        // sent.
        assertTrue(UsbGps.ManagerShadow.answer(false));
        assertFalse(comes("gps(", 500));
        // A denial asks nothing more by itself.
        assertFalse(UsbGps.ManagerShadow.answer(true));
        // Asking for USB mode again prompts anew, and a grant now starts the readings.
        bridge.setGps("usb");
        await("gps(\"none\"");
        assertTrue(UsbGps.ManagerShadow.answer(true));
        await("gps(\"usb\",-23.55");
    }

    @Test
    public void locationSettingsOpen() {
        bridge.openLocationSettings();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(phone.app).getNextStartedActivity().getAction());
    }

    @Test
    public void attachingAReceiverRestartsUsbMode() {
        UsbManager usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // The receiver is absent at first, so USB mode starts with no position.
        shadowOf(usb).removeUsbDevice(phone.usbGps.device);
        bridge.setGps("usb");
        await("gps(\"none\"");
        shadowOf(usb).addOrUpdateUsbDevice(phone.usbGps.device, false);
        // An attach intent delivered to the running activity restarts USB mode.
        controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // Without USB permission it is asked for, and nothing is read.
        await("gps(\"none\"");
        assertFalse(comes("gps(\"usb\"", 300));
        shadowOf(usb).addOrUpdateUsbDevice(phone.usbGps.device, true);
        controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        await("gps(\"usb\",-23.55");
    }

    @Test
    public void onlyValidRmcSentencesCount() {
        // Marks the GPS as running so parsed sentences are published, and they carry the usb
        // label.
        activity.gps.running = true;
        activity.gps.parseNmeaSentence("$GNRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*74");
        // Traced: 4807.038 N is 48 + 7.038/60 = 48.1173, 01131.000 E is 11 + 31/60, and 22.4 knots
        // times 1.852 is 41.4848 km/h.
        assertEquals("window.GIRO&&window.GIRO.gps(\"usb\",48.1173,11.516666666666667,true,41.4848);", await("gps("));
        // The same sentence with a different checksum, and a GGA sentence, both produce nothing.
        activity.gps.parseNmeaSentence("$GNRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*7A");
        activity.gps.parseNmeaSentence("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
        assertFalse(comes("gps(", 200));
    }
}
