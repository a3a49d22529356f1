/*
 * Supplies MainActivity's lazily made sensor objects through one zero-argument function whose mode
 * picks the result, so a single class can back more than one lazy value.
 */
package app.obd;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import br.com.telretia.painel.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Lazy sensor lookup: mode 1 yields the SensorManager, mode 0 the light sensor (or null). */
public final class SensorProvider extends Lambda implements Function0 {
    public final MainActivity activity;
    public final int mode;

    public SensorProvider(MainActivity activity, int mode) {
        super(0);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (mode == 1) return activity.getSystemService(Context.SENSOR_SERVICE);
        // Every mode other than 1 lands here, not only 0, and the cast requires sensorManagerLazy
        // to hold the SensorManager.
        return ((SensorManager) activity.sensorManagerLazy.getValue()).getDefaultSensor(Sensor.TYPE_LIGHT);
    }
}
