package app.obd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import br.com.telretia.painel.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Player nativo do GIRO.
 *
 * Fontes:
 *   - "usb":     escaneia a MediaStore do aparelho e toca as faixas com MediaPlayer.
 *   - "spotify": nao decodifica nada. Abre o app Spotify (ou o player padrao) e
 *                passa a controlar por tecla de midia ({@link #sendMediaKey}).
 */
final public class MusicPlayer {
    public final Context ctx;
    public final ScriptCallback host;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final ArrayList<Track> tracks = new ArrayList<>();
    public MediaPlayer player;
    public int trackIndex = 0;
    public boolean scanned = false;
    public String source = "usb";
    public float volume = 0.8f;

    /**
     * The host is kept so that pushState can reach host.activity.runScript.
     */
    public MusicPlayer(Context ctx, ScriptCallback host) {
        this.ctx = ctx;
        this.host = host;
    }

    /**
     * The value is created lazily. audioManager() casts it, so it must yield an AudioManager.
     */
    public final app.util.SafeLazy audio = new app.util.SafeLazy(new Initializer(1, this));

    public final AudioManager audioManager() { return (AudioManager) audio.getValue(); }

    /**
     * This is removed from handler in releasePlayer, so it never runs against a player that has already
     * been released.
     */
    public final async.DispatchRunnable progressTicker = new async.DispatchRunnable(1, this);

    /** Empurra pro painel web: tocando, título, artista, fonte, posição e duração (em segundos). */
    public final void pushState(boolean playing, String title, String artist, String source) {
        // trackIndex can be out of range, for example after a rescan finds fewer tracks. In that
        // case no track is used for the fallbacks below.
        Track c = (trackIndex >= 0 && trackIndex < tracks.size()) ? tracks.get(trackIndex) : null;
        double cur = 0, dur = 0;
        try {
            // A local copy makes the null check and the call see the same instance. Position and
            // duration each get their own try, so a MediaPlayer that refuses one query
            // (IllegalStateException) still reports the other.
            MediaPlayer p = player;
            // Milliseconds become seconds, and negative values are clamped to 0. For example,
            // 83500 ms becomes 83.5.
            int pos = (p != null) ? p.getCurrentPosition() : 0; if (pos < 0) pos = 0; cur = pos / 1000.0;
        } catch (Exception ignored) {}
        try {
            MediaPlayer p = player;
            int d = (p != null) ? p.getDuration() : 0; if (d < 0) d = 0; dur = d / 1000.0;
        } catch (Exception ignored) {}
        // Each field uses the explicit argument first, then the current track, then a fixed
        // default.
        if (title == null) title = (c != null) ? c.title : null;
        if (title == null) title = "Nenhuma música";
        if (artist == null) artist = (c != null) ? c.artist : null;
        if (artist == null) artist = "USB";
        if (source == null) source = ("spotify".equals(this.source)) ? "Spotify" : "USB";
        // quote() escapes the strings, so a title containing quotes or newlines cannot break the
        // JS call. playing is rendered as true/false and the times as decimals.
        host.activity.runScript("window.GIRO&&window.GIRO.music(" + playing + "," + JSONObject.quote(title) + ","
                + JSONObject.quote(artist) + "," + JSONObject.quote(source) + "," + cur + "," + dur + ");");
    }

    // --- USB: escaneia a MediaStore do aparelho (onde os pendrives ficam) ---
    public final void scanTracks() {
        // Only a scan that found tracks is reused. An empty result triggers a new query on every
        // call.
        if (scanned && !tracks.isEmpty()) return;
        scanned = true;
        tracks.clear();
        try {
            Uri coll = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};
            String sort = MediaStore.Audio.Media.TITLE + " ASC";
            // Only rows with IS_MUSIC != 0 are read, sorted by title. A null cursor leaves tracks
            // empty.
            try (Cursor c = ctx.getContentResolver().query(coll, proj, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, sort)) {
                if (c != null) {
                    int iId = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int iT  = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                    int iA  = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                    while (c.moveToNext()) {
                        long id = c.getLong(iId);
                        // Playback needs a content URI, so one is built from the row _ID.
                        Uri u = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        String t = c.getString(iT); if (t == null) t = "Faixa";
                        String ar = c.getString(iA); if (ar == null) ar = "USB";
                        tracks.add(new Track(u, t, ar));
                    }
                }
            }
        } catch (Exception e) {
            // If the query fails partway, tracks keeps the rows already added and scanned stays
            // true.
            Log.e("GIRO", "falha ao ler faixas: " + e.getMessage());
        }
    }

    /** Avança pra próxima faixa (no Spotify, manda a tecla de próxima). */
    public final void skipNext() {
        if ("spotify".equals(source)) { sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT); return; }
        scanTracks();
        if (tracks.isEmpty()) { pushState(false, "Nenhuma música no aparelho", "Conecte um pendrive ou copie faixas", "USB"); return; }
        // The index wraps around. With 5 tracks, index 4 goes to 0. A stale index of 7 goes to 3.
        trackIndex = (trackIndex + 1) % tracks.size();
        playAt(trackIndex);
    }

    public final void playAt(int i) {
        MediaPlayer mp = null;
        try {
            // The previous player is released first, so two MediaPlayers never play at once.
            releasePlayer();
            // An out-of-range i throws here and is reported to the panel as "Falha ao tocar".
            Track t = tracks.get(i);
            mp = new MediaPlayer();
            // Áudio de música (USAGE_MEDIA, CONTENT_TYPE_MUSIC).
            mp.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
            mp.setDataSource(ctx, t.uri);
            mp.setOnCompletionListener(new PlaybackCompletion(this));
            mp.setOnErrorListener(new PlaybackErrorListener(this));
            mp.setOnPreparedListener(new PreparedListener(this));
            mp.prepareAsync();
            // player is stored only after setup succeeds. If anything above throws, player stays
            // null because releasePlayer already cleared it, and the new player is released.
            player = mp;
        } catch (Exception e) {
            if (mp != null) mp.release();
            Log.e("GIRO", "falha ao tocar: " + e.getMessage());
            String msg = e.getMessage();
            pushState(false, "Falha ao tocar", (msg != null) ? msg : "arquivo inválido", "USB");
        }
    }

    public final void releasePlayer() {
        // The ticker is removed before release, so a queued tick cannot query a released player.
        handler.removeCallbacks(progressTicker);
        try { if (player != null) player.release(); } catch (Exception ignored) {}
        // player is cleared even if release() threw.
        player = null;
    }

    public final void setSource(String provider, boolean play) {
        // provider must be non-null. Any value other than "spotify" selects "usb".
        String p = provider.equals("spotify") ? "spotify" : "usb";
        boolean switched = !p.equals(source);
        source = p;
        // Only a switch to spotify stops local playback. Switching to usb leaves an existing
        // player alone.
        if (switched && p.equals("spotify")) releasePlayer(); // não sobrepõe com a faixa USB

        if (!play) return; // trocar só a fonte, sem tocar

        if (p.equals("spotify")) {
            // Não decodificamos Spotify: só abrimos o app e controlamos por tecla de mídia
            // ({@link #sendMediaKey}). Tenta o Spotify direto; se faltar, o player de mídia
            // padrão; se não houver nenhum, avisa no painel.
            PackageManager pm = ctx.getPackageManager();
            try {
                // A null intent means the Spotify package is absent, so the code falls through to
                // the generic music app.
                Intent in = pm.getLaunchIntentForPackage("com.spotify.music");
                if (in != null) {
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(in);
                    pushState(true, "Spotify", "Use os botões para controlar", "Spotify");
                    return;
                }
            } catch (Exception e) { Log.e("GIRO", "spotify: " + e.getMessage()); }
            try {
                // Sem Spotify: abre o player de música padrão do sistema.
                Intent in = new Intent(Intent.ACTION_MAIN);
                in.addCategory(Intent.CATEGORY_APP_MUSIC);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(in);
                // The source is reported as "Spotify" even when the system player was opened,
                // because both are driven by media keys.
                pushState(true, "App de música", "Player do sistema", "Spotify");
            } catch (Exception e) {
                Log.e("GIRO", "nenhum app de música: " + e.getMessage());
                pushState(false, "Sem música", "Nenhum player disponível", "Spotify");
            }
            return;
        }

        // provider usb: (re)escaneia a MediaStore e toca a atual
        scanned = false;
        scanTracks();
        if (tracks.isEmpty()) {
            pushState(false, "Nenhuma música no aparelho", "Conecte um pendrive ou copie faixas", "USB");
            return;
        }
        // The index resets to the first track if the new list is shorter.
        if (trackIndex >= tracks.size()) trackIndex = 0;
        boolean stillPlaying;
        try { stillPlaying = (player != null) && player.isPlaying(); } catch (Exception e) { stillPlaying = false; }
        // If a track is already playing, it is left running instead of restarting from the
        // beginning.
        if (stillPlaying) return;
        playAt(trackIndex);
    }

    /** Dispara uma tecla de mídia (DOWN e UP) pro app de música ativo pelo AudioManager
     *  e marca o painel como tocando. */
    public final void sendMediaKey(int keyCode) {
        try {
            // A full press needs DOWN followed by UP. The receiving app may ignore a lone DOWN.
            audioManager().dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            audioManager().dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            // The panel state is pushed only if both key events were dispatched without throwing.
            pushState(true, "Spotify", "Controle de mídia", "Spotify");
        } catch (Exception e) {
            Log.e("GIRO", "tecla de mídia: " + e.getMessage());
        }
    }
}
