/*
 * Starts a MediaPlayer once it has prepared, then applies the owner's stored volume, publishes the
 * playing state and restarts the progress ticker on the owner's Handler.
 */
package app.obd;

import android.media.MediaPlayer;
import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final MusicPlayer owner;

    public PreparedListener(MusicPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MusicPlayer musicPlayer = owner;
        Intrinsics.checkNotNullParameter(musicPlayer, "this$0");
        mediaPlayer.start();
        try {
            // The volume goes to the owner's current player field, which may be null; any failure
            // there is swallowed so the state update and the ticker still run.
            MediaPlayer currentPlayer = musicPlayer.player;
            if (currentPlayer != null) {
                float volume = musicPlayer.volume;
                currentPlayer.setVolume(volume, volume);
            }
        } catch (Exception unused) {
        }
        musicPlayer.pushState(true, null, null, null);
        Handler handler = musicPlayer.handler;
        Runnable ticker = musicPlayer.progressTicker;
        // Removing pending posts first keeps at most one copy of the ticker queued on the handler.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }
}
