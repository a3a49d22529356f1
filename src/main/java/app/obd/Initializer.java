package app.obd;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Lazy initializer; kind 1 looks up the AudioManager for a MusicPlayer. */
public final class Initializer extends Lambda implements Function0 {
    public final int kind;
    public final MusicPlayer owner;

    public Initializer(int kind, MusicPlayer owner) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        return owner.ctx.getSystemService(Context.AUDIO_SERVICE);
    }
}
