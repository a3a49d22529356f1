// Stand-in for the support library's activity base, with what MainActivity uses of it: saved
// state, context-available listeners, activity results and the back dispatcher, on the platform
// Activity.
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
    public final SavedStateController savedStateRegistryController = new SavedStateController();
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    public final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry();
    public final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher();
    private final ArrayList<ContextListener> contextListeners = new ArrayList<>();

    /** Adds a listener told when the activity's context is ready, before onCreate goes on. */
    public final void addOnContextAvailableListener(ContextListener listener) {
        contextListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        savedStateRegistryController.savedStateRegistry.restore(savedInstanceState);
        for (ContextListener listener : contextListeners) listener.onContextAvailable(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedStateRegistryController.savedStateRegistry.save(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!onBackPressedDispatcher.onBackPressed()) super.onBackPressed();
    }
}
