// Stand-in for the support library's activity result: the result code and the returned Intent.
package androidx.activity.result;

import android.content.Intent;

public final class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final Intent getData() {
        return data;
    }
}
