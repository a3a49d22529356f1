package app.obd;

/** Conversões de valores de lista: remove o prefixo de 2 caracteres de um texto ou
 *  converte um número para hexadecimal. */
public final class StringTransform extends e0.d_2 implements d0.l_2 {
    public static final StringTransform STRIP_PREFIX = new StringTransform(1, 0);

    /**
     * Both instances pass arity 1 to the superclass. kind selects the conversion in c().
     */
    public static final StringTransform TO_HEX = new StringTransform(1, 1);

    public final int kind;
    public StringTransform(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }
    @Override
    public final Object c(Object obj) {
        switch (kind) {
            case 0:
                String it = (String) obj;
                e0.c_2.e(it, "it");
                // Input must have at least 2 characters, otherwise substring throws.
                String substring = it.substring(2);
                e0.c_2.d(substring, "substring(...)");
                return substring;
            default:
                int intValue = ((Number) obj).intValue();
                A.n_2.e();
                // Lowercase and unpadded: 10 becomes "a", 255 becomes "ff".
                String hexString = Integer.toString(intValue, 16);
                e0.c_2.d(hexString, "toString(...)");
                return hexString;
        }
    }
}
