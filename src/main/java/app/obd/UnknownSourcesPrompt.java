package app.obd;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONObject;

// Verifica atualizações no máximo a cada 6 horas, salvo quando forçado.
public final class UnknownSourcesPrompt {
    public final SharedPreferences preferences;

    public final void checkForUpdate(boolean force) {
        // 21600000 ms is 6 hours. A missing "chk" reads as 0, so the first check always passes.
        if (force || System.currentTimeMillis() - this.preferences.getLong("chk", 0) >= /* 6h */21600000L) {
            A.n_2.N("atualizacao", new UpdateCheckTask(this, force));
        }
    }

    public volatile JSONObject cachedInfo;

    public final Activity activity;

    public final d0.l_2 listener;

    public volatile boolean checking;

    /**
     * Preferences live in the "atualizacao" file, mode 0.
     */
    public UnknownSourcesPrompt(Activity act, PlayerHost listener) {
        e0.c_2.e(act, "act");
        this.activity = act;
        this.listener = listener;
        this.preferences = act.getSharedPreferences("atualizacao", 0);
    }
}
