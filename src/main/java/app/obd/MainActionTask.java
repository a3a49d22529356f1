/*
 * Runs on the UI thread one action that PanelBridge posts with a single string from the web panel,
 * chosen by kind. Kind 0 switches the GPS source, and 1 and the default case set the music source
 * with true or false. Kind 2 opens an https URL and 3 stores an OBD protocol id. Every case throws
 * UninitializedPropertyAccessException when the activity field it needs is still null.
 */
package app.obd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.telretia.painel.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainActionTask implements Runnable {
    public final int kind;
    public final PanelBridge bridge;
    public final String arg;

    /**
     * Parameter order (bridge, arg, kind) differs from field order. PanelBridge passes 0 from
     * setGps, 1 from setMusicSource, 2 from openUrl, 3 from setProtocol and 4 from
     * rememberMusicSource, and 4 reaches the default case.
     */
    public MainActionTask(PanelBridge bridge, String arg, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.arg = arg;
    }

    @Override public void run() {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                Intrinsics.checkNotNullParameter(this.arg, "$source");
                MainActivity activity = this.bridge.activity;
                // pendingGpsMode is set before gps.start, so it already holds the new source when
                // the reader starts.
                activity.pendingGpsMode = this.arg;
                GpsReader gps = activity.gps;
                // A null gps field means the activity has not created its reader yet; the
                // exception propagates out of run on the UI thread.
                if (gps == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gps");
                    throw null;
                } else {
                    gps.start(this.arg);
                    return;
                }
            case 1:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                Intrinsics.checkNotNullParameter(this.arg, "$source");
                activity = this.bridge.activity;

                MusicPlayer musicPlayer = activity.musicPlayer;
                if (musicPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("music");
                    throw null;
                } else {
                    // Passing true here and false in the default case is the only difference
                    // between setMusicSource and rememberMusicSource.
                    musicPlayer.setSource(this.arg, true);
                    return;
                }
            case 2:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                Intrinsics.checkNotNullParameter(this.arg, "$url");
                Context act = this.bridge.activity;
                String url = this.arg;
                // Só abre endereços https.
                if (!url.startsWith("https://")) {
                    return;
                } else {
                    try {
                        // Opens in a new task. If no app can handle the URL, the exception is
                        // swallowed.
                        act.startActivity(
                                (new Intent("android.intent.action.VIEW", Uri.parse(url))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                    }

                    return;
                }
            case 3:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                Intrinsics.checkNotNullParameter(this.arg, "$p");
                activity = this.bridge.activity;
                ObdConnection obdConnection = activity.obdConnection;

                if (obdConnection == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("obd");
                    throw null;
                } else {

                    // Mantém só letras e dígitos do protocolo recebido.
                    StringBuilder filtered = new StringBuilder();
                    // Non-alphanumeric characters are dropped first, so spaces or separators in
                    // the input can never become the id.
                    int length = this.arg.length();
                    for (int i = 0; i < length; ++i) {
                        char ch = this.arg.charAt(i);
                        if (Character.isLetterOrDigit(ch)) {
                            filtered.append(ch);

                        }
                    }

                    String alphanumeric = filtered.toString();
                    Intrinsics.checkNotNullExpressionValue(alphanumeric, "toString(...)");
                    // Only the first remaining character is kept: " 6 " gives "6" and "A-B" gives
                    // "A". Input with no letter or digit leaves an empty string, which falls back
                    // to "0" below.
                    String protocol = StringsKt.take(alphanumeric, 1);
                    obdConnection.protocolId = protocol.length() == 0 ? "0" : protocol;

                    return;
                }


            default:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                Intrinsics.checkNotNullParameter(this.arg, "$source");
                activity = this.bridge.activity;
                MusicPlayer player = activity.musicPlayer;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("music");
                    throw null;
                } else {
                    player.setSource(this.arg, false);
                    return;
                }
        }
    }
}
