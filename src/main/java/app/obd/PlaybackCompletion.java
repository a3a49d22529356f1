/*
 * Moves the owning MusicPlayer to the next track whenever MediaPlayer reports that the current one
 * has finished.
 */
package app.obd;

import android.media.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackCompletion implements MediaPlayer.OnCompletionListener {
    public final MusicPlayer owner;

    public PlaybackCompletion(MusicPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MusicPlayer musicPlayer = owner;
        Intrinsics.checkNotNullParameter(musicPlayer, "this$0");
        musicPlayer.skipNext();
    }
}
