/*
 * Reports a playback failure to the owning MusicPlayer as a stopped state, with a fixed message
 * and USB as the source.
 */
package app.obd;

import android.media.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final MusicPlayer owner;

    public PlaybackErrorListener(MusicPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        MusicPlayer musicPlayer = owner;
        Intrinsics.checkNotNullParameter(musicPlayer, "this$0");
        musicPlayer.pushState(false, "Falha ao tocar", "arquivo inválido", "USB");
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener and skip ahead.
        return true;
    }
}
