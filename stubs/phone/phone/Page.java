// Stand-in for the panel page in the WebView: keeps, in order, every script the app runs in it
// (window.GIRO calls), and prints each one when the phone runner asks; it also makes the page's
// requests for URLs.
package phone;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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

    /** The page's GET request for a URL, as the WebView hands it to its WebViewClient. */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
