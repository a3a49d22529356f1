/*
 * Answers WebView requests whose host is ia.checar.local with files opened from the app's
 * AssetManager under assets/ia/, and lets every other request fall through to normal loading. Only
 * the last path segment of the URL is used, and it decides the file name, the MIME type and the
 * response. A failure to open the file also falls through to normal loading.
 */
package app.obd;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.telretia.painel.MainActivity;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.text.StringsKt;

// Serves requests for the local virtual host from the bundled assets.
public final class AssetInterceptor extends WebViewClient {
    public final MainActivity activity;

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest req) {
        String mimeType;
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(req, "req");
        Uri url = req.getUrl();
        if (!Intrinsics.areEqual(url.getHost(), "ia.checar.local")) {
            return null;
        }
        // Directories in the URL are ignored, so /x/y/model.wasm and /model.wasm both map to
        // assets/ia/model.wasm; a URL with no path segment is not intercepted.
        String lastPathSegment = url.getLastPathSegment();
        if (lastPathSegment == null) {
            return null;
        }
        // Every ".." substring is removed, not only whole segments, so a..b.js becomes ab.js.
        String fileName = StringsKt.replace(lastPathSegment, "..", "", false);
        if (fileName.endsWith(".wasm")) {
            mimeType = "application/wasm";
        } else if (fileName.endsWith(".js")) {
            mimeType = "application/javascript";
        } else {
            mimeType = "application/octet-stream";
        }
        try {
            // Lets any origin read the response and lets it be cached for 31536000 seconds, which
            // is 365 days.
            Pair[] headers = {new Pair("Access-Control-Allow-Origin", "*"), new Pair("Cache-Control", "max-age=31536000")};
            Map headerMap = new LinkedHashMap(MapsKt.mapCapacity(2));
            for (int i = 0; i < 2; i++) {
                Pair header = headers[i];
                headerMap.put(header.getFirst(), header.getSecond());
            }
            return new WebResourceResponse(mimeType, null, 200, "OK", headerMap, this.activity.getAssets().open("assets/ia/" + fileName));
        } catch (Exception unused) {
            return null;
        }
    }

    public AssetInterceptor(MainActivity activity) {
        this.activity = activity;
    }
}
