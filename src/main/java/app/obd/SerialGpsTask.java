package app.obd;

import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.concurrent.ThreadPoolExecutor;

import common.BackgroundWork;
import common.EmojiFontLoader;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Kind 0 reads NMEA sentences from a USB serial GPS, and any other kind loads the EmojiCompat font
 * on the given executor. The Object fields are cast differently per kind.
 */
public final class SerialGpsTask implements Runnable {
   public final int kind;
   public final Object port;
   public final Object connection;
   public final Object owner;

   public SerialGpsTask(Object port, Object connection, Object owner, int kind) {
      this.kind = kind;
      this.port = port;
      this.connection = connection;
      this.owner = owner;
   }

   @Override
   public void run() {
     switch (this.kind) {
        case 0: {
      /*
       Recebe a porta serial USB (9600 8N1) e a UsbDeviceConnection, abre, define os parâmetros (setParameters) e fica em
       loop lendo bytes; acumula em lineBuffer e divide por linha (\n): cada linha é uma frase NMEA passada a
       parseNmeaSentence. Quando running fica false, fecha a porta.
       */
      UsbSerialPort port = (UsbSerialPort)this.port;
      UsbDeviceConnection connection = (UsbDeviceConnection)this.connection;
      GpsReader reader = (GpsReader)this.owner;
      Intrinsics.checkNotNullParameter(port, "$p");
      Intrinsics.checkNotNullParameter(reader, "this$0");
      try {
         port.open(connection);
         port.setParameters(9600, 8, 1, 0);
         byte[] rawMessage = new byte[512];
         StringBuilder lineBuffer = new StringBuilder("");
         // Reports source "usb" with no fix as soon as the port is open, before any sentence
         // arrives.
         reader.callback.sendGps(0.0, 0.0, 0.0, Boolean.FALSE, "usb");

         while(reader.running) {
            // The 1000 ms timeout makes the loop recheck reader.running at least once a second,
            // even when no data arrives.
            int length = port.read(rawMessage, 1000);
            if(length > 0) {
               lineBuffer.append(new String(rawMessage, 0, length, Charsets.UTF_8));

               while(true) {
                  length = lineBuffer.indexOf("\n");
                  if(length < 0) {
                     // Descarta lixo acumulado sem quebra de linha.
                     if(lineBuffer.length() > 4096) {
                        lineBuffer.setLength(0);
                     }
                     break;
                  }

                  String nmeaSentence = lineBuffer.substring(0, length);
                  Intrinsics.checkNotNullExpressionValue(nmeaSentence, "substring(...)");
                  reader.parseNmeaSentence(StringsKt.trim((CharSequence) nmeaSentence).toString());
                  // Removes length + 1 characters so the "\n" goes too. For "ab\ncd" this leaves
                  // "cd" waiting for its newline.
                  lineBuffer.delete(0, length + 1);
               }
            }
         }

         port.close();

      } catch (Exception e) {
         // Any failure, including opening the port, closes it, reports source "none" and ends the
         // thread.
         Log.e("GIRO-GPS", "gps usb: " + e.getMessage());
         try { port.close(); } catch (Exception ignored) {}

         reader.callback.sendGps(0.0, 0.0, 0.0, Boolean.FALSE, "none");
      }
     return;
        }

     default: {
        EmojiFontLoader loader = (EmojiFontLoader) this.port;
        BackgroundWork callback = (BackgroundWork) this.connection;
        ThreadPoolExecutor executor = (ThreadPoolExecutor) this.owner;

        try {
           androidx.emoji2.text.FontRequestEmojiCompatConfig config = BackgroundWork.createEmojiConfig(loader.context);
           if (config == null) {
              throw new RuntimeException("EmojiCompat font provider not available on this device.");
           }
           androidx.emoji2.text.FontRequestMetadataLoader metadataLoader = config.metadataLoader;
           // The executor is assigned while holding metadataLoader.lock.
           synchronized (metadataLoader.lock) {

              metadataLoader.executor = executor;

           }

           config.metadataLoader.load(new androidx.emoji2.text.MetadataRepoLoaderCallback(callback, executor));
        } catch (Throwable e) {
           callback.onLoadFailed(e);

           // On failure the error is reported first, then the executor is shut down.
           executor.shutdown();
        }

        return;
     }
     }
   }

}
