/*
 * Forwards sensor readings to the page's GIRO.lux hook, throttled through the lastEventTime field
 * it shares with MainActivity.
 */
package app.obd;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import br.com.telretia.painel.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class LuxListener implements SensorEventListener {
    public final MainActivity activity;

    public LuxListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        Intrinsics.checkNotNullParameter(sensorEvent, "e");
        long currentTimeMillis = System.currentTimeMillis();
        MainActivity mainActivity = this.activity;
        // Forward at most one reading per second
        if (currentTimeMillis - mainActivity.lastEventTime < 1000L) {
            return;
        }
        mainActivity.lastEventTime = currentTimeMillis;
        // Only the first value of each event is sent.
        mainActivity.runScript("window.GIRO&&window.GIRO.lux&&window.GIRO.lux(" + sensorEvent.values[0] + ");");
    }
}
