package app.obd;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

/**
 * Downloads the APK that an update check found into the cache, telling the page its progress,
 * then hands it to the system's package installer. checking is cleared at the end.
 */
public final class ApkDownloader extends Lambda implements Function0 {
    public static final String INSTALL_STATUS = "br.com.telretia.painel.INSTALACAO";

    public final UpdateChecker checker;
    public final JSONObject info;

    public ApkDownloader(UpdateChecker checker, JSONObject info) {
        super(0);
        this.checker = checker;
        this.info = info;
    }

    @Override
    public final Object invoke() {
        try {
            File apk = new File(checker.activity.getCacheDir(), "atualizacao.apk");
            HttpURLConnection c = UpdateCheckTask.open(checker, info.getString("apk"));
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                long total = c.getContentLengthLong(), done = 0;
                int shown = -1;
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int pct = total > 0 ? (int) (done * 100 / total) : 0;
                    if (pct / 10 != shown) {
                        shown = pct / 10;
                        checker.listener.invoke(new JSONObject().put("fase", "baixando").put("pct", pct).toString());
                    }
                }
            } finally {
                c.disconnect();
            }
            install(checker.activity, apk);
            checker.listener.invoke(new JSONObject().put("fase", "instalando").toString());
        } catch (Exception e) {
            try {
                checker.listener.invoke(new JSONObject().put("fase", "erro").put("msg", "Falha ao baixar a atualização.").toString());
            } catch (Exception ignored) {}
        } finally {
            checker.checking = false;
        }
        return Unit.INSTANCE;
    }

    /** Writes the APK into an installer session and commits it; the installer asks the user. */
    private static void install(Activity activity, File apk) throws Exception {
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(id)) {
            try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("atualizacao.apk", 0, apk.length())) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                session.fsync(out);
            }
            // The installer answers on this broadcast; a confirmation it needs is shown from here.
            activity.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirm != null) context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }, new IntentFilter(INSTALL_STATUS), Context.RECEIVER_NOT_EXPORTED);
            Intent status = new Intent(INSTALL_STATUS).setPackage(activity.getPackageName());
            session.commit(PendingIntent.getBroadcast(activity, id, status, PendingIntent.FLAG_MUTABLE).getIntentSender());
        }
    }
}
