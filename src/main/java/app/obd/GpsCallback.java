/*
 * Adapts MainActivity and PanelBridge calls to Kotlin function objects that forward data to the
 * page's window.GIRO hooks. The int constructor fixes the mode that invoke reads. The
 * activity-only constructor sets mode 0 and is the one whose target suits sendGps. Each call
 * builds a JavaScript string and passes it to MainActivity.runScript or to a MainActivity helper,
 * and any throwable inside invoke is rethrown unchanged.
 */
package app.obd;

import br.com.telretia.painel.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * One Function1 class whose mode picks the action. Modes 1 and 4 both send codes, and 3 and 5 both
 * send info. target is a MainActivity except in the default branch, which casts it to
 * PanelBridge.
 */
public final class GpsCallback extends Lambda implements Function1 {
    public final int mode;
    public final Object target;

    public GpsCallback(int mode, Object target) {
        super(1);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object invoke(Object obj) {
        try {
            switch (this.mode) {
                case 1:
                    List list = (List) obj;
                    Intrinsics.checkNotNullParameter(list, "codes");
                    MainActivity.sendDtc((MainActivity) this.target, list);
                    return Unit.INSTANCE;
                case 2:
                    Map map = (Map) obj;
                    Intrinsics.checkNotNullParameter(map, "pids");
                    MainActivity mainActivity = (MainActivity) this.target;
                    JSONObject jsonObject = new JSONObject();
                    // Each map value must be a Number, and the page receives a JSON object holding
                    // only the finite ones; for example {rpm=800, t=NaN} reaches GIRO.data with
                    // rpm alone.
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        String key = (String) entry.getKey();
                        double doubleValue = ((Number) entry.getValue()).doubleValue();
                        // JSONObject.put rejects NaN and infinite doubles with a JSONException, so
                        // those entries are skipped instead of failing the whole update.
                        if (!Double.isInfinite(doubleValue) && !Double.isNaN(doubleValue)) {
                            jsonObject.put(key, doubleValue);
                        }
                    }
                    mainActivity.runScript("window.GIRO&&window.GIRO.data(" + jsonObject + ");");
                    return Unit.INSTANCE;
                case 3:
                    String info = (String) obj;
                    Intrinsics.checkNotNullParameter(info, "j");
                    MainActivity.sendInfo((MainActivity) this.target, info);
                    return Unit.INSTANCE;
                case 4:
                    List codes = (List) obj;
                    Intrinsics.checkNotNullParameter(codes, "codes");
                    MainActivity.sendDtc((MainActivity) this.target, codes);
                    return Unit.INSTANCE;
                case 5:
                    String infoJson = (String) obj;
                    Intrinsics.checkNotNullParameter(infoJson, "j");
                    MainActivity.sendInfo((MainActivity) this.target, infoJson);
                    return Unit.INSTANCE;
                default:
                    // The default branch expects a JSONObject and gives it to the activity held by
                    // the PanelBridge target.
                    JSONObject license = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(license, "it");
                    ((PanelBridge) this.target).activity.sendLicense(license);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // rethrow always throws, so this statement never completes; the throw form lets the
            // branch end without a return value.
            throw rethrow(thrown);
        }
    }

    /**
     * Boxed arguments are unboxed without checks, so a null value throws. The page receives them
     * in a different order: source, latitude, longitude, fix, speed.
     */
    public final void sendGps(Double latitude, Double longitude, Double speedKmh, Boolean fix, String source) {
        // Example: source "gps" with 1.5, 2.5, 60.0 and true produces
        // GIRO.gps("gps",1.5,2.5,true,60.0), with the speed moved to the end.
        MainActivity mainActivity = (MainActivity) this.target;
        // JSONObject.quote turns source into an escaped string literal.
        mainActivity.runScript("window.GIRO&&window.GIRO.gps(" + JSONObject.quote(source) + "," + latitude.doubleValue() + ","
                + longitude.doubleValue() + "," + fix.booleanValue() + "," + speedKmh.doubleValue() + ");");
    }

    public GpsCallback(MainActivity activity) {
        super(5);
        this.mode = 0;
        this.target = activity;
    }

    // Passes checked JSON exceptions through invoke(), which declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the inferred type T lets a checked exception leave a method that
        // declares none; under erasure the cast does nothing at run time.
        throw (T) thrown;
    }
}
