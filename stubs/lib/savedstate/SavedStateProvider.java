// Stand-in for the support library's "androidx:appcompat" state provider; the panel keeps no
// state of its own there, so it saves an empty bundle.
package savedstate;

import android.app.Activity;
import android.os.Bundle;

public final class SavedStateProvider {
    public final Activity activity;

    public SavedStateProvider(Activity activity) {
        this.activity = activity;
    }

    public final Bundle saveState() {
        return new Bundle();
    }
}
