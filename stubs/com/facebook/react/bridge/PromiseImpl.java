// Stand-in for React Native's PromiseImpl: the promise the bridge hands a module for one
// JavaScript call. It settles once; a later resolve or reject is ignored.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PromiseImpl implements Promise {
    private final CountDownLatch settled = new CountDownLatch(1);
    private Object value;
    private String code;
    private String message;

    @Override
    public synchronized void resolve(Object value) {
        if (settled.getCount() > 0) {
            this.value = value;
            settled.countDown();
        }
    }

    @Override
    public void reject(String code, String message) {
        settle(code, message);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        settle(code, throwable.getMessage());
    }

    @Override
    public void reject(Throwable throwable) {
        settle("EUNSPECIFIED", throwable.getMessage());
    }

    private synchronized void settle(String code, String message) {
        if (settled.getCount() > 0) {
            this.code = code;
            this.message = message;
            settled.countDown();
        }
    }

    /** Waits until the promise settles; true when it did within the time. */
    public boolean await(long millis) throws InterruptedException {
        return settled.await(millis, TimeUnit.MILLISECONDS);
    }

    public synchronized boolean isRejected() {
        return code != null;
    }

    public synchronized Object getValue() {
        return value;
    }

    public synchronized String getCode() {
        return code;
    }

    public synchronized String getMessage() {
        return message;
    }
}
