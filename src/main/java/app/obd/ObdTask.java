/*
 * Runs one OBD job per task, chosen by kind, and reports the outcome through the callback. Kind 0
 * hands off to ObdConnection.readInfo. Kind 1 clears and then rereads trouble codes. Kind 2 walks
 * the mode 06 supported-TID bitmaps and then reads each TID's test records into JSON. Any other
 * kind reads stored codes per ECU, may push a per-ECU breakdown to statusListener, and then
 * delivers the merged list. Every path except kind 0 checks obd.running first and holds obd.lock
 * while querying.
 */
package app.obd;

import android.util.Log;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

/** Tarefas OBD-II executadas em thread de trabalho sob ObdConnection.lock: leitura de
 *  informações, limpeza e leitura de DTCs e resultados de testes do modo 06. */
public final class ObdTask implements Runnable {
    /**
     * Selects the job in run(): 0, 1 and 2 have their own cases, and every other value, negatives
     * included, takes the per-ECU stored-code read.
     */
    public final int kind;
    public final ObdConnection connection;

    /**
     * Receives a List of codes for kind 1 and the default case and a JSON string for kind 2; for
     * kind 0 it must be a ScriptCallback, or the cast in run() throws ClassCastException.
     */
    public final Function1 callback;

    /**
     * The Lambda is stored through a cast, so it must implement Function1.
     */
    public ObdTask(ObdConnection obd, Lambda result, int kind) {
        this.kind = kind;
        this.connection = obd;
        this.callback = (Function1) result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ScriptCallback host = (ScriptCallback) this.callback;
                ObdConnection.readInfo(this.connection, host);
                return;
            case 1:
                readStatus();
                return;
            case 2:
                readTests();
                return;
            default:
                ObdConnection obd = this.connection;
                Function1 result = this.callback;
                // These checks sit before the try, so a null connection or callback escapes run()
                // instead of producing an empty list.
                Intrinsics.checkNotNullParameter(obd, "this$0");
                Intrinsics.checkNotNullParameter(result, "$cb");
                try {
                    if (!obd.running) { result.invoke(CollectionsKt.emptyList()); }
                    else {
                        final JSONObject by = new JSONObject();
                        java.util.List list;
                        // The multi-ECU query and the single-reply fallback both run under
                        // obd.lock, so other jobs cannot interleave requests with them. The
                        // listener and result calls happen after the lock is released.
                        synchronized (obd.lock) {
                            Map m;
                            try {
                                m = obd.queryPids("03", 4000L);
                            } catch (Exception e) {
                                // A failing multi-ECU query is treated like no replies, which
                                // sends the job down the single-reply fallback below.
                                m = new LinkedHashMap();
                            }
                            if (!m.isEmpty()) {
                                // The LinkedHashSet drops a code reported by several ECUs but
                                // keeps first-seen order; for example, ECU A [X, Y] and ECU B [Y]
                                // give [X, Y].
                                AbstractCollection all = new LinkedHashSet();
                                for (Map.Entry e : (Set<Map.Entry>) m.entrySet()) {
                                    String key = (String) e.getKey();
                                    ArrayList codes = obd.parseStoredDtcs((java.util.List) e.getValue());
                                    String owner = obd.ecuName(key);
                                    org.json.JSONArray arr = by.optJSONArray(owner);
                                    // ECU keys that ecuName maps to the same name share one array,
                                    // so their codes are appended together.
                                    if (arr == null) { arr = new org.json.JSONArray(); by.put(owner, arr); }
                                    for (String code : (ArrayList<String>) codes) { arr.put(code); all.add(code); }
                                }
                                list = CollectionsKt.toList(all);
                            } else {
                                // Used when there are no per-ECU replies: the plain "03" reply is
                                // parsed, with 67 (0x43, the OBD-II positive-response byte for
                                // mode 03) passed along.
                                list = obd.parseDtcList(obd.query("03", 4000L), 67);
                            }
                        }
                        // by is filled only on the multi-ECU path, so only that path sends
                        // {"dtcBy": {name: [codes]}}, and only when a listener is set.
                        if (by.length() > 0) {
                            Function1 listener = obd.statusListener;
                            if (listener != null)
                                listener.invoke(new JSONObject().put("dtcBy", by).toString());
                        }
                        result.invoke(list);
                    }
                } catch (Exception e2) { result.invoke(CollectionsKt.emptyList()); }
                return;
        }
    }

    private final void readStatus() {
        ObdConnection obd = this.connection;
        Function1 result = this.callback;
        Intrinsics.checkNotNullParameter(obd, "this$0");
        Intrinsics.checkNotNullParameter(result, "$cb");
        java.util.List list;
        // Any exception from the queries or the parsing becomes an empty-list result.
        try {
            if (!obd.running) { list = CollectionsKt.emptyList(); }
            else {
                synchronized (obd.lock) {
                    // Mode 04 clears stored diagnostic information and its reply is ignored.
                    // Holding the lock across both queries makes the "03" read reflect the state
                    // right after the clear.
                    obd.query("04", 4000L);
                    list = obd.parseDtcList(obd.query("03", 4000L), 67);
                }
            }
            result.invoke(list);
        } catch (Exception e) { result.invoke(CollectionsKt.emptyList()); }
    }

    private final void readTests() {
        try {
            ObdConnection obd = this.connection;
            Function1 result = this.callback;
            Intrinsics.checkNotNullParameter(obd, "this$0");
            Intrinsics.checkNotNullParameter(result, "$cb");
            // json always gets "tests". It gets "testsMsg" only when the scan is skipped, and
            // "testsT" only after a scan finished or failed partway.
            JSONObject json = new JSONObject();
            org.json.JSONArray tests = new org.json.JSONArray();
            // Leaving this labeled block, either by break read after a full scan or through an
            // exception caught below, leads to the timestamped result; the skipped-scan case
            // returns from inside the block.
            read: {
                try {
                    // Mode 06 is scanned only on CAN. Otherwise the code below reports empty
                    // tests, and canBus picks the message: true means the adapter stopped, false
                    // means a non-CAN car.
                    if (obd.running && obd.canBus) {
                        synchronized (obd.lock) {
                            // percorre os blocos de TIDs suportados do modo 06 ($00, $20, ..., $E0); o último bit de cada bloco indica se há o seguinte
                            ArrayList available = new ArrayList();
                            String ecu = null;
                            for (int base = 0; base <= 224; base += 32) {
                                CharsKt.checkRadix(16);
                                // Formats the block start as two uppercase hex digits, e.g. 0
                                // gives "00", 32 gives "20" and 224 gives "E0", so the requests
                                // are "0600", "0620" and so on.
                                String tid = StringsKt.padStart(Integer.toString(base, 16).toUpperCase(Locale.ROOT), 2, '0');
                                Map pres = obd.queryPids("06" + tid, 3000L);
                                java.util.List r;
                                // After the first block, stay on the ECU chosen then. The first
                                // time, prefer the one named "Motor", else fall back to the first
                                // all replies.
                                if (ecu != null && (r = (java.util.List) pres.get(ecu)) != null) {}
                                else {
                                    // Looks for the entry whose key ecuName reports as "Motor"; if
                                    // none matches, the loop ends with e null.
                                    Iterator it = pres.entrySet().iterator();
                                    Map.Entry e;
                                    while (true) {
                                        if (!it.hasNext()) { e = null; break; }
                                        e = (Map.Entry) it.next();
                                        String n = (String) e.getKey();
                                        Intrinsics.checkNotNullExpressionValue(n, "<get-key>(...)");
                                        if (Intrinsics.areEqual(obd.ecuName(n), "Motor")) break;
                                    }
                                    if (e != null) r = (java.util.List) e.getValue();
                                    else r = null;
                                    if (r == null) {
                                        Collection rowsVal = pres.values();
                                        Intrinsics.checkNotNullExpressionValue(rowsVal, "<get-values>(...)");
                                        r = (java.util.List) CollectionsKt.firstOrNull(rowsVal);
                                    }
                                }
                                // ecu is set only once, to the key whose value is this same list
                                // object. If that ECU misses a later block, the block uses a
                                // fallback reply, but ecu stays as it was.
                                if (ecu == null) {
                                    for (Object entry : pres.entrySet()) {
                                        if (((Map.Entry) entry).getValue() == r) { ecu = (String) ((Map.Entry) entry).getKey(); break; }
                                    }
                                }
                                // A usable block reply has at least 6 bytes and starts with 0x46,
                                // the mode 06 reply byte. Index 1 is not read, and the bitmap is
                                // in indexes 2 to 5. Anything else ends the scan.
                                if (r == null || r.size() < 6 || ((Number) r.get(0)).intValue() != 0x46) break;
                                for (int i = 0; i < 32; i++) {
                                    // Bit i is read MSB first from byte 2 + i/8 and stands for TID
                                    // base + i + 1; e.g. base 0 with byte 2 = 0xA0 sets bits 0 and
                                    // 2, giving TIDs 1 and 3.
                                    if (((((Number) r.get(2 + i / 8)).intValue()) >> (7 - i % 8) & 1) == 1) {
                                        int num = base + i + 1;
                                        if (num % 32 != 0) available.add(num); // múltiplos de $20 indicam blocos, não testes
                                    }
                                }
                                if ((((Number) r.get(5)).intValue() & 1) == 0) break; // bit 0 do último byte zerado: não há mais blocos
                            }
                            // lê o resultado de cada TID disponível
                            CollectionsKt.joinToString(available, ",", "", "", -1, "...", StringTransform.TO_HEX);
                            // Each supported TID is queried in bitmap order, and the loop stops
                            // early once the connection is no longer running.
                            for (int tid : (ArrayList<Integer>) available) {
                                if (!obd.running) break;
                                CharsKt.checkRadix(16);
                                String tidHex = StringsKt.padStart(Integer.toString(tid, 16).toUpperCase(Locale.ROOT), 2, '0');

                                Map pres = obd.queryPids("06" + tidHex, 3000L);
                                java.util.List reply;
                                // Uses the ECU chosen during the bitmap scan if it replied,
                                // otherwise the first reply; a TID with no reply at all is
                                // skipped.
                                if (ecu != null && (reply = (java.util.List) pres.get(ecu)) != null) {}
                                else {
                                    Collection replyValues = pres.values();
                                    Intrinsics.checkNotNullExpressionValue(replyValues, "<get-values>(...)");
                                    reply = (java.util.List) CollectionsKt.firstOrNull(replyValues);
                                    if (reply == null) continue;
                                }

                                if (reply.isEmpty()) continue;
                                if (((Number) reply.get(0)).intValue() != 0x46) continue;

                                // Records are 9 bytes each, starting at index 1: mid, tid and u,
                                // then big-endian 16-bit v, min and max. Trailing bytes that don't
                                // make a full record are ignored.
                                int i = 1;
                                while (i + 9 <= reply.size()) {
                                    JSONObject t = new JSONObject();
                                    t.put("mid", ((Number) reply.get(i)).intValue());
                                    t.put("tid", ((Number) reply.get(i + 1)).intValue());
                                    t.put("u", ((Number) reply.get(i + 2)).intValue());
                                    // Each 16-bit value is high byte * 256 + low byte; e.g. 0x01,
                                    // 0x2C gives 256 + 44 = 300.
                                    t.put("v", ((Number) reply.get(i + 3)).intValue() * 256
                                            + ((Number) reply.get(i + 4)).intValue());
                                    t.put("min", ((Number) reply.get(i + 5)).intValue() * 256
                                            + ((Number) reply.get(i + 6)).intValue());
                                    t.put("max", ((Number) reply.get(i + 7)).intValue() * 256
                                            + ((Number) reply.get(i + 8)).intValue());
                                    tests.put(t);
                                    i += 9;
                                }
                            }
                            break read;
                        }
                    }
                    // Reached only when the scan was skipped, so tests is still empty here.
                    json.put("tests", tests);
                    json.put("testsMsg", obd.canBus ? "Adaptador desconectado" : "Disponível só em carros CAN");
                    result.invoke(json.toString());
                    return;
                } catch (Exception e) {
                    // A failure partway through is only logged. Control then leaves the labeled
                    // block, and the tests gathered so far are still delivered with a timestamp.
                    Log.w("GIRO-OBD", "readTests: " + e.getMessage());
                }
            }
            json.put("tests", tests); json.put("testsT", System.currentTimeMillis());
            result.invoke(json.toString());
        } catch (Throwable t) {
            // Anything that escapes the inner handling, such as a JSONException from put or an
            // exception thrown by the callback, is rethrown unchanged. The outer throw is needed
            // because the language cannot see that sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    // repassa a exceção sem declará-la
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as it is, with
        // no throws clause for checked types.
        throw (T) thrown;
    }
}
