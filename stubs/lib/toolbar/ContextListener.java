// Stand-in for the support library's context-available listener: once the activity's context is
// ready it takes back the state saved under "androidx:appcompat".
package toolbar;

import android.content.Context;

public final class ContextListener {
    public final BaseActivity activity;
    public android.os.Bundle restored;

    public ContextListener(BaseActivity activity) {
        this.activity = activity;
    }

    public final void onContextAvailable(Context context) {
        restored = activity.savedStateRegistryController.savedStateRegistry.consumeRestoredState("androidx:appcompat");
    }
}
