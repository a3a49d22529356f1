/*
 * Applies a numeric playback adjustment on the UI thread for PanelBridge: kind 0 seeks the local
 * MediaPlayer and any other kind sets the volume. When the MusicPlayer source is "spotify",
 * seeking is skipped and volume goes to the system music stream instead of the MediaPlayer. Player
 * errors are swallowed in both paths, and a null musicPlayer throws
 * UninitializedPropertyAccessException.
 */
package app.obd;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class MusicAdjustTask implements Runnable {
   public final int kind;
   public final PanelBridge bridge;
   public final double amount;

   public MusicAdjustTask(PanelBridge bridge, double amount, int kind) {
      this.kind = kind;
      this.bridge = bridge;
      this.amount = amount;
   }

   @Override public void run() {
      switch (this.kind) {
         case 0: {
            Intrinsics.checkNotNullParameter(this.bridge, "this$0");
            final MusicPlayer musicPlayer = this.bridge.activity.musicPlayer;
            if (musicPlayer == null) {
               Intrinsics.throwUninitializedPropertyAccessException("music");
               throw null;
            }

            // amount is taken as seconds and converted to milliseconds: 12.5 becomes 12500, which
            // is then narrowed to int for seekTo.
            final long positionMs = (long)(this.amount * 1000);
            if (Intrinsics.areEqual(musicPlayer.source, "spotify")) {
               return;
            }

            try {
               MediaPlayer player = musicPlayer.player;
               // With no MediaPlayer there is nothing to seek, so the call does nothing.
               if (player != null) {
                  player.seekTo((int)positionMs);
               }
            } catch (Exception e) {
            }
            return;
         }
         default: {
            Intrinsics.checkNotNullParameter(this.bridge, "this$0");
            // The value is narrowed to float before clamping, so 1.4 becomes 1.0 and -0.2 becomes
            // 0.0.
            float level = (float) this.amount;
            final MusicPlayer musicPlayer = this.bridge.activity.musicPlayer;
            if (musicPlayer == null) {
               Intrinsics.throwUninitializedPropertyAccessException("music");
               throw null;
            }

            // Limita o volume ao intervalo 0..1.
            if (level < 0.0F) {
               level = 0.0F;
            } else if (level > 1.0F) {
               level = 1.0F;
            }
            // The clamped level is stored on the player first, so both branches below read the
            // same value from musicPlayer.volume.
            musicPlayer.volume = level;

            if (Intrinsics.areEqual(musicPlayer.source, "spotify")) {
               float volume = musicPlayer.volume;
               try {
                  int streamMaxVolume = musicPlayer.audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                  // For "spotify" the level is mapped onto the system music stream. With a max
                  // of 15, 0.5 gives round(7.5) = 8.
                  musicPlayer.audioManager().setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * streamMaxVolume), 0);
               } catch (Exception e) {
                  Log.e("GIRO", "volume do sistema: " + e.getMessage());
               }
            } else {
               try {
                  MediaPlayer player = musicPlayer.player;
                  if (player != null) {
                     float volume = musicPlayer.volume;
                     // The same level is applied to the left and right channels.
                     player.setVolume(volume, volume);
                  }
               } catch (Exception e) {
               }
            }
            return;
         }
      }
   }

}
