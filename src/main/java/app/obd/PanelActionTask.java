/*
 * Runs on the UI thread one parameterless panel action, chosen by kind when PanelBridge posts it.
 * The actions open location settings, stop or search for the OBD adapter, start diagnostic reads,
 * and skip, go back or play/pause music. OBD reads run in an ObdTask on a fresh Thread so the UI
 * thread is not held, and each read passes its own callback for the result. Music actions branch
 * on the MusicPlayer source: for "spotify" they send media keys, otherwise they work on the local
 * track list. A null obdConnection or musicPlayer throws UninitializedPropertyAccessException.
 */
package app.obd;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import br.com.telretia.painel.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PanelActionTask implements Runnable {
    public final int kind;
    public final PanelBridge bridge;

    /**
     * PanelBridge uses kind 0 for openLocationSettings, 1 disconnect, 2 readInfo, 3 clearDtc, 4
     * musicNext, 5 readDtc, 6 readTests, 7 scan and 8 musicPrev. It uses 9 for musicToggle, which
     * lands in the default case.
     */
    public PanelActionTask(PanelBridge bridge, int kind) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                try {
                    MainActivity activity = this.bridge.activity;

                    // A failure to start the settings screen, such as no activity handling the
                    // intent, is ignored.
                    activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                } catch (Exception e) {

                }

                return;
            case 1:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                ObdConnection obdConnection5 = bridge.activity.obdConnection;
                if (obdConnection5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("obd");
                    throw null;
                } else {
                    // Clears running before disconnecting, then reports state "off" with an empty
                    // detail through errorSink.
                    obdConnection5.running = false;
                    obdConnection5.disconnect();
                    obdConnection5.errorSink.report("off", "");
                    return;
                }

            case 2:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                MainActivity activity = this.bridge.activity;
                ObdConnection obdConnection4 = activity.obdConnection;
                if (obdConnection4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("obd");
                    throw null;
                } else {
                    // Each diagnostic read pairs an ObdTask operation with its callback: info uses
                    // operation 0 with ScriptCallback 4, clearDtc uses operation 1 with
                    // GpsCallback 1, readTests uses operation 2 with GpsCallback 5, and readDtc
                    // uses operation 3 with GpsCallback 4.
                    ScriptCallback infoCallback = new ScriptCallback(activity, 4, false);
                    (new Thread(new ObdTask(obdConnection4, infoCallback, 0))).start();
                    return;
                }
            case 3:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                activity = this.bridge.activity;
                ObdConnection obdConnection3 = activity.obdConnection;
                if (obdConnection3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("obd");
                    throw null;
                } else {
                    GpsCallback callback = new GpsCallback(1, activity);
                    (new Thread(new ObdTask(obdConnection3, callback, 1))).start();
                    return;
                }
            case 4:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                activity = this.bridge.activity;

                MusicPlayer player = activity.musicPlayer;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("music");
                    throw null;
                } else {
                    player.skipNext();
                    return;
                }
            case 5:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                activity = this.bridge.activity;
                ObdConnection obdConnection2 = activity.obdConnection;
                if (obdConnection2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("obd");
                    throw null;
                } else {
                    GpsCallback gpsCallback = new GpsCallback(4, activity);
                    (new Thread(new ObdTask(obdConnection2, gpsCallback, 3))).start();
                    return;
                }
            case 6:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                activity = this.bridge.activity;
                ObdConnection obdConnection1 = activity.obdConnection;
                if (obdConnection1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("obd");
                    throw null;
                } else {
                    GpsCallback testsCallback = new GpsCallback(5, activity);
                    (new Thread(new ObdTask(obdConnection1, testsCallback, 2))).start();
                    return;
                }
            case 7:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                ObdConnection obdConnection = this.bridge.activity.obdConnection;
                if (obdConnection == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("obd");
                    throw null;

                } else if (!obdConnection.running && !obdConnection.paused) {
                    obdConnection.paused = true;
                    obdConnection.adapterLost = false;
                    obdConnection.errorSink.report("search", "");

                    (new Thread(new TaskRunnable(0, obdConnection))).start();

                }
                return;

            case 8:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                activity = this.bridge.activity;

                MusicPlayer musicPlayer = activity.musicPlayer;
                if (musicPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("music");
                    throw null;
                } else {
                    if (Intrinsics.areEqual(musicPlayer.source, "spotify")) {


                        // For "spotify", previous is sent as a media key instead of changing the
                        // local list.
                        musicPlayer.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    } else {
                        // The list is rescanned before stepping back, so tracks added or removed
                        // since the last scan are counted.
                        musicPlayer.scanTracks();
                        if (musicPlayer.tracks.isEmpty()) {
                            // With no tracks, the panel gets a stopped state with a USB hint
                            // instead of a track.
                            musicPlayer.pushState(false, "Nenhuma música no aparelho", "Conecte um pendrive ou copie faixas", "USB");
                        } else {
                            // Steps back with wrap-around, and adding the size keeps the left
                            // operand non-negative: with 5 tracks, index 0 gives (0 - 1 + 5) % 5 =
                            // 4 and index 3 gives 2.
                            musicPlayer.trackIndex = (musicPlayer.trackIndex - 1 + musicPlayer.tracks.size()) % musicPlayer.tracks.size();
                            musicPlayer.playAt(musicPlayer.trackIndex);
                        }
                    }

                    return;
                }

            default:
                Intrinsics.checkNotNullParameter(this.bridge, "this$0");
                activity = this.bridge.activity;
                MusicPlayer mplayer = activity.musicPlayer;
                if (mplayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("music");
                    throw null;
                }

                if (Intrinsics.areEqual(mplayer.source, "spotify")) {



                    // For "spotify", play and pause share one toggle key, and no local playing
                    // state is read or pushed.
                    mplayer.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                } else {
                    mplayer.scanTracks();
                    if (mplayer.tracks.isEmpty()) {
                        mplayer.pushState(false, "Nenhuma música no aparelho", "Conecte um pendrive ou copie faixas", "USB");
                    } else {
                        // If there is no MediaPlayer, or if isPlaying, pause or start throws,
                        // control falls through to playAt on the current trackIndex.
                        MediaPlayer mediaPlayer = mplayer.player;
                        if (mediaPlayer != null) {
                            try {
                                // A ready MediaPlayer is toggled in place, and the new playing
                                // flag is pushed with null for the other pushState arguments.
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    mplayer.pushState(false, null, null, null);
                                    return;
                                }
                                mediaPlayer.start();
                                mplayer.pushState(true, null, null, null);
                                return;
                            } catch (Exception e) {
                            }
                        }

                        // Sem player pronto (ou com falha): recomeça a faixa atual.
                        mplayer.playAt(mplayer.trackIndex);
                    }
                }

                return;

        }
    }
}
