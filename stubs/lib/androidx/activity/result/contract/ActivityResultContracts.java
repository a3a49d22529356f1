// Stand-in for the support library's activity result contracts; StartActivityForResult starts an
// Intent for its result and gives back the result code with the returned Intent.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class ActivityResultContracts {
    public static final class StartActivityForResult {
        public final Intent createIntent(Context context, Object input) {
            return (Intent) input;
        }

        public final Object parseResult(int resultCode, Intent data) {
            return new ActivityResult(resultCode, data);
        }
    }
}
