/*
 * Turns Kotlin function calls and StatusReporter reports into window.GIRO calls on the page
 * through MainActivity. The two-argument invoke, and report, send a state and a detail to
 * GIRO.conn. The one-argument invoke chooses by mode: 1 sends an update string, 3 passes a license
 * JSONObject to sendLicense, and any other mode hands an info string to sendInfo.
 */
package app.obd;

import br.com.telretia.painel.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

import status.StatusReporter;

public final class ScriptCallback extends Lambda implements Function1, Function2, StatusReporter {
    public final int mode;
    public final MainActivity activity;

    public ScriptCallback(MainActivity mainActivity, int mode) {
        // The arity given to Lambda is 2 for mode 2 and 6 otherwise; the three-argument
        // constructor uses 1 and ignores its boolean.
        super(mode == 2 ? 2 : 6);
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String state = (String) obj;
        String detail = (String) obj2;
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(detail, "detail");
        MainActivity mainActivity = this.activity;
        // JSONObject.quote wraps each string in quotes and escapes it, so quotes or newlines in a
        // detail cannot break the script.
        mainActivity.runScript("window.GIRO&&window.GIRO.conn(" + JSONObject.quote(state) + "," + JSONObject.quote(detail) + ");");
        return Unit.INSTANCE;
    }

    @Override
    public final void report(String state, String detail) {
        invoke(state, detail);
    }

    @Override
    public final Object invoke(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 1:
                String update = (String) obj;
                Intrinsics.checkNotNullParameter(update, "j");
                // The update hook is tested before it is called, so a page without GIRO.update
                // ignores the call.
                mainActivity.runScript("window.GIRO&&window.GIRO.update&&window.GIRO.update(" + JSONObject.quote(update) + ");");
                return Unit.INSTANCE;
            case 3:
                JSONObject jsonObject = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(jsonObject, "it");
                mainActivity.sendLicense(jsonObject);
                return Unit.INSTANCE;
            default:
                String info = (String) obj;
                Intrinsics.checkNotNullParameter(info, "j");
                MainActivity.sendInfo(mainActivity, info);
                return Unit.INSTANCE;
        }
    }

    public ScriptCallback(MainActivity mainActivity, int mode, boolean singleArgument) {
        super(1);
        this.mode = mode;
        this.activity = mainActivity;
    }
}
