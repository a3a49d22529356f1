// Compile-only stand-in for the support library's recreation step; nothing in the app runs it.
package recreation;

import android.app.Application;

public class RecreationStep implements Runnable {
    public RecreationStep(RecreationCallbacks callbacks, int step, Object token) {
    }

    public RecreationStep(Application application, RecreationCallbacks callbacks, int step, boolean flag) {
    }

    @Override
    public void run() {
    }
}
