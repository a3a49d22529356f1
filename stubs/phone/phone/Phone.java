// Stand-in for the phone the panel runs on, with Robolectric as its host: before MainActivity
// starts it plugs in the device and server stand-ins (a paired ELM327, a USB GPS receiver that the
// app is not yet allowed to open, the location providers, a light sensor, music, the licence and
// update servers), and it plays the user's part when the app asks for permissions.
package phone;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;

import br.com.telretia.painel.R;

import java.io.IOException;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    public static final String ELM_ADDRESS = "00:1D:A5:68:98:8B";

    public final Application app = RuntimeEnvironment.getApplication();
    public final Elm327 elm = new Elm327();
    public final BluetoothDevice elmDevice;
    public final UsbGps usbGps = new UsbGps("/dev/bus/usb/001/002");
    public final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    public final LicenseServer licenseServer;
    public final UpdateServer updateServer;

    public Phone() throws IOException {
        BluetoothAdapter bt = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bt).setEnabled(true);
        elmDevice = bt.getRemoteDevice(ELM_ADDRESS);
        shadowOf(elmDevice).setName("OBDII ELM327");
        Elm327.BY_ADDRESS.put(ELM_ADDRESS, elm);
        shadowOf(bt).setBondedDevices(Collections.singleton(elmDevice));

        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbGps.device, false);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(light);
        Music.install(app);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        licenseServer = new LicenseServer(app.getString(R.string.servidor_licenca));
        updateServer = new UpdateServer(app.getString(R.string.servidor_atualizacao), UpdateServer.FOLDER);
    }

    /** The user allows what the activity asked for, and the activity hears the result. */
    public void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public void close() {
        licenseServer.stop();
        updateServer.stop();
        Elm327.BY_ADDRESS.clear();
        UsbGps.BY_NAME.clear();
        UsbGps.ManagerShadow.asked = null;
        Page.scripts.clear();
    }
}
