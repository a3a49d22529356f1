// Stand-in for the support library's activity base, with what MainActivity uses of it: saved
// state (e_3), context-available listeners (f), activity results (j, k_3) and the back
// dispatcher (g), on the platform Activity.
package toolbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultRegistry;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import savedstate.SavedStateController;

public class BaseActivity extends Activity {
    public final SavedStateController e_3 = new SavedStateController();
    public final AtomicInteger j = new AtomicInteger();
    public final ActivityResultRegistry k_3 = new ActivityResultRegistry();
    public final OnBackPressedDispatcher g = new OnBackPressedDispatcher();
    private final ArrayList<ContextListener> contextListeners = new ArrayList<>();

    /** Adds a listener told when the activity's context is ready, before onCreate goes on. */
    public final void f(ContextListener listener) {
        contextListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        e_3.c.restore(savedInstanceState);
        for (ContextListener listener : contextListeners) listener.onContextAvailable(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e_3.c.save(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!k_3.dispatchResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!g.onBackPressed()) super.onBackPressed();
    }
}
