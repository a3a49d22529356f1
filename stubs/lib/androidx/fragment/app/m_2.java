// Stand-in for the support library's activity result contracts; kind 2 starts an Intent for its
// result and gives back the result code with the returned Intent.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class m_2 {
    public final int kind;

    public m_2(int kind) {
        this.kind = kind;
    }

    public final Intent createIntent(Context context, Object input) {
        return (Intent) input;
    }

    public final Object parseResult(int resultCode, Intent data) {
        return new ActivityResult(resultCode, data);
    }
}
