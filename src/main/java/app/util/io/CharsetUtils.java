package app.util.io;

import org.apache.commons.io.Charsets;

import java.nio.charset.Charset;

/**
 * Charset lookup for the stream helpers; a null name or charset means the platform default.
 */
public final class CharsetUtils {

    private CharsetUtils() {
    }

    public static Charset toCharset(String charsetName) {
        return Charsets.toCharset(charsetName);
    }

    public static Charset toCharset(Charset charset) {
        return Charsets.toCharset(charset);
    }
}
