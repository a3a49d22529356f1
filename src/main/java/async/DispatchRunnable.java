package async;

import android.media.MediaPlayer;

import app.obd.MusicPlayer;

/**
 * Kind 1 is the music progress ticker: while the player exists it tells the page the position
 * once a second, when playing. releasePlayer removes it from the handler.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final MusicPlayer owner;

    public DispatchRunnable(int kind, MusicPlayer owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        MediaPlayer p = owner.player;
        if (p == null) return;
        try {
            if (p.isPlaying()) owner.pushState(true, null, null, null);
        } catch (Exception ignored) {}
        owner.handler.postDelayed(this, 1000L);
    }
}
