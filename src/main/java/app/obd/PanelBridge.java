/*
 * Exposes the panel's actions to JavaScript in the WebView. Its methods run on the WebView's
 * JavaScript thread, so most of them only post a PanelActionTask, MainActionTask or
 * MusicAdjustTask to the activity's UI thread and return at once. appVersion, elm, hasLightSensor,
 * systemVolume and licStatus answer synchronously on the calling thread instead. License checks
 * and update downloads go to BackgroundWork.runInBackground, and their results return through
 * callbacks, not return values. Activity fields read here throw
 * UninitializedPropertyAccessException while still null.
 */
package app.obd;

import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

import br.com.telretia.painel.MainActivity;

import java.util.Locale;

import org.json.JSONObject;

import common.BackgroundWork;
import app.license.LicenseManager;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Ponte entre a interface do painel (JavaScript, dentro do WebView) e o programa.
 *
 * Cada função precisa da anotação {@code @JavascriptInterface} para ser acessível do JavaScript.
 */
public final class PanelBridge {

    public final MainActivity activity;

    public PanelBridge(MainActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "act");
        this.activity = activity;
    }

    @JavascriptInterface
    public String appVersion() {
        // A fixed version string is returned to the panel; it is not read from the package.
        return "1.8";
    }



    // --- conexão OBD ---------------------------------------------------------

    @JavascriptInterface
    public void scan() {
        // Kind 7 starts an adapter search only if no connection is running or already pending.
        activity.runOnUiThread(new PanelActionTask(this, 7));
    }


    @JavascriptInterface
    public void disconnect() {
        activity.runOnUiThread(new PanelActionTask(this, 1));
    }

    // Manda um comando bruto ao adaptador; só em versão de depuração.
    @JavascriptInterface
    public String elm(String cmd) {
        Intrinsics.checkNotNullParameter(cmd, "cmd");


        // In builds that are not debuggable the method returns "indisponível" without touching
        // the adapter.
        boolean isDebug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        String out = "indisponível";

        if (isDebug) {
            try {
                ObdConnection obd = activity.obdConnection;
                if (obd == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("obd");
                    throw null;
                }
                // Unlike the posted actions, the command is sent on the JavaScript thread and the
                // reply text is returned directly.
                out = obd.sendTimed(cmd);
            } catch (Exception e) {
                // Any failure, including a null obd field, becomes the text "erro: " plus the
                // exception message.
                out = "erro: " + e.getMessage();
            }
        }

        return out;

    }

    // --- diagnóstico ---------------------------------------------------------

    @JavascriptInterface
    public void readInfo() {
        activity.runOnUiThread(new PanelActionTask(this, 2));
    }

    @JavascriptInterface
    public void readDtc() {
        activity.runOnUiThread(new PanelActionTask(this, 5));
    }

    @JavascriptInterface
    public void clearDtc() {
        activity.runOnUiThread(new PanelActionTask(this, 3));
    }

    @JavascriptInterface
    public void readTests() {
        activity.runOnUiThread(new PanelActionTask(this, 6));
    }


    // --- música --------------------------------------------------------------

    @JavascriptInterface
    public void musicToggle() {
        // Kind 9 is handled by the default case of PanelActionTask.
        activity.runOnUiThread(new PanelActionTask(this, 9));
    }

    @JavascriptInterface
    public void musicNext() {
        activity.runOnUiThread(new PanelActionTask(this, 4));
    }

    @JavascriptInterface
    public void musicPrev() {
        activity.runOnUiThread(new PanelActionTask(this, 8));
    }

    @JavascriptInterface
    public void musicSeek(double fraction) {
        // The task multiplies this value by 1000 and seeks to that many milliseconds; it ignores
        // the value for the "spotify" source.
        activity.runOnUiThread(new MusicAdjustTask(this, fraction, 0));
    }

    @JavascriptInterface
    public void musicVolume(double level) {
        activity.runOnUiThread(new MusicAdjustTask(this, level, 1));
    }

    @JavascriptInterface
    public void setMusicSource(String source) {
        Intrinsics.checkNotNullParameter(source, "source");
        // Kind 1 calls setSource with true, while rememberMusicSource below uses kind 4, which
        // passes false.
        activity.runOnUiThread(new MainActionTask(this, source, 1));
    }

    @JavascriptInterface
    public void rememberMusicSource(String source) {
        Intrinsics.checkNotNullParameter(source, "source");
        activity.runOnUiThread(new MainActionTask(this, source, 4));
    }

    // Diz se o aparelho tem sensor de luz ambiente.
    @JavascriptInterface
    public boolean hasLightSensor() {

        // Returns true when the lazily resolved lightSensorLazy value is not null.
        return activity.lightSensorLazy.getValue() != null;
    }

    @JavascriptInterface
    public double systemVolume() {

        // The result stays 0.0 when the stream maximum is not positive or the AudioManager call
        // throws, so the division below never runs with a zero maximum.
        double result = 0.0;
        MusicPlayer player = activity.musicPlayer;
        if (player == null) {
            Intrinsics.throwUninitializedPropertyAccessException("music");
            throw null;
        }

        try {

            int max = player.audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (max > 0) {

                int curr = player.audioManager().getStreamVolume(AudioManager.STREAM_MUSIC);

                // Current over maximum gives a fraction, so 7 of 15 returns about 0.467.
                result = (double) curr / (double) max;
            }
        } catch (Exception e) {
        }

        return result;

    }

    // --- GPS / navegação ------------------------------------------------------

    @JavascriptInterface
    public void setGps(String source) {
        Intrinsics.checkNotNullParameter(source, "source");
        // Kind 0 records the source in pendingGpsMode before starting the reader with it.
        activity.runOnUiThread(new MainActionTask(this, source, 0));
    }

    @JavascriptInterface
    public void openLocationSettings() {
        activity.runOnUiThread(new PanelActionTask(this, 0));
    }

    @JavascriptInterface
    public void setProtocol(String p) {
        Intrinsics.checkNotNullParameter(p, "p");
        // Kind 3 keeps only the first letter or digit and defaults to "0".
        activity.runOnUiThread(new MainActionTask(this, p, 3));
    }

    @JavascriptInterface
    public void openUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        activity.runOnUiThread(new MainActionTask(this, url, 2));
    }

    // --- utilidades -----------------------------------------------------------

    @JavascriptInterface
    public int log(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        return Log.d("GIRO", msg);
    }

    @JavascriptInterface
    public void ready() {
    }


    // --- licença --------------------------------------------------------------
    @JavascriptInterface
    public void licActivate(String chave) {
        Intrinsics.checkNotNullParameter(chave, "chave");
        LicenseManager licM = activity.licenseManager;

        if (licM == null) {
            Intrinsics.throwUninitializedPropertyAccessException("licenca");
            throw null;
        }

        // The key is trimmed and upper-cased with Locale.ROOT so that locale rules do not alter
        // letters; " ab12-cd " becomes "AB12-CD".
        String key = StringsKt.trim((CharSequence) chave).toString().toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(key, "toUpperCase(...)");
        // The check runs as the "licenca" background task, and JsonCallback kind 0 hands its JSON
        // result to activity.sendLicense.
        JsonCallback cb = new JsonCallback(0, this);
        BackgroundWork.runInBackground("licenca", new LicenseCheck(licM, key, cb, 0));
    }

    // Revalida a licença; o resultado volta pelo callback.
    @JavascriptInterface
    public void licRefresh() {

        LicenseManager licM = activity.licenseManager;
        if (licM == null) {

            Intrinsics.throwUninitializedPropertyAccessException("licenca");
            throw null;
        }


        // refresh is called with true and a GpsCallback of kind 6 built on this bridge.
        licM.refresh(true, new GpsCallback(6, this));
    }

    // Estado atual da licença, como texto.
    @JavascriptInterface
    public String licStatus() {


        LicenseManager licM = activity.licenseManager;
        if (licM == null) {
            Intrinsics.throwUninitializedPropertyAccessException("licenca");
            throw null;
        }

        String status = licM.status().toString();
        Intrinsics.checkNotNullExpressionValue(status, "toString(...)");


        return status;
    }

    @JavascriptInterface
    public void updCheck() {


        UpdateChecker check = activity.atualizacao;
        if (check == null) {
            Intrinsics.throwUninitializedPropertyAccessException("atualizacao");
            throw null;
        }

        // Calls checkForUpdate with true and returns nothing to JavaScript.
        check.checkForUpdate(true);
    }

    // Baixa a atualização encontrada; antes pede a permissão de instalar pacotes, se faltar.

    @JavascriptInterface
    public void updDownload() {


        try {
            UpdateChecker checker = activity.atualizacao;
            if (checker == null) {
                Intrinsics.throwUninitializedPropertyAccessException("atualizacao");
                throw null;
            }

            JSONObject info = checker.cachedInfo;
            Function1 listener;
            String message;
            // Without a cached update there is nothing to download, so an error-phase JSON message
            // goes to the checker's listener.
            if (info == null) {
                listener = checker.listener;
                message = new JSONObject().put("fase", "erro").put("msg", "Nenhuma atualização encontrada.").toString();
                Intrinsics.checkNotNullExpressionValue(message, "toString(...)");
                listener.invoke(message);
            } else if (!checker.checking) {

                // On API 26 and later, installing downloaded packages needs the user's permission.
                // Without it, a permission-phase message is sent, TaskRunnable kind 1 is posted,
                // and no download starts.
                if (Build.VERSION.SDK_INT >= 26 && !checker.activity.getPackageManager().canRequestPackageInstalls()) {
                    listener = checker.listener;
                    message = (new JSONObject()).put("fase", "permissao").put("msg", "Permita que o CheCar IA instale atualizações e toque em Atualizar de novo.").toString();
                    Intrinsics.checkNotNullExpressionValue(message, "toString(...)");
                    listener.invoke(message);
                    checker.activity.runOnUiThread(new TaskRunnable(1, checker));
                } else {

                    // checking is set before the background task starts, so a tap arriving
                    // meanwhile takes the branch that does nothing.
                    checker.checking = true;
                    BackgroundWork.runInBackground("atualizacao", new ApkDownloader(checker, info));
                }
            }
        } catch (Exception e) {
            // Checked exceptions such as JSONException leave unchanged, without a throws clause on
            // this method.
            throw PanelBridge.<RuntimeException>sneakyThrow(e);
        }

    }

    // Relança a exceção como está, sem embrulhar (JSONException é checada).
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so any Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

}
