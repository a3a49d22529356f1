// Stand-in for the phone's music: a few tracks in the MediaStore (a provider for its "media"
// authority, answering the app's query) that Robolectric's MediaPlayer can play for three
// minutes each, and a music player app installed.
package phone;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

public class Music extends ContentProvider {
    /** _id, title, artist; listed by title, as the app asks. */
    public static final String[][] TRACKS = {
            {"3", "Estrada de Terra", "Trio da Serra"},
            {"1", "Noite na Rodovia", "Banda Painel"},
            {"2", "Sol de Inverno", "Ana Ribeiro"}};
    public static final ComponentName PLAYER = new ComponentName("br.com.exemplo.player", "br.com.exemplo.player.Tocador");

    public static Uri uri(String[] track) {
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track[0]);
    }

    /** Puts the tracks in the MediaStore and installs the music player. */
    public static void install(Context context) {
        Robolectric.setupContentProvider(Music.class, MediaStore.AUTHORITY);
        for (String[] track : TRACKS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri(track)), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_MUSIC);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(PLAYER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(PLAYER, filter);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the real MediaStore, this ignores uri, selection and sortOrder: every query gets
        // all three tracks in array order, and any column other than _id or title holds the
        // artist.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] track : TRACKS) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.Audio.Media._ID) ? Long.valueOf(track[0])
                        : projection[i].equals(MediaStore.Audio.Media.TITLE) ? track[1] : track[2];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null; delete and update likewise change no rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
