package results;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import br.com.telretia.painel.MainActivity;

/**
 * Result of the image chooser that fileChooserLauncher opened: the picked image's URI, or null
 * when cancelled, goes to the page's file callback, which is then cleared.
 */
public final class PermissionResultCallback implements ActivityResultCallback {
    public final MainActivity activity;

    public PermissionResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult r = (ActivityResult) result;
        Intent data = r.getData();
        Uri picked = r.getResultCode() == Activity.RESULT_OK && data != null ? data.getData() : null;
        ValueCallback cb = activity.fileChooserCallback;
        activity.fileChooserCallback = null;
        if (cb != null) cb.onReceiveValue(picked == null ? null : new Uri[]{picked});
    }
}
