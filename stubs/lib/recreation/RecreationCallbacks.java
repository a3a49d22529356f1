// Compile-only stand-in for the support library's recreation lifecycle callbacks; nothing in the app runs it.
package recreation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Callbacks are empty: unlike the support library's recreator, no activity event is recorded.
 */
public class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public RecreationCallbacks(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
