/*
 * A Writer that collects everything written to it in a StringBuilder and returns that text from
 * toString.
 */
package app.util.io.text;

import java.io.Serializable;
import java.io.Writer;

public final class StringBuilderWriter extends Writer implements Serializable {
    private final StringBuilder builder;

    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    /**
     * The byte argument is ignored; it only selects a starting capacity of four characters.
     */
    public StringBuilderWriter(byte b) {
        this.builder = new StringBuilder(4);
    }

    public final Writer append(char c) {
        this.builder.append(c);
        return this;
    }

    public final Writer append(CharSequence csq) {
        this.builder.append(csq);
        return this;
    }

    public final Writer append(CharSequence csq, int start, int end) {
        this.builder.append(csq, start, end);
        return this;
    }

    /**
     * close and flush do nothing, so the writer stays usable and toString still works after close.
     */
    public final void close() {}

    public final void flush() {}

    /**
     * Null strings and null arrays are skipped rather than appended as the text "null".
     */
    public final void write(String str) {
        if (str != null) {
            this.builder.append(str);
        }
    }

    public final void write(char[] cbuf, int i, int len) {
        if (cbuf != null) {
            this.builder.append(cbuf, i, len);
        }
    }

    public final String toString() {
        return this.builder.toString();
    }
}
