package app.obd;

import br.com.telretia.painel.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

/**
 * Asks the update server for its latest version (versionName, versionCode, apk, notas) on the
 * "atualizacao" worker. A newer one than the installed app is kept in cachedInfo and announced;
 * a check that wasn't forced says nothing else.
 */
public final class UpdateCheckTask extends Lambda implements Function0 {
    public final UpdateChecker checker;
    public final boolean force;

    public UpdateCheckTask(UpdateChecker checker, boolean force) {
        super(0);
        this.checker = checker;
        this.force = force;
    }

    @Override
    public final Object invoke() {
        checker.checking = true;
        try {
            HttpURLConnection c = open(checker, "versao.json");
            JSONObject info;
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                info = new JSONObject(in.useDelimiter("\\A").next());
            } finally {
                c.disconnect();
            }
            checker.preferences.edit().putLong("chk", System.currentTimeMillis()).apply();
            long installed = checker.activity.getPackageManager().getPackageInfo(checker.activity.getPackageName(), 0).getLongVersionCode();
            if (info.optLong("versionCode") > installed) {
                checker.cachedInfo = info;
                checker.listener.invoke(new JSONObject().put("fase", "disponivel").put("versao", info.optString("versionName"))
                        .put("notas", info.optString("notas")).toString());
            } else if (force) {
                checker.listener.invoke(new JSONObject().put("fase", "atual").toString());
            }
        } catch (Exception e) {
            if (force) {
                try {
                    checker.listener.invoke(new JSONObject().put("fase", "erro").put("msg", "Sem conexão com o servidor de atualizações.").toString());
                } catch (Exception ignored) {}
            }
        } finally {
            checker.checking = false;
        }
        return Unit.INSTANCE;
    }

    /** GETs a path (or an address relative to it) of the update server; anything but 200 throws. */
    static HttpURLConnection open(UpdateChecker checker, String path) throws Exception {
        URL url = new URL(new URL(checker.activity.getString(R.string.servidor_atualizacao) + "/"), path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        if (c.getResponseCode() != 200) {
            c.disconnect();
            throw new IOException("HTTP " + c.getResponseCode());
        }
        return c;
    }
}
