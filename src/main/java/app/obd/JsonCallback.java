/*
 * Adapts a one-argument function to one of two uses chosen by kind. Kind 0 casts the argument to
 * JSONObject, hands it to the activity's sendLicense through the PanelBridge target, and returns
 * Unit. Any other kind renders an element as text, giving "(this Collection)" when the element is
 * the target collection itself.
 */
package app.obd;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class JsonCallback extends Lambda implements Function1 {
    public final int kind;
    public final Object target;

    public JsonCallback(int kind, Object target) {
        super(1);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object obj) {
        switch (kind) {
            case 0:
                JSONObject json = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(json, "it");
                ((PanelBridge) target).activity.sendLicense(json);
                return Unit.INSTANCE;
            default:
                return obj == ((AbstractCollection) target) ? "(this Collection)" : String.valueOf(obj);
        }
    }
}
