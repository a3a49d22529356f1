// Stand-in for the support library's back dispatcher: a back press goes to the newest enabled
// callback; with none, the activity handles it itself.
package androidx.activity;

import app.obd.BackHandler;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {
    private final ArrayList<BackHandler> callbacks = new ArrayList<>();

    public final void addCallback(Object owner, BackHandler callback) {
        callbacks.add(callback);
    }

    public final boolean onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            BackHandler callback = callbacks.get(i);
            if (callback.enabled) {
                callback.onBack();
                return true;
            }
        }
        return false;
    }
}
