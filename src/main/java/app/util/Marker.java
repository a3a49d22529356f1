/*
 * Identity-compared sentinel objects: kind 1 prints "kotlin.Unit", and any other kind uses
 * Object's default toString.
 */
package app.util;

public final class Marker {
    public static final Marker UNINITIALIZED = new Marker(0);
    public static final Marker UNIT = new Marker(1);
    public final int kind;

    public Marker(int kind) {
        this.kind = kind;
    }

    public String toString() {
        switch (this.kind) {
            case 1:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }
}
