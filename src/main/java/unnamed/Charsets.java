package unnamed;

import java.nio.charset.Charset;

public abstract class Charsets {

    public static final Charset UTF_8;

    public static volatile Charset preferredCharset;
    public static volatile Charset fallbackCharset;

    public static final Charset UTF_16BE;

    public static final Charset UTF_16LE;
    public static final Charset ISO_8859_1;

    static {
        // Each lookup is null-checked once at class load; a missing charset fails initialization
        // here instead of at first use.
        Charset forName = Charset.forName("UTF-8");
        forName.getClass();
        UTF_8 = forName;

        // UTF-16 and US-ASCII are looked up and checked but not stored.
        Charset forName2 = Charset.forName("UTF-16");
        forName2.getClass();

        Charset forName3 = Charset.forName("UTF-16BE");
        forName3.getClass();
        UTF_16BE = forName3;

        Charset forName4 = Charset.forName("UTF-16LE");
        forName4.getClass();
        UTF_16LE = forName4;

        Charset forName5 = Charset.forName("US-ASCII");
        forName5.getClass();

        Charset forName6 = Charset.forName("ISO-8859-1");
        forName6.getClass();
        ISO_8859_1 = forName6;
    }
}
