// Stand-in for the USB serial library's port (the library is not served here): a CDC-style
// device's bulk IN endpoint read through the platform's UsbRequest. Only what the app calls.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public final class UsbSerialPort {
    public final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface dataInterface;
    private UsbRequest request;

    public UsbSerialPort(UsbDevice device) {
        this.device = device;
    }

    /**
     * The library finds a CDC device's control and data interfaces and opens both a read and a
     * write endpoint. This stub claims only the first interface that has a bulk IN endpoint,
     * whatever its class, and opens no OUT endpoint, so the port can only read.
     */
    public void open(UsbDeviceConnection connection) throws IOException {
        for (int i = 0; i < device.getInterfaceCount() && request == null; i++) {
            UsbInterface intf = device.getInterface(i);
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    if (!connection.claimInterface(intf, true)) throw new IOException("interface em uso");
                    UsbRequest r = new UsbRequest();
                    if (!r.initialize(connection, ep)) throw new IOException("falha ao abrir a porta");
                    dataInterface = intf;
                    request = r;
                    break;
                }
            }
        }
        if (request == null) throw new IOException("sem porta serial");
        this.connection = connection;
    }

    /** Line coding; a CDC device sets it with SET_LINE_CODING on its control interface. */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == 1 ? 0 : 2), (byte) parity, (byte) dataBits};
        if (connection.controlTransfer(0x21, 0x20, 0, dataInterface.getId(), coding, coding.length, 1000) < 0) {
            throw new IOException("falha ao configurar a porta");
        }
    }

    /** Reads what the device sent, up to one USB packet; 0 when nothing came. */
    public int read(byte[] dest, int timeout) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(dest, 0, Math.min(dest.length, 64));
        if (!request.queue(buffer)) throw new IOException("porta fechada");
        try {
            if (connection.requestWait(timeout) != request) return 0;
        } catch (TimeoutException e) {
            request.cancel();
            return 0;
        }
        return buffer.position();
    }

    public void close() throws IOException {
        if (request != null) request.close();
        if (connection != null) {
            connection.releaseInterface(dataInterface);
            connection.close();
        }
        request = null;
        connection = null;
    }
}
