/*
 * Value type holding a Uri, a title and an artist, with equality, hashing and text form built over
 * all three fields.
 */
package app.obd;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class Track {
    public final String artist;
    public final String title;
    public final Uri uri;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Track)) {
            return false;
        }
        Track track = (Track) obj;
        // areEqual accepts null on either side.
        return Intrinsics.areEqual(this.uri, track.uri) && Intrinsics.areEqual(this.title, track.title) && Intrinsics.areEqual(this.artist, track.artist);
    }

    @Override
    public int hashCode() {
        // The hash folds uri, title and artist in that order with factor 31; hashes of 1, 2 and 3
        // give (1*31+2)*31+3 = 1026. Each field must be non-null for hashing.
        return this.artist.hashCode() + ((this.title.hashCode() + (this.uri.hashCode() * 31)) * 31);
    }

    @Override
    public String toString() {
        return "Track(uri=" + this.uri + ", title=" + this.title + ", artist=" + this.artist + ")";
    }

    public Track(Uri uri, String title, String artist) {
        this.uri = uri;
        this.title = title;
        this.artist = artist;
    }
}
