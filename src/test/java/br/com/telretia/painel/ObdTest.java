/*
 * Connects the panel to the test phone's ELM327 adapter through the bridge and checks the scripts
 * the page gets. These cover the conn(...) state, the GIRO.data live frames, vehicle info, trouble
 * codes read and cleared, mode 6 test records, the chosen protocol, the debug-only raw command and
 * the Bluetooth errors. The helpers scan and connect run the search-to-connected sequence that
 * most tests start with. The last test calls the code decoders directly.
 */
package br.com.telretia.painel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.ApplicationInfo;

import app.obd.ObdConnection;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import phone.Elm327;

public class ObdTest extends PanelTest {
    /** Scans once the last search has ended. */
    private void scan() {
        // The wait is bounded at 500 steps of idle(20), about 10 s, after which it scans anyway.
        for (int i = 0; i < 500 && activity.obdConnection.paused; i++) idle(20);
        bridge.scan();
    }

    private JSONObject connect() throws Exception {
        scan();
        await("conn(\"search\",\"\")");
        // A connection reports "search", then "ok" with the adapter's name, before the first
        // live-data frame.
        assertEquals("window.GIRO&&window.GIRO.conn(\"ok\",\"OBDII ELM327\");", await("conn("));
        String data = await("GIRO.data(");
        // The object is cut from the first '{' to the last '}', which drops the call text around
        // it.
        return new JSONObject(data.substring(data.indexOf('{'), data.lastIndexOf('}') + 1));
    }

    private static JSONObject arg(String script) throws Exception {
        // A script with no braces makes substring throw, which fails the test.
        return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
    }

    @Test
    public void connectStreamsLiveData() throws Exception {
        JSONObject data = connect();
        for (String name : new String[]{"rpm", "velocidade", "temperatura", "carga", "acelerador", "admissao", "bateria"}) {
            assertTrue(name, data.has(name));
        }
        assertTrue(data.getDouble("rpm") >= 800);
        // A second frame shows that polling keeps going after the first one.
        await("GIRO.data(");
    }

    @Test
    public void disconnectEndsPollingAndClosesTheSocket() throws Exception {
        connect();
        ObdConnection obd = activity.obdConnection;
        bridge.disconnect();
        await("conn(\"off\",\"\")");
        assertFalse(obd.running);
        assertNull(obd.socket);
        assertFalse(comes("GIRO.data(", 600));
        // A second disconnect on an already closed connection must not throw.
        obd.disconnect();
    }

    @Test
    public void infoCarriesVinAdapterProtocolAndVoltage() throws Exception {
        bridge.readInfo();
        assertEquals("Adaptador desconectado", arg(await("GIRO.info(")).getString("infoMsg"));
        connect();
        bridge.readInfo();
        JSONObject info = arg(await("GIRO.info("));
        assertEquals(phone.elm.vin, info.getString("vin"));
        assertEquals("ELM327 v1.5", info.getString("elm"));
        assertEquals("AUTO, ISO 15765-4 (CAN 11/500)", info.getString("protocolo"));
        assertTrue(info.getDouble("bateria") > 12);
    }

    @Test
    public void readCodesGroupsThemByEcu() throws Exception {
        connect();
        bridge.readDtc();
        // Codes come grouped by ECU name, and the flat dtc list that follows joins the groups in
        // that order.
        JSONObject by = arg(await("dtcBy")).getJSONObject("dtcBy");
        assertEquals(new JSONArray(Arrays.asList("P0133", "P0300")).toString(), by.getJSONArray("Motor").toString());
        assertEquals(new JSONArray(Arrays.asList("P0700", "U0100")).toString(), by.getJSONArray("Câmbio").toString());
        assertEquals("window.GIRO&&window.GIRO.dtc([\"P0133\",\"P0300\",\"P0700\",\"U0100\"]);", await("GIRO.dtc("));
    }

    @Test
    public void clearCodesLeavesWhatRemains() throws Exception {
        connect();
        bridge.clearDtc();
        assertEquals("window.GIRO&&window.GIRO.dtc([]);", await("GIRO.dtc("));
        assertTrue(phone.elm.storedCodes.get("engine").isEmpty());
    }

    @Test
    public void modeSixTestsJoinMultiFrameRecords() throws Exception {
        connect();
        bridge.readTests();
        JSONObject result = arg(await("\"tests\""));
        JSONArray tests = result.getJSONArray("tests");
        assertEquals(4, tests.length());
        assertEquals("{\"mid\":1,\"tid\":11,\"u\":36,\"v\":300,\"min\":100,\"max\":500}", tests.get(0).toString());
        assertEquals(129, tests.getJSONObject(2).getInt("tid"));
        assertEquals(33, tests.getJSONObject(3).getInt("mid"));
        assertTrue(result.has("testsT"));
    }

    @Test
    public void protocolIsAskedOnTheNextConnection() throws Exception {
        bridge.setProtocol(" 3x");
        // The input " 3x" is kept as "3", and it only takes effect on the next connection, which
        // switches the adapter to it.
        assertEquals("3", activity.obdConnection.protocolId);
        connect();
        assertEquals("3", phone.elm.protocol);
        bridge.readTests();
        // On this protocol mode 6 answers that it needs CAN, while trouble codes are still read.
        assertEquals("Disponível só em carros CAN", arg(await("\"tests\"")).getString("testsMsg"));
        bridge.readDtc();
        assertEquals("window.GIRO&&window.GIRO.dtc([\"P0133\",\"P0300\",\"P0700\",\"U0100\"]);", await("GIRO.dtc("));
        bridge.disconnect();
        await("conn(\"off\"");
        bridge.setProtocol("7");
        connect();
        bridge.readInfo();
        JSONObject info = arg(await("GIRO.info("));
        assertEquals(phone.elm.vin, info.getString("vin"));
        // A fixed protocol is named alone, without the "AUTO, " prefix that automatic detection
        // shows.
        assertEquals("ISO 15765-4 (CAN 29/500)", info.getString("protocolo"));
    }

    @Test
    public void rawCommandOnlyInDebuggableBuilds() throws Exception {
        connect();
        // The raw command answers "indisponível" unless the app's debuggable flag is set; once it
        // is set, the reply comes with its time in ms.
        assertEquals("indisponível", bridge.elm("ATI"));
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(bridge.elm("ATI").matches("ELM327 v1\\.5 \\(\\d+ ms\\)"));
    }

    @Test
    public void connectionErrorsAreReported() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(false);
        scan();
        await("conn(\"error\",\"Bluetooth desligado. Ligue o Bluetooth e tente de novo.\")");
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(Collections.emptySet());
        scan();
        await("conn(\"error\",\"Nenhum adaptador pareado.");
        shadowOf(bt).setBondedDevices(Collections.singleton(phone.elmDevice));
        // With the adapter table emptied, the paired device no longer answers as an ELM327.
        Elm327.BY_ADDRESS.clear();
        scan();
        await("conn(\"error\",\"O dispositivo pareado não respondeu como um ELM327.\")");
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        scan();
        await("conn(\"error\",\"Este aparelho não tem Bluetooth.\")");
    }

    @Test
    public void lostLinkWhilePollingIsAnError() throws Exception {
        connect();
        // A link cut during polling is reported as an error, not as "off", and marks the adapter
        // as lost.
        phone.elm.drop();
        await("conn(\"error\",\"Conexão com o adaptador perdida.\")");
        assertFalse(comes("conn(\"off\"", 300));
        assertTrue(activity.obdConnection.adapterLost);
    }

    @Test
    public void codesDecodeAllFourSystems() {
        ObdConnection obd = activity.obdConnection;
        // Each two-byte code takes its letter from the top two bits (00 P, 01 C, 10 B, 11 U) and
        // its digits from the rest: 0x41 0x23 gives C0123, 0x9A 0x00 gives B1A00 and 0xFF 0xFF
        // gives U3FFF, while the 0 0 pair gives no code.
        assertEquals(Arrays.asList("P0133", "C0123", "B1A00", "U3FFF"),
                obd.parseStoredDtcs(Arrays.asList(0x43, 4, 0x01, 0x33, 0x41, 0x23, 0x9A, 0x00, 0, 0, 0xFF, 0xFF)));
        // The reply is joined across its first (10) and consecutive (21) frames before decoding;
        // 0xC1 0x00 gives U0100, and the zero pairs give no codes.
        assertEquals(Arrays.asList("P0300", "U0100"), obd.parseDtcList("7E8 10 08 43 03 03 00 C1 00\r7E8 21 00 00 00 00 00 00 00", 0x43));
    }
}
