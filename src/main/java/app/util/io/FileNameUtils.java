/*
 * Matches a filename against a pattern in which '?' stands for exactly one character and '*'
 * stands for any run of characters, including none. wildcardMatch first splits the pattern into
 * literal, '?' and '*' tokens. It then walks the filename token by token, keeping a stack of other
 * start positions for any literal that follows a '*' and occurs more than once. The separator
 * constants are fixed once, in the static block, from the platform's File.separatorChar, and
 * IOCase also reads isSystemWindows.
 */
package app.util.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public final class FileNameUtils {
    public static final String EXTENSION_SEPARATOR = Character.toString('.');
    /**
     * Set in the static block to whichever of the two separator characters the platform does not
     * use.
     */
    private static char OTHER_SEPARATOR;
    private static final char SYSTEM_SEPARATOR = File.separatorChar;

    static {
        if (isSystemWindows()) {
            OTHER_SEPARATOR = '/';
        } else {
            OTHER_SEPARATOR = '\\';
        }
    }

    /**
     * True when the platform file separator is a backslash; IOCase.SYSTEM uses this to choose
     * case-insensitive matching.
     */
    static boolean isSystemWindows() {
        return SYSTEM_SEPARATOR == '\\';
    }

    public static boolean wildcardMatch(String filename, String wildcardMatcher) {
        // Comparisons here are always case-sensitive, so "A.txt" does not match "a.*".
        IOCase ioCase = IOCase.SENSITIVE;
        // Two nulls match each other, and a single null never matches.
        if (filename == null && wildcardMatcher == null) {
            return true;
        }
        if (filename == null || wildcardMatcher == null) {
            return false;
        }
        if (ioCase == null) {
            ioCase = IOCase.SENSITIVE;
        }
        String[] tokens;
        // When neither character search finds a hit, the whole pattern becomes one literal token,
        // so "a.txt" becomes ["a.txt"].
        if ((wildcardMatcher.indexOf(63) == -1 && wildcardMatcher.indexOf(42) == -1) == true) {
            tokens = new String[]{wildcardMatcher};
        } else {
            char[] charArray = wildcardMatcher.toCharArray();
            ArrayList<String> tokenList = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            for (int charIndex = 0; charIndex < charArray.length; charIndex++) {
                if (charArray[charIndex] == '?' || charArray[charIndex] == '*') {
                    if (stringBuilder.length() != 0) {
                        tokenList.add(stringBuilder.toString());
                        stringBuilder.setLength(0);
                    }
                    if (charArray[charIndex] == '?') {
                        tokenList.add("?");
                    } else if (tokenList.isEmpty() || (charIndex > 0 && !tokenList.get(tokenList.size() - 1).equals("*"))) {
                        // A '*' is added only when the list is empty or the last token is not
                        // already '*', so runs collapse: "a**b?" tokenizes to ["a", "*", "b",
                        // "?"].
                        tokenList.add("*");
                    }
                } else {
                    stringBuilder.append(charArray[charIndex]);
                }
            }
            if (stringBuilder.length() != 0) {
                tokenList.add(stringBuilder.toString());
            }
            tokens = tokenList.toArray(new String[tokenList.size()]);
        }
        // positions to retry when a literal after '*' also occurs further on in the filename
        Stack<int[]> stack = new Stack<>();
        int tokenIndex = 0;
        int textIndex = 0;
        boolean afterWildcard = false;
        do {
            // Every pass after the first resumes from a saved retry point. Each point was saved
            // for a literal that followed a '*', so the wildcard state is restored as well.
            if (stack.size() > 0) {
                int[] retry = stack.pop();
                tokenIndex = retry[0];
                textIndex = retry[1];
                afterWildcard = true;
            }
            for (; tokenIndex < tokens.length; tokenIndex++) {
                if (tokens[tokenIndex].equals("?")) {
                    textIndex++;
                    if (textIndex > filename.length()) {
                        break;
                    }
                    afterWildcard = false;
                } else if (tokens[tokenIndex].equals("*")) {
                    // A trailing '*' swallows the rest of the filename. An inner '*' only sets
                    // afterWildcard, so the next literal is searched for rather than anchored at
                    // the current position.
                    if (tokenIndex == tokens.length - 1) {
                        textIndex = filename.length();
                    }
                    afterWildcard = true;
                } else {
                    if (afterWildcard) {
                        textIndex = ioCase.indexOf(filename, textIndex, tokens[tokenIndex]);
                        if (textIndex == -1) {
                            break;
                        }
                        // Example: "*.b" on ".b.b" first finds ".b" at 0 and saves index 2. That
                        // pass ends at 2 of 4 characters and fails, then the retry from 2 consumes
                        // up to 4 and matches.
                        int repeat = ioCase.indexOf(filename, textIndex + 1, tokens[tokenIndex]);
                        if (repeat >= 0) {
                            stack.push(new int[]{tokenIndex, repeat});
                        }
                    } else if (!ioCase.matchesAt(filename, textIndex, tokens[tokenIndex])) {
                        break;
                    }
                    textIndex += tokens[tokenIndex].length();
                    afterWildcard = false;
                }
            }
            // Success needs every token used and the filename fully consumed. A break leaves
            // tokenIndex short, so the check fails and the next retry on the stack is tried.
            if (tokenIndex == tokens.length && textIndex == filename.length()) {
                return true;
            }
        } while (stack.size() > 0);
        return false;
    }
}
