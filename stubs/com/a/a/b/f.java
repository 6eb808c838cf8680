/*
 * Stand-in for the app's HTTP and image loader (an outside library that the code only names under
 * obfuscated names). See com.a.b.j. This is the completion callback of a request.
 */
package com.a.a.b;

public interface f<T> {
    /** Called once on the main thread, with the error or with the result. */
    void a(Exception e, T result);
}
