/*
 * Computes a value once, on the first getValue, and caches it for all threads. The unlocked read
 * handles the common case, and only the first calls take the lock.
 */
package app.util;

import java.io.Serializable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SafeLazy implements Serializable {
    public volatile Object _value;
    public Function0 initializer;

    public final Object lock;

    public SafeLazy(Function0 initializer) {
        this.initializer = initializer;
        // Using a sentinel instead of null lets a null result be cached too.
        this._value = Marker.UNINITIALIZED;
        this.lock = this;
    }

    public final Object getValue() {
        Object _v = this._value;
        if (_v != Marker.UNINITIALIZED) {
            return _v;
        }
        Object _v2;
        synchronized(this.lock) {
            // Re-reads under the lock because another thread may have finished initializing since
            // the unlocked read; without this check the initializer could run twice.
            _v2 = this._value;
            if (_v2 == Marker.UNINITIALIZED) {
                Function0 _i = this.initializer;
                Intrinsics.checkNotNull(_i);
                _v2 = _i.invoke();
                this._value = _v2;
                // The initializer is dropped once the value is stored, so whatever it references
                // can be collected.
                this.initializer = null;
            }
        }
        return _v2;
    }

    public final String toString() {
        // Checks the field directly, so printing never triggers initialization.
        return _value != Marker.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
