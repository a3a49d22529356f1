// Stand-in for an ELM327 OBD-II adapter behind a paired Bluetooth device, answering from a small
// simulated car: AT commands, and OBD requests with headers from two ECUs (engine and gearbox),
// on CAN (11-bit by default, 29-bit with ATSP7) or on ISO 9141 when ATSP asks for protocols 1 to 5.
package phone;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

public final class Elm327 implements Runnable {
    /** Adapters by Bluetooth address; a paired device with none here stays silent. */
    public static final Map<String, Elm327> BY_ADDRESS = new ConcurrentHashMap<>();

    /** Stored codes per ECU: two bytes each, as mode 03 sends them. Mode 04 clears them. */
    public final Map<String, List<int[]>> storedCodes = new LinkedHashMap<>();
    public final String vin = "9BWZZZ377VT004251";
    private volatile SocketShadow socket;
    private boolean echo = true;
    /** The protocol ATSP last asked for ("0", automatic, finds CAN 11/500). */
    public volatile String protocol = "0";
    private final long started = System.currentTimeMillis();

    public Elm327() {
        storedCodes.put("engine", new ArrayList<>(Arrays.asList(new int[]{0x01, 0x33}, new int[]{0x03, 0x00})));
        storedCodes.put("gearbox", new ArrayList<>(Arrays.asList(new int[]{0x07, 0x00}, new int[]{0xC1, 0x00})));
    }

    /** The Bluetooth device shadow: an RFCOMM socket to a known adapter has it on the other end. */
    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice {
        @RealObject BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            Elm327 elm = BY_ADDRESS.get(device.getAddress());
            if (elm != null) elm.plug(Shadow.extract(socket));
            return socket;
        }
    }

    /** An RFCOMM socket whose other end is whatever holds its links. */
    @Implements(BluetoothSocket.class)
    public static class SocketShadow {
        final Link toApp = new Link(), fromApp = new Link();
        volatile boolean connected;

        @Implementation
        protected void connect() throws IOException {
            if (toApp.closed) throw new IOException("socket closed");
            connected = true;
        }

        @Implementation
        protected boolean isConnected() {
            return connected && !toApp.closed;
        }

        @Implementation
        protected InputStream getInputStream() {
            return toApp.in;
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return fromApp.out;
        }

        @Implementation
        protected void close() {
            toApp.close();
            fromApp.close();
        }
    }

    /** One direction of the link: bytes queued by one side for the other; closed, it fails like a socket. */
    static final class Link {
        private final ArrayDeque<Integer> bytes = new ArrayDeque<>();
        volatile boolean closed;
        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                synchronized (bytes) {
                    while (bytes.isEmpty() && !closed) {
                        try { bytes.wait(); } catch (InterruptedException e) { throw new IOException(e); }
                    }
                    return bytes.isEmpty() ? -1 : bytes.poll();
                }
            }

            @Override
            public int available() throws IOException {
                synchronized (bytes) {
                    if (closed) throw new IOException("socket closed");
                    return bytes.size();
                }
            }
        };
        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                synchronized (bytes) {
                    if (closed) throw new IOException("socket closed");
                    bytes.add(b & 0xFF);
                    bytes.notifyAll();
                }
            }
        };

        void close() {
            synchronized (bytes) {
                closed = true;
                bytes.notifyAll();
            }
        }
    }

    private void plug(SocketShadow socket) {
        this.socket = socket;
        Thread t = new Thread(this, "elm327");
        t.setDaemon(true);
        t.start();
    }

    /** The link breaks: what the app sends or waits for fails. */
    public void drop() {
        socket.close();
    }

    @Override
    public void run() {
        SocketShadow s = socket;
        StringBuilder cmd = new StringBuilder();
        try {
            for (int c; (c = s.fromApp.in.read()) >= 0; ) {
                if (c != '\r') { cmd.append((char) c); continue; }
                String line = cmd.toString();
                cmd.setLength(0);
                String reply = (echo ? line + "\r" : "") + answer(line.replace(" ", "").toUpperCase(Locale.ROOT)) + "\r\r>";
                s.toApp.out.write(reply.getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException e) {
            // the link is closed
        }
    }

    String answer(String cmd) {
        if (cmd.startsWith("AT")) {
            String at = cmd.substring(2);
            switch (at) {
                case "Z": echo = true; return "\rELM327 v1.5";
                case "I": return "ELM327 v1.5";
                case "E0": echo = false; return "OK";
                case "RV": return String.format(Locale.ROOT, "%.1fV", 12.4 + (seconds() % 5) / 10.0);
                case "DP": return (protocol.equals("0") ? "AUTO, " : "") + description();
                case "DPN": return (protocol.equals("0") ? "A" : "") + number();
                // Any AT command not listed answers OK and changes nothing, apart from ATSP's
                // protocol. On a real ELM327, ATE1 turns echo back on, ATH0 and ATH1 switch
                // headers off and on, and an unknown command answers "?".
                default:
                    // ATSP takes any text after it as the protocol, unchecked, where a real ELM327
                    // answers "?" to a protocol it lacks.
                    if (at.startsWith("SP")) protocol = at.substring(2);
                    return "OK";
            }
        }
        if (!cmd.matches("([0-9A-F]{2})+")) return "?";
        int mode = Integer.parseInt(cmd.substring(0, 2), 16);
        int pid = cmd.length() >= 4 ? Integer.parseInt(cmd.substring(2, 4), 16) : -1;
        StringBuilder out = new StringBuilder();
        for (String ecu : new String[]{"engine", "gearbox"}) {
            int[] data = reply(ecu, mode, pid);
            if (data != null) out.append(frames(ecu, data));
        }
        return out.length() == 0 ? "NO DATA" : out.toString().trim();
    }

    /** An ECU's reply bytes to a request, or null when it doesn't answer. */
    private int[] reply(String ecu, int mode, int pid) {
        boolean engine = ecu.equals("engine");
        long t = seconds();
        switch (mode) {
            case 0x01:
                if (!engine && pid != 0x00) return null;
                switch (pid) {
                    case 0x00: return engine ? new int[]{0x41, 0x00, 0x18, 0x3B, 0x80, 0x00} : new int[]{0x41, 0x00, 0x00, 0x00, 0x00, 0x00};
                    case 0x04: return new int[]{0x41, 0x04, (int) (60 + t % 40)};
                    case 0x05: return new int[]{0x41, 0x05, (int) Math.min(130, 110 + t)};
                    case 0x0C: int rpm = (int) (800 + (t * 150) % 2400) * 4; return new int[]{0x41, 0x0C, rpm >> 8, rpm & 0xFF};
                    case 0x0D: return new int[]{0x41, 0x0D, (int) ((t * 7) % 120)};
                    case 0x0F: return new int[]{0x41, 0x0F, 65};
                    case 0x11: return new int[]{0x41, 0x11, (int) (30 + (t * 11) % 100)};
                    default: return null;
                }
            case 0x03: {
                List<int[]> codes = storedCodes.get(ecu);
                int[] r = new int[2 + codes.size() * 2];
                r[0] = 0x43;
                r[1] = codes.size();
                for (int i = 0; i < codes.size(); i++) { r[2 + i * 2] = codes.get(i)[0]; r[3 + i * 2] = codes.get(i)[1]; }
                if (!isCan()) System.arraycopy(r, 2, r, 1, r.length - 2);
                return isCan() ? r : Arrays.copyOf(r, r.length - 1);
            }
            case 0x04:
                storedCodes.get(ecu).clear();
                return new int[]{0x44};
            case 0x06:
                if (!engine || !isCan()) return null;
                switch (pid) {
                    case 0x00: return new int[]{0x46, 0x00, 0xC0, 0x00, 0x00, 0x01};
                    case 0x20: return new int[]{0x46, 0x20, 0x80, 0x00, 0x00, 0x00};
                    case 0x01: return new int[]{0x46, 0x01, 0x0B, 0x24, 0x01, 0x2C, 0x00, 0x64, 0x01, 0xF4};
                    case 0x02: return new int[]{0x46, 0x02, 0x0B, 0x24, 0x00, 0x32, 0x00, 0x00, 0x00, 0xC8,
                            0x02, 0x81, 0x10, 0x07, 0xD0, 0x03, 0xE8, 0x0F, 0xA0};
                    case 0x21: return new int[]{0x46, 0x21, 0x85, 0x24, 0x00, 0x0A, 0x00, 0x00, 0x00, 0x64};
                    default: return null;
                }
            case 0x09:
                if (!engine || pid != 0x02) return null;
                int[] r = new int[3 + vin.length()];
                r[0] = 0x49;
                r[1] = 0x02;
                r[2] = 0x01;
                for (int i = 0; i < vin.length(); i++) r[3 + i] = vin.charAt(i);
                return r;
            default:
                return null;
        }
    }

    /** The reply as the adapter prints it with headers on: CAN frames (multi-frame when long) or ISO messages. */
    private String frames(String ecu, int[] data) {
        boolean engine = ecu.equals("engine");
        StringBuilder out = new StringBuilder();
        if (!isCan()) {
            int[] msg = new int[data.length + 4];
            msg[0] = 0x48; msg[1] = 0x6B; msg[2] = engine ? 0x10 : 0x18;
            System.arraycopy(data, 0, msg, 3, data.length);
            int sum = 0;
            for (int i = 0; i < msg.length - 1; i++) sum += msg[i];
            msg[msg.length - 1] = sum & 0xFF;
            return hex(msg) + "\r";
        }
        String header = protocol.equals("7") || protocol.equals("9")
                ? (engine ? "18 DA F1 10" : "18 DA F1 18") : (engine ? "7E8" : "7E9");
        if (data.length <= 7) {
            int[] f = new int[8];
            f[0] = data.length;
            System.arraycopy(data, 0, f, 1, data.length);
            return header + " " + hex(f) + "\r";
        }
        int[] first = new int[8];
        first[0] = 0x10 | (data.length >> 8);
        first[1] = data.length & 0xFF;
        System.arraycopy(data, 0, first, 2, 6);
        out.append(header).append(' ').append(hex(first)).append('\r');
        for (int at = 6, seq = 1; at < data.length; at += 7, seq++) {
            int[] f = new int[8];
            f[0] = 0x20 | (seq & 0x0F);
            System.arraycopy(data, at, f, 1, Math.min(7, data.length - at));
            out.append(header).append(' ').append(hex(f)).append('\r');
        }
        return out.toString();
    }

    private boolean isCan() {
        return "0".equals(protocol) || "6789ABC".contains(protocol);
    }

    private String number() {
        return isCan() ? ("0".equals(protocol) ? "6" : protocol) : protocol;
    }

    private String description() {
        switch (number()) {
            case "6": return "ISO 15765-4 (CAN 11/500)";
            case "7": return "ISO 15765-4 (CAN 29/500)";
            case "8": return "ISO 15765-4 (CAN 11/250)";
            case "9": return "ISO 15765-4 (CAN 29/250)";
            default: return "ISO 9141-2";
        }
    }

    private long seconds() {
        return (System.currentTimeMillis() - started) / 1000;
    }

    private static String hex(int[] bytes) {
        StringBuilder s = new StringBuilder();
        for (int b : bytes) s.append(String.format(Locale.ROOT, "%02X ", b));
        return s.toString().trim();
    }
}
