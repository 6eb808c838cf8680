/*
 * Stand-in for the app's HTTP and image loader (an outside library that the code only names under
 * obfuscated names). See com.a.b.j. This is the future of one request: it is completed once, off
 * the main thread, and hands its outcome to the callback on the main thread.
 */
package com.a.a.b;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class e<T> implements Future<T> {

    private final CountDownLatch done = new CountDownLatch(1);
    private T result;
    private Exception error;
    private boolean cancelled;
    private f<T> callback;

    /** Sets the callback; it is called once the request ends (at once if it has already ended). */
    public e<T> a(f<T> cb) {
        synchronized (this) {
            callback = cb;
            if (done.getCount() > 0) {
                return this;
            }
        }
        post();
        return this;
    }

    /** Completes the request with its result or its error; later calls are ignored. */
    public void complete(Exception e, T value) {
        synchronized (this) {
            if (done.getCount() == 0) {
                return;
            }
            error = e;
            result = value;
            done.countDown();
        }
        post();
    }

    private void post() {
        final f<T> cb;
        synchronized (this) {
            cb = callback;
            callback = null;
        }
        if (cb == null || cancelled) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.a(error, result);
            }
        });
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (this) {
            if (done.getCount() == 0) {
                return false;
            }
            cancelled = true;
            error = new CancellationException();
            done.countDown();
            return true;
        }
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        done.await();
        return outcome();
    }

    @Override
    public T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return outcome();
    }

    private synchronized T outcome() throws ExecutionException {
        if (cancelled) {
            throw new CancellationException();
        }
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }
}
