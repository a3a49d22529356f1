/*
 * Holds the activity, the listener and the private "atualizacao" preferences. It starts an
 * UpdateCheckTask in the background when forced or when the stored "chk" time is at least
 * 21,600,000 ms old.
 */
package app.obd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

// Verifica atualizações no máximo a cada 6 horas, salvo quando forçado.
public final class UpdateChecker {
    public final SharedPreferences preferences;

    public final void checkForUpdate(boolean force) {
        // "chk" defaults to 0, so with no stored time the elapsed value is the whole epoch time
        // and the check runs.
        if (force || System.currentTimeMillis() - this.preferences.getLong("chk", 0) >= /* 6h */21600000L) {
            common.BackgroundWork.runInBackground("atualizacao", new UpdateCheckTask(this, force));
        }
    }

    /**
     * Marked volatile so that a write on one thread is seen by readers on other threads.
     */
    public volatile JSONObject cachedInfo;

    public final Activity activity;

    public final kotlin.jvm.functions.Function1 listener;

    public volatile boolean checking;

    /**
     * Preferences live in the private "atualizacao" file.
     */
    public UpdateChecker(Activity act, ScriptCallback listener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act, "act");
        this.activity = act;
        this.listener = listener;
        this.preferences = act.getSharedPreferences("atualizacao", Context.MODE_PRIVATE);
    }
}
