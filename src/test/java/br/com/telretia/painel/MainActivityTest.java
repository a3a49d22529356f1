package br.com.telretia.painel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.obd.PanelBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsThePanelAndRegistersTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("file:///android_asset/index.html", shadowOf(activity.web).getLastLoadedUrl());
        assertTrue(shadowOf(activity.web).getJavascriptInterface("GiroNative") instanceof PanelBridge);
    }
}
