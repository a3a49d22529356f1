package app.license;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import app.obd.LicenseCheck;

import br.com.telretia.painel.R;

import common.BackgroundWork;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Licença do painel: a chave é ativada e revalidada no servidor de licenças, que devolve um token
 * assinado. O token vale só com assinatura conferida pela chave pública abaixo, para este
 * aparelho e dentro da validade.
 */
public final class LicenseManager {
    /** The licence server's public key (EC P-256); its private key is the server's alone. */
    private static final String PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEzOMvBEI7wVtHVFvG5gy4Lthh8O2nX2/b4J7U4/yWX4DhbHjTXxR9f56b1X0Q6BEFQ8PF1lbPjfeNwvLG2ZYmFQ==";
    private static final long DAY = 24L * 60 * 60 * 1000;

    public final Activity activity;
    /** token, chave and chk (time of the last check). */
    public final SharedPreferences prefs;

    public LicenseManager(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("licenca", Context.MODE_PRIVATE);
    }

    /** The request body: the key, this device and the app's version. */
    public static JSONObject corpo(LicenseManager m, String key) throws Exception {
        return new JSONObject().put("chave", key).put("dispositivo", m.deviceId())
                .put("versao", m.activity.getPackageManager().getPackageInfo(m.activity.getPackageName(), 0).versionName);
    }

    /** POSTs the JSON to the server's path and returns its JSON reply, also for an error status. */
    public static JSONObject post(LicenseManager m, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(m.activity.getString(R.string.servidor_licenca) + path).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }

    /**
     * The token is "payload.signature", both Base64 (URL-safe): the payload is JSON with the key,
     * the device and the expiry (exp, ms), signed with SHA256withECDSA. Returns the payload, or
     * null when the signature, the device or the expiry fails.
     */
    public final JSONObject verifyToken(String token) {
        try {
            int dot = token.indexOf('.');
            if (dot < 0) return null;
            byte[] payload = Base64.decode(token.substring(0, dot), Base64.URL_SAFE | Base64.NO_WRAP);
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA256withECDSA");
            sig.initVerify(key);
            sig.update(token.substring(0, dot).getBytes(StandardCharsets.US_ASCII));
            if (!sig.verify(Base64.decode(token.substring(dot + 1), Base64.URL_SAFE | Base64.NO_WRAP))) return null;
            JSONObject p = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            if (!deviceId().equals(p.optString("dispositivo")) || p.optLong("exp") < System.currentTimeMillis()) return null;
            return p;
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the licence is active, its key, expiry and last check, from the stored token. */
    public final JSONObject status() {
        SharedPreferences p = prefs;
        String token = p.getString("token", null);
        JSONObject payload = token == null ? null : verifyToken(token);
        try {
            return new JSONObject().put("ativa", payload != null).put("chave", p.getString("chave", ""))
                    .put("validade", payload == null ? 0L : payload.optLong("exp")).put("verificada", p.getLong("chk", 0L));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Revalidates the stored key on the "licenca" worker when forced or when the last check is a
     * day old; with no key stored, says so at once.
     */
    public final void refresh(boolean force, Function1 cb) {
        SharedPreferences p = prefs;
        String key = p.getString("chave", null);
        if (key == null) {
            try {
                cb.invoke(new JSONObject().put("ok", false).put("msg", "Nenhuma licença ativada.").put("status", status()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else if (force || System.currentTimeMillis() - p.getLong("chk", 0L) >= DAY) {
            BackgroundWork.runInBackground("licenca", new LicenseCheck(this, key, cb, 1));
        }
    }

    private String deviceId() {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
