// Stand-in for the support library's saved-state registry: providers save under their key into
// the activity's state, and the restored state is handed back once per key.
package savedstate;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SavedStateRegistry {
    private static final String KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";
    private final Map<String, SavedStateProvider> providers = new LinkedHashMap<>();
    private Bundle restored;

    public final void registerProvider(String key, SavedStateProvider provider) {
        if (providers.containsKey(key)) throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        providers.put(key, provider);
    }

    public final void restore(Bundle savedInstanceState) {
        restored = savedInstanceState == null ? null : savedInstanceState.getBundle(KEY);
    }

    public final void save(Bundle outState) {
        Bundle all = new Bundle();
        for (Map.Entry<String, SavedStateProvider> e : providers.entrySet()) all.putBundle(e.getKey(), e.getValue().saveState());
        outState.putBundle(KEY, all);
    }

    public final Bundle consumeRestoredState(String key) {
        if (restored == null) return null;
        Bundle state = restored.getBundle(key);
        restored.remove(key);
        return state;
    }
}
