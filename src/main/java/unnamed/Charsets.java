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
        Charset utf8 = Charset.forName("UTF-8");
        utf8.getClass();
        UTF_8 = utf8;

        // UTF-16 and US-ASCII are looked up and checked but not stored.
        Charset utf16 = Charset.forName("UTF-16");
        utf16.getClass();

        Charset utf16be = Charset.forName("UTF-16BE");
        utf16be.getClass();
        UTF_16BE = utf16be;

        Charset utf16le = Charset.forName("UTF-16LE");
        utf16le.getClass();
        UTF_16LE = utf16le;

        Charset usAscii = Charset.forName("US-ASCII");
        usAscii.getClass();

        Charset iso88591 = Charset.forName("ISO-8859-1");
        iso88591.getClass();
        ISO_8859_1 = iso88591;
    }
}
