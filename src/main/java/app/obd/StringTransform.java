package app.obd;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.CharsKt;

/** Conversões de valores de lista: remove o prefixo de 2 caracteres de um texto ou
 *  converte um número para hexadecimal. */
public final class StringTransform extends Lambda implements Function1 {
    public static final StringTransform STRIP_PREFIX = new StringTransform(1, 0);

    /**
     * Both instances pass arity 1 to the superclass. kind selects the conversion in invoke().
     */
    public static final StringTransform TO_HEX = new StringTransform(1, 1);

    public final int kind;
    public StringTransform(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }
    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                String it = (String) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                // Input must have at least 2 characters, otherwise substring throws.
                String substring = it.substring(2);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                return substring;
            default:
                int intValue = ((Number) obj).intValue();
                CharsKt.checkRadix(16);
                // Lowercase and unpadded: 10 becomes "a", 255 becomes "ff".
                String hexString = Integer.toString(intValue, 16);
                Intrinsics.checkNotNullExpressionValue(hexString, "toString(...)");
                return hexString;
        }
    }
}
