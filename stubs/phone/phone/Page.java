// Stand-in for the panel page in the WebView: keeps, in order, every script the app runs in it
// (window.GIRO calls), and prints each one when the phone runner asks.
package phone;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class Page extends ShadowWebView {
    public static final List<String> scripts = new CopyOnWriteArrayList<>();
    public static volatile PrintStream echo;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        scripts.add(script);
        PrintStream out = echo;
        if (out != null) out.println(script);
    }
}
