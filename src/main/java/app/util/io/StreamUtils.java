/*
 * Provides the platform line separator, and copies characters from a byte stream to a Writer using
 * a named charset.
 */
package app.util.io;

import app.util.io.text.StringBuilderWriter;

import org.apache.commons.io.Charsets;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public final class StreamUtils {
    public static final char SEPARATOR_CHAR = File.separatorChar;
    public static final String LINE_SEPARATOR;

    static {
        // LINE_SEPARATOR is whatever PrintWriter.println writes, captured through an in-memory
        // writer.
        Writer stringBuilderWriter = new StringBuilderWriter((byte) 0);
        PrintWriter printWriter = new PrintWriter(stringBuilderWriter);
        printWriter.println();
        LINE_SEPARATOR = stringBuilderWriter.toString();
        printWriter.close();
    }

    public static void copy(InputStream input, Writer output, String charsetName) throws IOException {
        Charset charset = Charsets.toCharset(charsetName);
        InputStreamReader in = new InputStreamReader(input, Charsets.toCharset(charset));
        char[] buffer = new char[4096];
        int n = 0;
        // Copies in chunks of 4096 chars until the reader reports end of stream. Neither the input
        // nor the output is closed or flushed here.
        while (-1 != (n = in.read(buffer))) {
            output.write(buffer, 0, n);
        }
    }
}
