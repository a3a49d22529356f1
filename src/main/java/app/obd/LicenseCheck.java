/*
 * Runs one license-server round trip as a no-argument function and then reports the outcome to the
 * stored callback. Mode 0 activates a key through /ativar, and any other mode confirms it through
 * /validar. Both build the request body with LicenseManager.corpo and accept a reply only when ok
 * is true, the token is non-empty and verifyToken returns non-null. They then record the outcome
 * in the manager's SharedPreferences and pass a JSONObject with ok, msg and status to the
 * callback, synchronously on the thread that called invoke.
 */
package app.obd;

import android.content.SharedPreferences;

import app.license.LicenseManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class LicenseCheck extends Lambda implements Function0 {
    public final int mode;
    public final LicenseManager manager;
    public final String key;
    public final Function1 callback;

    public LicenseCheck(LicenseManager manager, String key, Function1 callback, int mode) {
        super(0);
        this.mode = mode;
        this.manager = manager;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0: {
                    String licenseKey = this.key;
                    LicenseManager licenseManager = this.manager;
                    // Only activation results carry act=true; the validation branch leaves it out.
                    JSONObject result = new JSONObject().put("act", true);
                    try {
                        JSONObject body = LicenseManager.corpo(licenseManager, licenseKey);
                        Intrinsics.checkNotNullExpressionValue(body, "access$corpo(...)");
                        JSONObject response = LicenseManager.post(licenseManager, "/ativar", body);
                        String token = response.optString("token", "");
                        if (response.optBoolean("ok") && token.length() > 0 && licenseManager.verifyToken(token) != null) {
                            SharedPreferences sharedPreferences = (SharedPreferences) licenseManager.prefs;
                            // Activation stores the token, the key and the check time in one edit;
                            // apply() updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            sharedPreferences.edit().putString("token", token).putString("chave", licenseKey).putLong("chk", System.currentTimeMillis()).apply();
                            result.put("ok", true).put("msg", "Licença ativada.");
                        } else {
                            // The fixed message is used only when the server's erro field is
                            // missing or empty.
                            String error = response.optString("erro");
                            if (error.length() == 0) {
                                error = "Não foi possível ativar esta chave.";
                            }
                            result.put("ok", false).put("msg", error);
                        }
                    } catch (Exception unused) {
                        // Any exception inside the request block ends up here, and the preferences
                        // are left unchanged.
                        result.put("ok", false).put("msg", "Sem conexão com o servidor. Confira a internet do aparelho e tente de novo.");
                    }
                    // status() is read only after any preference edit above has been made, and put
                    // returns result itself, so the callback receives that same object.
                    JSONObject status = result.put("status", licenseManager.status());
                    Intrinsics.checkNotNullExpressionValue(status, "put(...)");
                    // The callback is reached on the accepted, refused and unreachable paths
                    // alike.
                    this.callback.invoke(status);
                    return Unit.INSTANCE;
                }
                default: {
                    LicenseManager licenseManager = this.manager;
                    JSONObject result = new JSONObject();
                    try {
                        // Validation sends the same body shape as activation, built from this.key.
                        JSONObject body = LicenseManager.corpo(licenseManager, this.key);
                        Intrinsics.checkNotNullExpressionValue(body, "access$corpo(...)");
                        JSONObject response = LicenseManager.post(licenseManager, "/validar", body);
                        String token = response.optString("token", "");
                        boolean ok = response.optBoolean("ok");
                        SharedPreferences sharedPreferences = (SharedPreferences) licenseManager.prefs;
                        if (ok && token.length() > 0 && licenseManager.verifyToken(token) != null) {
                            // Unlike activation, a confirmed license rewrites only the token and
                            // the check time; the stored key is kept.
                            sharedPreferences.edit().putString("token", token).putLong("chk", System.currentTimeMillis()).apply();
                            result.put("ok", true).put("msg", "Licença confirmada.");
                        } else if (response.optBoolean("revogada")) {
                            // A revoked license drops the stored token and key
                            sharedPreferences.edit().remove("token").remove("chave").putLong("chk", System.currentTimeMillis()).apply();
                            // Revocation is tested only after the success test fails, so ok with a
                            // valid token wins even when revogada is also set.
                            String error = response.optString("erro");
                            if (error.length() == 0) {
                                error = "Esta licença foi cancelada.";
                            }
                            result.put("ok", false).put("msg", error);
                        } else {
                            // Any other refusal changes no preference, so the previous token and
                            // check time stay as they were.
                            String error = response.optString("erro");
                            if (error.length() == 0) {
                                error = "Não foi possível confirmar agora.";
                            }
                            result.put("ok", false).put("msg", error);
                        }
                    } catch (Exception unused) {
                        // A network failure during validation also leaves the stored token in
                        // place.
                        result.put("ok", false).put("msg", "Sem internet agora. A licença continua valendo até a data de validade.");
                    }
                    JSONObject status = result.put("status", licenseManager.status());
                    Intrinsics.checkNotNullExpressionValue(status, "put(...)");
                    this.callback.invoke(status);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked JSON exceptions through invoke(), which declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
