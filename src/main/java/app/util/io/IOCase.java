/*
 * Three shared case policies for filename comparison. matchesAt compares one region with or
 * without regard to case, and indexOf scans for the first position where matchesAt succeeds.
 * SYSTEM is case-insensitive when FileNameUtils reports a backslash separator.
 */
package app.util.io;

import java.io.Serializable;

public final class IOCase implements Serializable {
    public static final IOCase INSENSITIVE = new IOCase("Insensitive", false);
    public static final IOCase SENSITIVE = new IOCase("Sensitive", true);
    public static final IOCase SYSTEM = new IOCase("System", !FileNameUtils.isSystemWindows());
    private final transient boolean caseSensitive;
    private final String name;

    private IOCase(String name, boolean caseSensitive) {
        this.name = name;
        this.caseSensitive = caseSensitive;
    }

    /**
     * caseSensitive is transient, so deserialization maps the stored name back to one of the
     * constants; any unknown name becomes INSENSITIVE.
     */
    private Object readResolve() {
        if (SENSITIVE.name.equals(this.name)) {
            return SENSITIVE;
        }
        if (SYSTEM.name.equals(this.name)) {
            return SYSTEM;
        }
        return INSENSITIVE;
    }

    public final int indexOf(String str, int i, String search) {
        // This is the last start position where search can still fit: a str of length 5 and a
        // search of length 2 give 3. The result is -1 when i is past that position.
        int max = str.length() - search.length();
        if (max >= i) {
            for (int i2 = i; i2 <= max; i2++) {
                if (matchesAt(str, i2, search)) {
                    return i2;
                }
            }
        }
        return -1;
    }

    public final boolean matchesAt(String str, int i, String substring) {
        return str.regionMatches(this.caseSensitive ? false : true, i, substring, 0, substring.length());
    }

    public final String toString() {
        return this.name;
    }
}
