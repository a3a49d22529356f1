/*
 * Drives the panel's music player through the page bridge and checks the music(...) scripts it
 * sends back. The "usb" source plays the phone's tracks in a MediaPlayer, with play/pause, next
 * and previous that wrap around, a per-second progress tick, seeking and a clamped volume. The
 * "spotify" source opens a music app and works it with media key events and the music stream
 * volume. Failures and empty cases come back as music(false,...) scripts.
 */
package br.com.telretia.painel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import app.obd.MusicPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import phone.Music;
import phone.Page;

public class MusicTest extends PanelTest {
    /** The MediaStore of a phone with no music. */
    public static class NoMusic extends Music {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // An empty cursor that still has the requested columns, so a MediaStore lookup finds
            // no tracks.
            return new MatrixCursor(projection);
        }
    }

    private static String playing(String title) {
        // Built without the closing parenthesis, so await matches it as a prefix whatever
        // arguments follow; for example "Sol de Inverno" gives music(true,"Sol de Inverno".
        return "music(true," + org.json.JSONObject.quote(title);
    }

    @Test
    public void phoneTracksPlayPauseAndWrapAround() {
        bridge.setMusicSource("usb");
        await(playing("Estrada de Terra") + ",\"Trio da Serra\",\"USB\"");
        bridge.musicToggle();
        await("music(false,\"Estrada de Terra\"");
        bridge.musicToggle();
        await(playing("Estrada de Terra"));
        bridge.musicNext();
        await(playing("Noite na Rodovia"));
        bridge.musicPrev();
        await(playing("Estrada de Terra"));
        // Previous from the first track wraps to the last one, and next from there wraps back to
        // the first.
        bridge.musicPrev();
        await(playing("Sol de Inverno"));
        bridge.musicNext();
        await(playing("Estrada de Terra"));
    }

    @Test
    public void progressTicksEachSecondAndAFinishedTrackGoesToTheNext() {
        bridge.setMusicSource("usb");
        await(playing("Estrada de Terra"));
        idle(1000);
        await(playing("Estrada de Terra") + ",\"Trio da Serra\",\"USB\",1.");
        bridge.musicSeek(178.5);
        idle(0);
        // Seek takes seconds and the player works in milliseconds, so 178.5 s must land within 100
        // ms of 178500.
        assertEquals(178500, activity.musicPlayer.player.getCurrentPosition(), 100);
        idle(1600);
        await(playing("Noite na Rodovia"));
        activity.musicPlayer.releasePlayer();
        idle(0);
        // After release the progress tick must stop, so the script count must not grow over 1.2 s.
        int shown = Page.scripts.size();
        idle(1200);
        assertEquals(shown, Page.scripts.size());
    }

    @Test
    public void volumeIsClampedOnThePlayer() {
        bridge.setMusicSource("usb");
        await(playing("Estrada de Terra"));
        bridge.musicVolume(1.5);
        assertEquals(1.0f, activity.musicPlayer.volume, 0f);
        // Clamping to 0..1 reaches the MediaPlayer too: 1.5 sets 1.0 and -2 sets 0.
        assertEquals(1.0f, shadowOf(activity.musicPlayer.player).getLeftVolume(), 0f);
        bridge.musicVolume(-2);
        assertEquals(0f, shadowOf(activity.musicPlayer.player).getLeftVolume(), 0f);
    }

    @Test
    public void musicAppIsDrivenByMediaKeysAndTheStreamVolume() {
        bridge.setMusicSource("spotify");
        await("music(true,\"App de música\",\"Player do sistema\",\"Spotify\"");
        Intent opened = shadowOf(phone.app).getNextStartedActivity();
        assertTrue(opened.hasCategory(Intent.CATEGORY_APP_MUSIC));
        bridge.musicToggle();
        bridge.musicNext();
        bridge.musicPrev();
        List<Integer> keys = new ArrayList<>();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        for (KeyEvent e : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            // Key-up events are dropped so each press counts once; 85, 87 and 88 are Android's
            // play/pause, next and previous media key codes.
            if (e.getAction() == KeyEvent.ACTION_DOWN) keys.add(e.getKeyCode());
        }
        assertEquals(List.of(85, 87, 88), keys);
        bridge.musicVolume(0.5);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The 0..1 value is scaled to stream steps and rounded, then read back as steps over the
        // maximum; with 15 steps, 0.5 gives round(7.5) = 8, which reads back as 8/15.
        assertEquals(Math.round(0.5f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((double) Math.round(0.5f * max) / max, bridge.systemVolume(), 1e-9);
    }

    @Test
    public void rememberedSourcePlaysNothing() {
        bridge.rememberMusicSource("spotify");
        assertEquals("spotify", activity.musicPlayer.source);
        assertFalse(comes("music(", 300));
        assertNull(shadowOf(phone.app).getNextStartedActivity());
        assertNull(activity.musicPlayer.player);
    }

    @Test
    public void noTracksFailingTrackAndNoPlayerAreShown() throws Exception {
        // Setting the first track's data source throws, and the exception message becomes the
        // second argument of the failure script.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Music.uri(Music.TRACKS[0])), new IOException("corrompido"));
        List<ShadowMediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> made.add(shadow));
        bridge.setMusicSource("usb");
        await("music(false,\"Falha ao tocar\",\"corrompido\",\"USB\"");
        // The player that could not take the track is released.
        assertEquals(ShadowMediaPlayer.State.END, made.get(0).getState());

        // Starting an Intent that nothing resolves now throws, and without Music.PLAYER no music
        // app is left.
        shadowOf(phone.app).checkActivities(true);
        shadowOf(activity.getPackageManager()).removeActivity(Music.PLAYER);
        bridge.setMusicSource("spotify");
        await("music(false,\"Sem música\",\"Nenhum player disponível\",\"Spotify\"");

        Robolectric.setupContentProvider(NoMusic.class, MediaStore.AUTHORITY);
        MusicPlayer player = activity.musicPlayer;
        player.setSource("usb", true);
        await("music(false,\"Nenhuma música no aparelho\"");
    }
}
