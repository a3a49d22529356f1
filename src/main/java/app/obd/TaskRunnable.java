/*
 * Runs one of several unrelated tasks chosen by the integer id, casting the stored target to the
 * type that branch expects. Id 0 finds a paired Bluetooth OBD adapter, connects and initializes
 * it, then hands control to the connection's polling loop, reporting progress through its
 * errorSink. Id 1 opens the unknown-sources install settings for this app, and ids 2 to 6 drive
 * menu invalidation, a pending fully-drawn runnable, deferred work, emoji font metadata loading
 * and process-level pause and stop events. Id 7 recreates an activity, using a reflective path on
 * older releases. Unknown ids do nothing.
 */
package app.obd;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the switch branch in run. The target must be an instance of the class that branch
     * casts to, or run throws ClassCastException.
     */
    public final int id;
    public final Object target;

    public TaskRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0: {
                ObdConnection obdConnection = (ObdConnection) this.target;
                try {
                    try {
                        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                        // A null default adapter means the device has no Bluetooth. Returning here
                        // still runs the outer finally, but running was never set, so no "off"
                        // status follows the error.
                        if (defaultAdapter == null) {
                            obdConnection.errorSink.report("error", "Este aparelho não tem Bluetooth.");
                            return;
                        } else if (!defaultAdapter.isEnabled()) {
                            obdConnection.errorSink.report("error", "Bluetooth desligado. Ligue o Bluetooth e tente de novo.");
                            return;
                        } else {
                            Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
                            // The bonded set is copied into a list so the first entry can serve as
                            // the fallback below and emptiness can be checked.
                            List<BluetoothDevice> list = new ArrayList<>(bondedDevices);
                            Iterator<BluetoothDevice> it = list.iterator();
                            BluetoothDevice match;
                            while (true) {
                                if (it.hasNext()) {
                                    match = it.next();
                                    String name = match.getName();
                                    if (name == null) {
                                        name = "";
                                    }
                                    String upperCase = name.toUpperCase(Locale.ROOT);
                                    // The first bonded device whose name contains any of these
                                    // markers is chosen. For example, "OBDII" matches, while
                                    // "MyCar" does not.
                                    if (upperCase.contains("OBD") || upperCase.contains("ELM") || upperCase.contains("V-LINK") || upperCase.contains("VLINK") || upperCase.contains("VIECAR") || upperCase.contains("KONNWEI")) {
                                        break;
                                    }
                                } else {
                                    match = null;
                                    break;
                                }
                            }
                            BluetoothDevice bluetoothDevice = match;
                            if (bluetoothDevice == null) {
                                // With no name match, the first bonded device in the set's
                                // iteration order is tried. If it is not an ELM327, initAdapter
                                // fails and the "did not respond" error is reported.
                                bluetoothDevice = !list.isEmpty() ? list.get(0) : null;
                            }
                            if (bluetoothDevice == null) {
                                obdConnection.errorSink.report("error", "Nenhum adaptador pareado. Pareie o ELM327 nos ajustes de Bluetooth do Android.");
                                return;
                            }
                            // The socket and both streams are stored on the connection before
                            // initAdapter, which needs them, so disconnect can close them on any
                            // failure.
                            BluetoothSocket connectSocket = ObdConnection.connectSocket(defaultAdapter, bluetoothDevice);
                            obdConnection.socket = connectSocket;
                            obdConnection.inputStream = connectSocket.getInputStream();
                            obdConnection.outputStream = connectSocket.getOutputStream();
                            if (!obdConnection.initAdapter()) {
                                obdConnection.errorSink.report("error", "O dispositivo pareado não respondeu como um ELM327.");
                                obdConnection.disconnect();
                                return;
                            }
                            // running is set only after initialization succeeds. The finally block
                            // reads it to decide whether to report "off".
                            obdConnection.running = true;
                            status.StatusReporter statusReporter = obdConnection.errorSink;
                            String deviceName = bluetoothDevice.getName();
                            if (deviceName == null) {
                                deviceName = "ELM327";
                            }
                            statusReporter.report("ok", deviceName);
                            // The polling loop runs on this same thread. The finally teardown
                            // happens only when it returns or throws.
                            obdConnection.pollLoop();
                        }
                    } catch (SecurityException e) {
                        Log.e("GIRO-OBD", "sem permissão de Bluetooth: " + e.getMessage());
                        obdConnection.adapterLost = true;
                        obdConnection.errorSink.report("error", "Permissão de Bluetooth negada. Autorize o app nas configurações do Android.");
                        obdConnection.disconnect();
                    } catch (Exception e) {
                        Log.e("GIRO-OBD", "falha na conexão: " + e.getMessage());
                        obdConnection.adapterLost = true;
                        obdConnection.errorSink.report("error", "Não foi possível conectar. Confira se o adaptador está ligado ao carro.");
                        obdConnection.disconnect();
                    }
                } finally {
                    // running is captured before disconnect is called, so the decision reflects
                    // the state reached inside the try block.
                    boolean wasRunning = obdConnection.running;
                    obdConnection.disconnect();
                    obdConnection.paused = false;
                    // "off" follows only a session that reached running and was not marked lost. A
                    // normal return from pollLoop after a good connect yields "ok" then "off",
                    // while a connection failure leaves "error" as the last status.
                    if (wasRunning && !obdConnection.adapterLost) {
                        obdConnection.errorSink.report("off", "");
                    }
                }
                return;
            }
            case 1: {
                UpdateChecker checker = (UpdateChecker) this.target;
                Activity activity = checker.activity;
                try {
                    // The package URI scopes the settings screen to this app. Any exception, such
                    // as no activity handling the action, is ignored without feedback.
                    activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())));
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 2:
                ((androidx.activity.ComponentActivity) this.target).invalidateOptionsMenu();
                return;
            case 3: {
                androidx.activity.ReportFullyDrawnExecutor pending = (androidx.activity.ReportFullyDrawnExecutor) this.target;
                // The pending runnable runs at most once per posting. It is cleared only after it
                // returns normally, so if it throws, it stays set.
                Runnable runnable = pending.currentRunnable;
                if (runnable != null) {
                    runnable.run();
                    pending.currentRunnable = null;
                    return;
                }
                return;
            }
            case 4:
                deferred.DeferredWork.execute((deferred.DeferredWork) this.target);
                return;
            case 5: {
                androidx.emoji2.text.FontRequestMetadataLoader loader = (androidx.emoji2.text.FontRequestMetadataLoader) this.target;
                // The callback is checked under the lock. When it is already null, the font fetch
                // and cleanUp are both skipped.
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    fontdata.FontEntry font = loader.retrieveFontInfo();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any result code other than 0 is thrown as an exception, so it reaches the
                    // catch block, which reports onFailed and cleans up.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    androidx.emoji2.text.MetadataRepo metadataRepo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.context;
                        fontdata.FontEntry[] fontEntries = {font};
                        Typeface typeface = fontload.TypefaceFactory.impl.createFromFonts(context, fontEntries, 0);
                        MappedByteBuffer buffer = common.FontFiles.mapFile(loader.context, font.uri);
                        // Both the typeface and the memory-mapped font file are required. Either
                        // being null becomes a failure that is reported to the callback.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new androidx.emoji2.text.MetadataRepo(typeface, shared.MetadataSupport.readMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because it may have changed during
                    // the load. If it is now null, the result is dropped but cleanUp still runs.
                    synchronized (loader.lock) {
                        shared.MetadataSupport callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    // loader.cleanUp() is called on both the success and failure paths.
                    loader.cleanUp();
                } catch (Throwable th) {
                    synchronized (loader.lock) {
                        shared.MetadataSupport callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(th);
                        }
                    }
                    loader.cleanUp();
                }
                return;
            }
            case 6: {
                androidx.lifecycle.ProcessLifecycleOwner owner = (androidx.lifecycle.ProcessLifecycleOwner) this.target;
                int resumedCount = owner.resumedCounter;
                androidx.lifecycle.LifecycleRegistry registry = owner.registry;
                // ON_PAUSE is sent only when no activity is resumed, and pauseSent records it for
                // the ON_STOP check below.
                if (resumedCount == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP is dispatched only when pauseSent is already set, whether that happened in
                // this run or earlier.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    // stopSent is set after ON_STOP is dispatched, with the started counter at
                    // zero.
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                    return;
                }
                return;
            }
            case 7: {
                Activity activity = (Activity) this.target;
                // A finishing activity is left alone and not recreated.
                if (!activity.isFinishing()) {
                    // From API 28, recreate is used directly. Older releases try the reflective
                    // path first.
                    if (Build.VERSION.SDK_INT >= 28) {
                        activity.recreate();
                    } else {
                        // On API 26 and 27 the reflective path also needs relaunchMethod, while
                        // other older releases need only one of the stop methods.
                        boolean needsRelaunch = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
                        Method relaunchMethod = recreation.Recreator.relaunchMethod;
                        attempt: {
                            // When the reflective members are unavailable, the labeled block exits
                            // to the plain recreate at the end.
                            if ((!needsRelaunch || relaunchMethod != null)
                                    && (recreation.Recreator.stopActivityMethod != null || recreation.Recreator.stopActivityLegacyMethod != null)) {
                                Object token;
                                Object thread;
                                Application application;
                                recreation.RecreationCallbacks callbacks;
                                try {
                                    // The token and thread are read reflectively from the
                                    // activity. A null value or any throwable falls back to plain
                                    // recreate.
                                    token = recreation.Recreator.tokenField.get(activity);
                                    if (token == null) {
                                        break attempt;
                                    }
                                    thread = recreation.Recreator.threadField.get(activity);
                                    if (thread == null) {
                                        break attempt;
                                    }
                                    application = activity.getApplication();
                                    callbacks = new recreation.RecreationCallbacks(activity);
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                } catch (Throwable ignored) {
                                    break attempt;
                                }
                                Handler handler = recreation.Recreator.mainHandler;
                                try {
                                    // Step 0 is posted before the relaunch. Step 1 is posted in
                                    // the finally block, so it is queued even when the invoke
                                    // throws.
                                    handler.post(new recreation.RecreationStep(callbacks, 0, token));
                                    try {
                                        if (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) {
                                            // The nine positional arguments are passed exactly as
                                            // built here, with the token first, to the reflective
                                            // relaunch method on the thread object.
                                            Object[] objArr = new Object[9];
                                            objArr[0] = token;
                                            objArr[1] = null;
                                            objArr[2] = null;
                                            objArr[3] = 0;
                                            Boolean bool = Boolean.FALSE;
                                            objArr[4] = bool;
                                            objArr[5] = null;
                                            objArr[6] = null;
                                            objArr[7] = bool;
                                            objArr[8] = bool;
                                            relaunchMethod.invoke(thread, objArr);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        handler.post(new recreation.RecreationStep(application, callbacks, 1, false));
                                    }
                                    // On success the branch returns and skips the fallback. A
                                    // throwable here is swallowed and falls through to the plain
                                    // recreate below.
                                    return;
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                        // This is the fallback whenever the reflective route is unavailable or
                        // fails.
                        activity.recreate();
                    }
                }
                return;
            }
            default:
                return;
        }
    }
}
