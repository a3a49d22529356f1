package app.obd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.telretia.painel.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Runs one string action chosen by kind: 0 GPS source, 1 set music source, 2 open URL, 3 OBD
 * protocol, anything else remember music source.
 */
public final class MainActionTask implements Runnable {
    public final int kind;
    public final PanelBridge bridge;
    public final String arg;

    public MainActionTask(PanelBridge bridge, String arg, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.arg = arg;
    }

    @Override public void run() {
        final int kind = this.kind;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                Intrinsics.checkNotNullParameter(this.arg, "$source");
                MainActivity activity = this.bridge.activity;
                activity.getClass();
                // pendingUsbMode is set before gps.start, so it already holds the new source when
                // the reader starts.
                activity.pendingUsbMode = this.arg;
                GpsReader gps = activity.gps;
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
                activity.getClass();

                MusicPlayer it = activity.musicPlayer;
                if (it == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("music");
                    throw null;
                } else {
                    // The second setSource argument is true here and false in the default branch.
                    // That is the only difference between kind 1 and remembering a source.
                    it.setSource(this.arg, true);
                    return;
                }
            case 2:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                Intrinsics.checkNotNullParameter(this.arg, "$url");
                Context act = this.bridge.activity;
                act.getClass();
                String url = this.arg;
                // Só abre endereços https.
                if (!url.startsWith("https://")) {
                    return;
                } else {
                    try {
                        // Adds FLAG_ACTIVITY_NEW_TASK (268435456). If no app can handle the URL,
                        // the exception is swallowed.
                        act.startActivity(
                                (new Intent("android.intent.action.VIEW", Uri.parse(url))).addFlags(268435456));
                    } catch (Exception e) {
                    }

                    return;
                }
            case 3:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                String includesBefore;
                Intrinsics.checkNotNullParameter(this.arg, "$p");
                activity = this.bridge.activity;
                activity.getClass();
                ObdConnection obdConnection = activity.obdConnection;

                if (obdConnection == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("obd");
                    throw null;
                } else {

                    // Mantém só letras e dígitos do protocolo recebido.
                    StringBuilder filtered = new StringBuilder();
                    int length = this.arg.length();
                    for (int i = 0; i < length; ++i) {
                        char ch = this.arg.charAt(i);
                        if (Character.isLetterOrDigit(ch)) {
                            filtered.append(ch);

                        }
                    }

                    String topr = filtered.toString();
                    Intrinsics.checkNotNullExpressionValue(topr, "toString(...)");
                    includesBefore = StringsKt.take(topr, 1);
                    // An empty result is stored as "0", so protocolId is never set to an empty
                    // string here.
                    obdConnection.protocolId = includesBefore.length() == 0 ? "0" : includesBefore;

                    return;
                }


            default:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                Intrinsics.checkNotNullParameter(this.arg, "$source");
                activity = this.bridge.activity;
                activity.getClass();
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
