/*
 * Supplies the WebView's chrome callbacks. Console messages are consumed and dropped. A
 * file-chooser request opens a system picker for images, and its result goes back through the
 * callback stored in MainActivity's fileChooserCallback field.
 */
package app.obd;

import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import br.com.telretia.painel.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        // Returning true marks the message as handled, so the WebView does not log it itself.
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        ValueCallback valueCallback = mainActivity.fileChooserCallback;
        boolean launched = false;
        // A chooser that is still waiting is answered with null first, so its page is not left
        // pending when the new callback replaces it.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        mainActivity.fileChooserCallback = filePathCallback;
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            mainActivity.fileChooserLauncher.launch(Intent.createChooser(intent, "Escolher imagem do carro"));
            launched = true;
        } catch (Exception unused) {
            // If the launch fails, the stored callback is cleared and false is returned, so the
            // WebView treats the request as not handled.
            mainActivity.fileChooserCallback = null;
        }
        return launched;
    }
}
