/*
 * Tests the update checker through the bridge against the phone's update server, first waiting for
 * the check the activity runs at startup. Results reach the page as JSON text passed inside
 * GIRO.update, with a fase of disponivel, atual, erro, baixando, instalando or permissao. The
 * tests also cover downloading into the cache and handing the file to the package installer, and
 * resumes that must not check again.
 */
package br.com.telretia.painel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInstaller;

import app.obd.UpdateChecker;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.UpdateServer;

public class UpdateTest extends PanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateChecker checker;
    private UpdateServer other;

    @Before
    public void startupCheckDone() {
        checker = activity.atualizacao;
        // Waits up to about 10 s, until the startup check has cached a result and stopped
        // checking.
        for (int i = 0; i < 500 && (checker.cachedInfo == null || checker.checking); i++) idle(20);
    }

    @After
    public void stopOther() {
        if (other != null) other.stop();
    }

    @Test
    public void aNewerVersionIsFound() {
        checker.cachedInfo = null;
        bridge.updCheck();
        // The payload is JSON text inside a JavaScript string, hence the doubled escaping.
        assertEquals("window.GIRO&&window.GIRO.update&&window.GIRO.update(\"{\\\"fase\\\":\\\"disponivel\\\",\\\"versao\\\":\\\"1.9\\\","
                + "\\\"notas\\\":\\\"Leitura de códigos mais rápida.\\\"}\");", await("GIRO.update("));
        assertEquals(19, checker.cachedInfo.optInt("versionCode"));
        assertTrue(checker.preferences.getLong("chk", 0) > 0);
    }

    @Test
    public void downloadIsHandedToTheInstaller() throws Exception {
        bridge.updDownload();
        await("baixando");
        await("instalando");
        for (int i = 0; i < 500 && checker.checking; i++) idle(20);
        File apk = new File(activity.getCacheDir(), "atualizacao.apk");
        assertTrue(Files.readString(apk.toPath()).startsWith("Stand-in APK"));
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // Exactly one installer session must have been opened for the file.
        assertEquals(1, installer.getAllSessions().size());
    }

    @Test
    public void sameVersionOrNoServer() throws Exception {
        phone.updateServer.stop();
        bridge.updCheck();
        await("\\\"fase\\\":\\\"erro\\\"");
        // Even with the stored check time zeroed, a resume after the failed check sends nothing to
        // the page.
        checker.preferences.edit().putLong("chk", 0).apply();
        controller.pause().resume();
        assertFalse(comes("GIRO.update(", 500));

        // A second server at the app's configured address serves versionCode 18, which comes back
        // as atual and leaves nothing cached.
        Files.writeString(folder.getRoot().toPath().resolve("versao.json"), "{\"versionName\":\"1.8\",\"versionCode\":18,\"apk\":\"x.apk\"}");
        other = new UpdateServer(activity.getString(R.string.servidor_atualizacao), folder.getRoot());
        checker.cachedInfo = null;
        bridge.updCheck();
        await("\\\"fase\\\":\\\"atual\\\"");
        assertNull(checker.cachedInfo);
        controller.pause().resume();
        assertFalse(comes("GIRO.update(", 500));
    }

    @Test
    public void uncheckedOnResumeWithinSixHours() {
        checker.cachedInfo = null;
        controller.pause().resume();
        // Right after the startup check, a resume does not check again.
        assertFalse(comes("GIRO.update(", 500));
        assertNull(checker.cachedInfo);
    }

    @Test
    public void downloadNeedsInstallPermissionAndAFoundVersion() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        bridge.updDownload();
        await("permissao");
        // Without install permission the download stops at permissao and opens the unknown-sources
        // settings.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(phone.app).getNextStartedActivity().getAction());
        assertFalse(checker.checking);
        checker.cachedInfo = null;
        bridge.updDownload();
        await("Nenhuma atualização encontrada.");
    }
}
