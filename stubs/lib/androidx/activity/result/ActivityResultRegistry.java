// Stand-in for the support library's activity result registry: each registration gets a request
// code; the activity's result for that code is parsed by the contract and handed to the callback.
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.HashMap;
import java.util.Map;

public final class ActivityResultRegistry {
    private final Map<Integer, Object[]> registered = new HashMap<>();

    public final ActivityResultLauncher register(String key, final Activity owner, final StartActivityForResult contract, ActivityResultCallback callback) {
        final int requestCode = 0x10000 + registered.size();
        registered.put(requestCode, new Object[]{contract, callback});
        return new ActivityResultLauncher() {
            @Override
            public void launch(Object input) {
                owner.startActivityForResult(contract.createIntent(owner, input), requestCode);
            }
        };
    }

    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        Object[] entry = registered.get(requestCode);
        if (entry == null) return false;
        ((ActivityResultCallback) entry[1]).onActivityResult(((StartActivityForResult) entry[0]).parseResult(resultCode, data));
        return true;
    }
}
