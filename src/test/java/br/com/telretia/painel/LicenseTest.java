/*
 * Robolectric tests of licence activation and refresh. Bridge calls go to phone.licenseServer, to
 * no server at all, or to a local HttpServer with a fixed reply. Each check reads the
 * GIRO.lic(...) script the page gets, plus the token and key kept in the licence manager's
 * preferences.
 */
package br.com.telretia.painel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class LicenseTest extends PanelTest {
    /**
     * Replacement licence server started by serve; it is stopped after each test so the port is
     * free again.
     */
    private HttpServer fake;

    @After
    public void stopFake() {
        if (fake != null) fake.stop(0);
    }

    private SharedPreferences prefs() {
        return activity.licenseManager.prefs;
    }

    private JSONObject lic() throws Exception {
        String script = await("GIRO.lic(");
        // The script's argument is a JSON string literal: wrapping it as the value of j lets
        // JSONObject unescape it, and the text inside is then parsed as the result object.
        return new JSONObject(new JSONObject("{\"j\":" + script.substring(script.indexOf("lic(") + 4, script.lastIndexOf(')')) + "}").getString("j"));
    }

    /** A licence server, among the tests alone, that gives this reply to every request. */
    private void serve(String reply) throws Exception {
        // The default server is stopped so this one can bind the same host and port named by
        // servidor_licenca.
        phone.licenseServer.stop();
        URI uri = URI.create(activity.getString(R.string.servidor_licenca));
        fake = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        fake.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count, not the character count, since the reply is sent as
            // UTF-8.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
    }

    @Test
    public void activationIsRefusedAndNothingStored() throws Exception {
        bridge.licActivate(" abcd-1234 ");
        JSONObject result = lic();
        assertEquals("{\"act\":true,\"ok\":false,\"msg\":\"Chave não reconhecida pelo servidor de licenças.\","
                + "\"status\":{\"ativa\":false,\"chave\":\"\",\"validade\":0,\"verificada\":0}}", result.toString());
        assertNull(prefs().getString("token", null));
        assertNull(prefs().getString("chave", null));
    }

    @Test
    public void checkRunsOnResumeOnceADayAndWhenForced() throws Exception {
        // With no key stored, a resume reports that no licence is active.
        controller.pause().resume();
        assertEquals("Nenhuma licença ativada.", lic().getString("msg"));
        // A stored key with chk 0 makes the next resume run a check.
        prefs().edit().putString("chave", "ABCD-1234").putLong("chk", 0).apply();
        controller.pause().resume();
        JSONObject result = lic();
        assertFalse(result.getBoolean("ok"));
        assertEquals("Chave não reconhecida pelo servidor de licenças.", result.getString("msg"));
        assertEquals("ABCD-1234", result.getJSONObject("status").getString("chave"));
        // A check stamped now suppresses the resume check, while licRefresh still forces one.
        prefs().edit().putLong("chk", System.currentTimeMillis()).apply();
        controller.pause().resume();
        assertFalse(comes("GIRO.lic(", 500));
        bridge.licRefresh();
        assertEquals("Chave não reconhecida pelo servidor de licenças.", lic().getString("msg"));
    }

    @Test
    public void statusOfANewInstall() throws Exception {
        assertEquals("{\"ativa\":false,\"chave\":\"\",\"validade\":0,\"verificada\":0}", bridge.licStatus());
    }

    @Test
    public void noServerChangesNothing() throws Exception {
        phone.licenseServer.stop();
        bridge.licActivate("abcd-1234");
        assertEquals("Sem conexão com o servidor. Confira a internet do aparelho e tente de novo.", lic().getString("msg"));
        // Without a server, an existing token survives a refresh and the message says the licence
        // stays valid.
        prefs().edit().putString("chave", "ABCD-1234").putString("token", "x.y").apply();
        bridge.licRefresh();
        assertEquals("Sem internet agora. A licença continua valendo até a data de validade.", lic().getString("msg"));
        assertEquals("x.y", prefs().getString("token", null));
    }

    @Test
    public void aTokenThatDoesNotVerifyIsNotAccepted() throws Exception {
        // Builds a URL-safe Base64 claims part for a token whose second part does not verify, so
        // activation is refused and nothing is stored.
        String payload = android.util.Base64.encodeToString(
                "{\"chave\":\"ABCD-1234\",\"dispositivo\":\"\",\"exp\":99999999999999}".getBytes(StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        serve("{\"ok\":true,\"token\":\"" + payload + ".MEUCIQDfake\"}");
        bridge.licActivate("abcd-1234");
        JSONObject result = lic();
        assertEquals("Não foi possível ativar esta chave.", result.getString("msg"));
        assertFalse(result.getJSONObject("status").getBoolean("ativa"));
        assertNull(prefs().getString("token", null));
    }

    @Test
    public void revokedLicenceDropsTokenAndKey() throws Exception {
        // A revocation reply removes both the token and the key.
        serve("{\"ok\":false,\"revogada\":true}");
        prefs().edit().putString("chave", "ABCD-1234").putString("token", "x.y").apply();
        bridge.licRefresh();
        assertEquals("Esta licença foi cancelada.", lic().getString("msg"));
        assertNull(prefs().getString("token", null));
        assertNull(prefs().getString("chave", null));
    }
}
