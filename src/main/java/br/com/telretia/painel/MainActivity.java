/*
 * Hosts a full-screen WebView dashboard that loads a bundled HTML page and links it to native
 * helpers for OBD, GPS, music, licensing, updates and the light sensor. Native code pushes data
 * into the page through runScript, which posts each script to the WebView until onDestroy sets
 * isDestroyed. The page calls back through the object exposed as GiroNative. onCreate builds the
 * WebView and every helper that the later callbacks use, and onDestroy stops the helpers before
 * destroying the WebView. pendingGpsMode names a GPS source to start once permissions are answered
 * or a USB device attaches.
 */
package br.com.telretia.painel;

import core.Api26InsetsController;
import core.Api30InsetsController;
import core.DecorViewWrapper;
import core.EdgeToEdgeCompat;
import core.InsetsAdapter;
import core.LegacyInsetsController;
import app.license.LicenseManager;

import savedstate.SavedStateProvider;

import app.obd.AssetInterceptor;
import app.obd.MusicPlayer;
import app.obd.BackHandler;
import app.obd.ChromeClient;
import app.obd.GpsReader;
import app.obd.LuxListener;
import app.obd.ObdConnection;
import app.obd.PanelBridge;
import app.obd.GpsCallback;
import app.obd.ScriptCallback;
import app.obd.SensorProvider;
import app.obd.UpdateChecker;

import toolbar.BaseActivity;
import toolbar.ContextListener;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import collections.ArrayView;
import app.util.SafeLazy;
import permissions.PermissionCompat;
import results.PermissionResultCallback;
import tasks.MessageRunnable;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainActivity extends BaseActivity {

    public WebView web;
    public ObdConnection obdConnection;
    public GpsReader gps;

    public MusicPlayer musicPlayer;

    /** Evita postar scripts na WebView depois de onDestroy */
    public volatile boolean isDestroyed = false;
    public String pendingGpsMode; // modo do GPS a retomar; "none" = nenhum
    public ValueCallback fileChooserCallback;

    public LicenseManager licenseManager;
    public UpdateChecker atualizacao;

    public long lastEventTime = 0;
    public final SafeLazy sensorManagerLazy;
    public final SafeLazy lightSensorLazy;

    public final LuxListener sensorListener;

    public final ActivityResultLauncher fileChooserLauncher;

    /**
     * Registration happens in the constructor because AndroidX requires activity-result launchers
     * to be registered before the activity is started.
     */
    public MainActivity() {
        savedStateRegistryController.savedStateRegistry.registerProvider("androidx:appcompat", new SavedStateProvider(this));
        addOnContextAvailableListener(new ContextListener(this));
        pendingGpsMode = "none";
        StartActivityForResult contract = new StartActivityForResult();
        PermissionResultCallback resultCallback = new PermissionResultCallback(this);
        // Each registration needs a unique key; the shared counter yields, for example,
        // activity_rq#0 for the first one.
        String key = "activity_rq#" + nextLocalRequestCode.getAndIncrement();
        fileChooserLauncher = activityResultRegistry.register(key, this, contract, resultCallback);
        // Lazy, so the sensor service is looked up only on first use in onResume or onPause; mode
        // 1 yields the SensorManager, mode 0 the light sensor.
        sensorManagerLazy = new SafeLazy(new SensorProvider(this, 1));
        lightSensorLazy = new SafeLazy(new SensorProvider(this, 0));
        sensorListener = new LuxListener(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window window = getWindow();
        // On API 30 and up, edge-to-edge layout is requested through the compat helper; older
        // versions get the equivalent layout flags, OR-ed into the current visibility so existing
        // flags are kept.
        if (Build.VERSION.SDK_INT >= 30) {
            EdgeToEdgeCompat.setDecorFitsSystemWindows(window, false);
        } else {
            @SuppressWarnings("deprecation")
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility() | uiFlags);
        }
        // The controller matching the API level hides the system bars and lets them reappear only
        // transiently; onWindowFocusChanged repeats the same steps.
        DecorViewWrapper decorWrapper = new DecorViewWrapper(getWindow().getDecorView());
        InsetsAdapter insetsCtrl;
        if (Build.VERSION.SDK_INT >= 30) {
            insetsCtrl = new Api30InsetsController(getWindow(), decorWrapper);
        } else if (Build.VERSION.SDK_INT >= 26) {
            insetsCtrl = new Api26InsetsController(getWindow(), decorWrapper);
        } else {
            insetsCtrl = new LegacyInsetsController(getWindow(), decorWrapper);
        }
        insetsCtrl.hideSystemBars();
        insetsCtrl.setTransientBarsBehavior();

        // The WebView is built in code and becomes the whole content view, so every UI is drawn by
        // the loaded page.
        web = new WebView(this);
        web.setKeepScreenOn(true);
        setContentView(web);
        WebSettings s = web.getSettings();
        // JavaScript and DOM storage serve the page script, file and content access let it reach
        // local files, and media may play without a user gesture.
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setAllowContentAccess(true);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        web.setBackgroundColor(Color.BLACK);
        web.setWebViewClient(new AssetInterceptor(this));
        web.setWebChromeClient(new ChromeClient(this));

        licenseManager = new LicenseManager(this);

        atualizacao = new UpdateChecker(this, new ScriptCallback(this, 1, false));

        // The bridge is registered before loadUrl, so it is available to the first page; onDestroy
        // removes it under the same name.
        web.addJavascriptInterface(new PanelBridge(this), "GiroNative");

        obdConnection = new ObdConnection(this, new GpsCallback(2, this), new ScriptCallback(this, 2));
        obdConnection.statusListener = new GpsCallback(3, this);
        gps = new GpsReader(this, new GpsCallback(this));
        musicPlayer = new MusicPlayer(this, new ScriptCallback(this, 0));

        // The page is loaded only after every helper and the bridge exist, so early calls from the
        // page find them in place.
        web.loadUrl("file:///android_asset/index.html");
        onBackPressedDispatcher.addCallback(this, new BackHandler(this));
        pedirPermissoes();
    }

    @Override public final void onResume() {
        super.onResume();
        // Reforça KEEP_SCREEN_ON a cada resume
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        web.setKeepScreenOn(true);
        // Null on devices without a light sensor; then no listener is registered.
        Sensor lightSensor = (Sensor) lightSensorLazy.getValue();
        if (lightSensor != null) {
            ((SensorManager) sensorManagerLazy.getValue()).registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The license and update checks run again on every resume.
        licenseManager.refresh(false, new ScriptCallback(this, 3, false));
        atualizacao.checkForUpdate(false);
    }

    @Override public final void onPause() {
        super.onPause();
        // Any exception from looking up the sensor manager or unregistering is swallowed, so
        // pausing never fails here.
        try {
            ((SensorManager) sensorManagerLazy.getValue()).unregisterListener(sensorListener);
        } catch (Exception ignored) {}
    }

    @Override public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newly attached USB device restarts GPS only when the pending mode is "usb".
        if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED
                .equals(intent.getAction()) && "usb".equals(pendingGpsMode))
            gps.start("usb");
    }

    /**
     * Reaplica o ocultamento das barras do sistema ao ganhar foco de janela.
     */
    @Override 
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Window window = getWindow();
            DecorViewWrapper decorWrapper = new DecorViewWrapper(getWindow().getDecorView());
            InsetsAdapter insetsCtrl;
            if (Build.VERSION.SDK_INT >= 30) {
                insetsCtrl = new Api30InsetsController(window, decorWrapper);
            } else if (Build.VERSION.SDK_INT >= 26) {
                insetsCtrl = new Api26InsetsController(window, decorWrapper);
            } else {
                insetsCtrl = new LegacyInsetsController(window, decorWrapper);
            }
            insetsCtrl.hideSystemBars();
            insetsCtrl.setTransientBarsBehavior();
        }
    }

    /**
     * Each code is cast to String and put in a JSON array; for example, P0300 and P0420 produce
     * window.GIRO&&window.GIRO.dtc(["P0300","P0420"]);, which does nothing if the page has not
     * defined GIRO.
     */
    public static final void sendDtc(MainActivity activity, List codes) {
        JSONArray array = new JSONArray();
        for (Object code : codes) array.put((String) code);
        activity.runScript("window.GIRO&&window.GIRO.dtc(" + array + ");");
    }

    /**
     * type is inserted as is, without quoting, so it must already be valid JavaScript, such as a
     * quoted literal or JSON text.
     */
    public static final void sendInfo(MainActivity activity, String type) { activity.runScript("window.GIRO&&window.GIRO.info(" + type + ");"); }

    public final void sendLicense(JSONObject j) {
        // JSONObject.quote wraps the JSON text as a string literal, so the page receives a string:
        // {"a":1} becomes "{\"a\":1}".
        runScript("window.GIRO&&window.GIRO.lic&&window.GIRO.lic(" + JSONObject.quote(j.toString()) + ");");
    }

    public final void runScript(final String js) {
        // Scripts are posted to the WebView rather than run directly; once isDestroyed is set
        // nothing more is queued.
        if (!isDestroyed) web.post(new MessageRunnable(this, 1, js));
    }


    /**
     * Location permissions are always needed; Bluetooth connect and scan are added from API 31;
     * audio read permission from API 33 replaces external storage read. Only the missing ones are
     * requested, with request code 1, and no request is made when all are granted.
     */
    private void pedirPermissoes() {
        List<String> needed = new ArrayList<>(new ArrayView(0, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}));
        if (Build.VERSION.SDK_INT >= 31) {
            needed.add(Manifest.permission.BLUETOOTH_CONNECT);
            needed.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        needed.add(Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> missing = new ArrayList<>();
        for (String p : needed) if (PermissionCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        if (!missing.isEmpty()) PermissionCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
    }

    @Override public final void onDestroy() {
        // The flag is set first so runScript stops queueing work for a WebView that is about to be
        // destroyed.
        isDestroyed = true;
        obdConnection.running = false; obdConnection.disconnect();
        obdConnection.errorSink.report("off", "");
        gps.stop(); musicPlayer.releasePlayer();
        // The bridge is removed before the WebView is destroyed.
        web.removeJavascriptInterface("GiroNative"); web.destroy();
        super.onDestroy();
    }

    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For any request code and whatever was granted, GPS starts in the pending mode unless
        // that mode is "none".
        if (!"none".equals(pendingGpsMode)) gps.start(pendingGpsMode);
    }

}
